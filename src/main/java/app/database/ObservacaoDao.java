/*
 * Keeps observation texts in the tb_observacao table of the shared SSRestoTablet.db file, which is
 * opened through a DatabaseHelper. Rows whose PRODUTO is 0 are handled apart from product rows:
 * findAll returns only those, and countByProduct and findByProduct add them to a product's own
 * rows when their flag is true. Every query opens a cursor, copies out what it needs and closes it
 * before returning. After finalize has closed the database and the helper, the instance cannot be
 * used again.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import net.norterel.restotablet.mvc.model.Observacao;

public class ObservacaoDao implements Releasable {
    /**
     * Read once, when the class loads, and passed to the helper as the schema version.
     */
    private static final int version = DatabaseVersion.getVersion();

    /**
     * IF NOT EXISTS lets the constructor run this on every construction without an error. The
     * table has no key, so the same ID can be stored more than once.
     */
    private static final String[] createSql = {
            "CREATE TABLE IF NOT EXISTS tb_observacao (ID INTEGER NOT NULL, TEXTO TEXT NOT NULL, PRODUTO INTEGER NOT NULL );"
    };

    private static final String[] dropSql = {
            "DROP TABLE IF EXISTS tb_observacao;"
    };

    /**
     * findAll reads the cursor by position (0 ID, 1 TEXTO, 2 PRODUTO), so this order must match
     * those reads.
     */
    private static final String[] columns = {
            "ID", "TEXTO", "PRODUTO"
    };

    private SQLiteDatabase db;
    private DatabaseHelper helper;

    public ObservacaoDao(Context ctx) {
        helper = new DatabaseHelper(ctx, "SSRestoTablet.db", version, createSql, dropSql);
        db = helper.getWritableDatabase();
        // Running the create statement directly means tb_observacao exists once construction ends,
        // whatever the helper created in the shared file.
        for (String sql : createSql) {
            db.execSQL(sql);
        }
    }

    /**
     * DISTINCT over (ID, TEXTO) counts identical pairs once. With b true, rows (1,"x",5) and
     * (1,"x",0) give a count of 1 for product 5.
     */
    public int countByProduct(long productId, boolean b) {
        Cursor cursor;

        if (b) {
            cursor = db.query(true, "tb_observacao", new String[] {"ID", "TEXTO"}, "PRODUTO = ? OR PRODUTO = 0 " , new String[] {String.valueOf(productId)}, null, null, "TEXTO", null);
        } else {
            cursor = db.query(true, "tb_observacao", new String[] {"ID", "TEXTO"}, "PRODUTO = ?" , new String[] {String.valueOf(productId)}, null, null, "TEXTO", null);
        }

        int cont = cursor.getCount();
        cursor.close();
        cursor.deactivate();

        return cont;
    }

    public void insert(Observacao local) {
        ContentValues v = new ContentValues();

        v.put("ID", local.getId());
        v.put("TEXTO", local.getTexto());
        v.put("PRODUTO", local.getProdutoId());

        // No check for an existing ID, and the row id returned by insert is ignored.
        db.insert("tb_observacao", null, v);
    }

    public java.util.ArrayList<Observacao> findAll() {
        java.util.ArrayList<Observacao> lista = new java.util.ArrayList<Observacao>();
        Cursor cursor;

        // Only PRODUTO 0 rows, ordered by TEXTO. The getCount guard keeps the do-while from
        // reading a cursor that has no rows.
        cursor = db.query(true, "tb_observacao", columns, "PRODUTO = ?", new String[] {String.valueOf(0)}, null, null, "TEXTO", null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();

            do {
                Observacao local = new Observacao();

                local.setId(cursor.getInt(0));
                local.setTexto(cursor.getString(1));
                local.setProdutoId(cursor.getInt(2));

                lista.add(local);
            } while (cursor.moveToNext());
        }

        cursor.close();
        cursor.deactivate();

        return lista;
    }

    public java.util.ArrayList<Observacao> findByProduct(long productId, boolean b) {
        java.util.ArrayList<Observacao> lista = new java.util.ArrayList<Observacao>();
        Cursor cursor;

        if (b) {
            // PRODUTO DESC puts a positive productId's own rows before the PRODUTO 0 rows. Because
            // the loop below keeps the first row for each ID, the product's own text wins. For
            // product 7, rows (3,"A",7) and (3,"B",0) give only ID 3 with "A".
            cursor = db.query(true, "tb_observacao", columns, "PRODUTO = ? OR PRODUTO = 0 " , new String[] {String.valueOf(productId)}, null, null, "PRODUTO DESC,TEXTO", null);
        } else {
            cursor = db.query(true, "tb_observacao", columns, "PRODUTO = ?" , new String[] {String.valueOf(productId)}, null, null, "TEXTO", null);
        }

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();

            do {
                // an ID already in the list is not added again
                int jaExiste = cursor.getInt(0);
                boolean isAdicionar = true;
                for (Observacao obs : lista) {
                    if (obs.getId() == jaExiste) {
                        isAdicionar = false;
                    }
                }

                if (isAdicionar) {
                    Observacao local = new Observacao();

                    local.setId(cursor.getInt(0));
                    local.setTexto(cursor.getString(1));
                    // Every returned observation gets product 0, whichever row it came from.
                    local.setProdutoId(0);

                    lista.add(local);
                }
            } while (cursor.moveToNext());
        }

        cursor.close();
        cursor.deactivate();

        return lista;
    }

    public void upgrade() {
        // Passes the fixed versions 1 and 2, not the version field, so the outcome depends only on
        // what the helper's onUpgrade does.
        helper.onUpgrade(db, 1, 2);
    }

    /**
     * Called directly by code that creates a DAO for a short job. Setting the fields to null makes
     * a second call do nothing, but any query after it fails on the null db.
     */
    @Override
    public void finalize() {
        if (db != null) {
            db.close();
        }

        if (helper != null) {
            helper.close();
        }

        db = null;
        helper = null;
    }
}
