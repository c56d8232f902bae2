/*
 * Stores order items in tb_pedido, one row per item, each identified by UNIQUEID, while the item's
 * parts live in tb_pedidocomposicao. The read methods build a Pedido from cursor positions, fetch
 * its Produto through a ProductDao opened for that call and finalized at the end, and then load
 * the three part lists through Pedido. The write methods store the row first and then call
 * Pedido's save methods for the lists. The delete methods also remove the parts by using a
 * short-lived PedidoComposicaoDao. Timing is handled through DATAHORA: insert and updateDateTimes
 * stamp the current time, and countClosed and deleteClosed rely on Pedido.isTimedOut.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import net.norterel.restotablet.mvc.model.Pedido;
import net.norterel.restotablet.mvc.model.Produto;

import org.joda.time.DateTime;

import app.ui.TabletApplication;

public class PedidoDao implements Releasable {
    private static final int version = DatabaseVersion.getVersion();

    /**
     * UNIQUEID can be null and is not unique, so one ID can match several rows. The AUTOINCREMENT
     * ID gives the insertion order used by findAll.
     */
    private static final String[] createSql = {
            "CREATE TABLE tb_pedido ("
                    + "ID INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "UNIQUEID STRING NULL, "
                    + "UNIDADE INTEGER NOT NULL, "
                    + "ATENDIMENTO INTEGER NOT NULL, "
                    + "GARCON INTEGER NOT NULL, "
                    + "PRODUTO INTEGER NOT NULL, "
                    + "QUANTIDADE REAL NOT NULL, "
                    + "OBSERVACOES TEXT NULL, "
                    + "LOCALIZACAO INTEGER NULL, "
                    + "CLIENTE INTEGER NULL, "
                    + "DATAHORA TEXT, "
                    + "SUB_ATENDIMENTO TEXT NULL "
                    + ");"
    };

    private static final String[] dropSql = {
            "DROP TABLE IF EXISTS tb_pedido;"
    };

    /**
     * Reads use these positions: 0 UNIQUEID, 1 UNIDADE, 2 ATENDIMENTO, 3 GARCON, 4 PRODUTO, 5
     * QUANTIDADE, 6 OBSERVACOES, 7 LOCALIZACAO, 8 CLIENTE, 9 ID, 10 DATAHORA. SUB_ATENDIMENTO
     * alone is looked up by name, so reordering this array breaks every other read.
     */
    private static final String[] columns = {
            "UNIQUEID", "UNIDADE", "ATENDIMENTO", "GARCON", "PRODUTO",
            "QUANTIDADE", "OBSERVACOES", "LOCALIZACAO", "CLIENTE", "ID", "DATAHORA", "SUB_ATENDIMENTO"
    };

    private SQLiteDatabase db;
    private DatabaseHelper helper;

    /**
     * Unlike ObservacaoDao, this constructor does not run createSql, so the table has to come from
     * the helper.
     */
    public PedidoDao(Context ctx) {
        helper = new DatabaseHelper(ctx, "SSRestoTablet.db", version, createSql, dropSql);
        db = helper.getWritableDatabase();
    }

    public void deleteByUniqueId(String uniqueId) {
        db.delete("tb_pedido", "UNIQUEID = ?", new String[]{String.valueOf(uniqueId)});
        // The parts are removed after the order row, using a DAO that is opened here and closed
        // straight after.
        PedidoComposicaoDao pedidoComposicaoDao = new PedidoComposicaoDao(TabletApplication.getAppContext());
        // deleteByPedido removes every composition row of the order, not just one TIPO.
        pedidoComposicaoDao.deleteByPedido(uniqueId);
        pedidoComposicaoDao.finalize();
    }

    public void deleteAll() {
        db.delete("tb_pedido", null, null);
        PedidoComposicaoDao pedidoComposicaoDao = new PedidoComposicaoDao(TabletApplication.getAppContext());
        // clear also creates tb_pedidocomposicao if it is missing, so this works on a fresh
        // database.
        pedidoComposicaoDao.clear();
        pedidoComposicaoDao.finalize();
    }

    /**
     * Returns null when nothing matches. When several rows share the ID, only the first one is
     * used.
     */
    public Pedido findByUniqueId(String uniqueId) {
        ProductDao pDao = new ProductDao(TabletApplication.getAppContext());
        Cursor cursor;
        Pedido pedido = null;
        cursor = db.query(true, "tb_pedido", columns, "UNIQUEID = ?",
                new String[]{uniqueId}, null, null, null, null);

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();

            pedido = new Pedido();
            pedido.setUniqueID(cursor.getString(0));
            pedido.setUnidade(cursor.getInt(1));
            pedido.setAtendimento(cursor.getInt(2));
            pedido.setGarcon(cursor.getInt(3));
            pedido.setQuantidade(cursor.getDouble(5));
            pedido.setObservacoes(cursor.getString(6));
            pedido.setLocalizacao(cursor.getInt(7));
            pedido.setCliente(cursor.getInt(8));
            // DATAHORA holds the DateTime.toString() text written by insert or updateDateTimes,
            // which DateTime.parse reads back.
            pedido.setHora(DateTime.parse(cursor.getString(10)));
            pedido.setSubAtendimento(cursor.getString(cursor.getColumnIndex("SUB_ATENDIMENTO")));

            // When no product has the stored PRODUTO id, setProduto and save are skipped and the
            // Pedido keeps its default product.
            Produto p = pDao.findProductByIdInt(cursor.getInt(4));
            if (p != null){
                pedido.setProduto(p);
                p.save();
            }

            // The lists are loaded last, after the row's fields, including the unique ID, have
            // been set.
            pedido.carregarListaMontagem();
            pedido.carregarListaOpcional();
            pedido.carregarListaAdicional();
        }
        cursor.close();
        cursor.deactivate();
        pDao.finalize();

        return pedido;
    }

    /**
     * Fills the given object in place and returns it. When no row matches, the object comes back
     * unchanged. A null argument is replaced by a new Pedido before the lookup.
     */
    public Pedido refresh(Pedido local) {
        if (local == null) {
            local = new Pedido();
        }

        ProductDao pDao = new ProductDao(TabletApplication.getAppContext());
        Cursor cursor;
        cursor = db.query(true, "tb_pedido", columns, "UNIQUEID = ?",
                new String[]{local.getUniqueID()}, null, null, null, null);

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();

            local.setUniqueID(cursor.getString(0));
            local.setUnidade(cursor.getInt(1));
            local.setAtendimento(cursor.getInt(2));
            local.setGarcon(cursor.getInt(3));
            local.setQuantidade(cursor.getDouble(5));
            local.setObservacoes(cursor.getString(6));
            local.setLocalizacao(cursor.getInt(7));
            local.setCliente(cursor.getInt(8));
            local.setHora(DateTime.parse(cursor.getString(10)));
            local.setSubAtendimento(cursor.getString(cursor.getColumnIndex("SUB_ATENDIMENTO")));

            Produto p = pDao.findProductByIdInt(cursor.getInt(4));
            if (p != null){
                local.setProduto(p);
                p.save();
            }

            local.carregarListaMontagem();
            local.carregarListaOpcional();
            local.carregarListaAdicional();

        }

        cursor.close();
        cursor.deactivate();
        pDao.finalize();

        return local;
    }

    public void insert(Pedido local) {

        ContentValues v = new ContentValues();

        v.put("UNIQUEID", local.getUniqueID());
        v.put("UNIDADE", local.getUnidade());
        v.put("ATENDIMENTO", local.getAtendimento());
        v.put("GARCON", local.getGarcon());
        // getProduto() must not be null here. ID is left out so that AUTOINCREMENT assigns it.
        v.put("PRODUTO", local.getProduto().getId());
        v.put("QUANTIDADE", local.getQuantidade());
        v.put("OBSERVACOES", local.getObservacoes());
        v.put("LOCALIZACAO", local.getLocalizacao());
        v.put("CLIENTE", local.getCliente());
        // Overwrites any earlier time on the object with the current time, so the stored DATAHORA
        // is always the moment of insert.
        local.setHoraAtual();
        v.put("DATAHORA", local.getHora().toString());
        v.put("SUB_ATENDIMENTO", local.getSubAtendimento());

        db.insert("tb_pedido", null, v);

        // The lists are saved only after the order row is inserted, and the result of insert is
        // not checked.
        local.salvarListaMontagem();
        local.salvarListaOpcional();
        local.salvarListaAdicional();
    }

    public java.util.ArrayList<Pedido> findAll() {
        ProductDao pDao = new ProductDao(TabletApplication.getAppContext());

        java.util.ArrayList<Pedido> lista = new java.util.ArrayList<Pedido>();
        Cursor cursor;

        // Ordered by ID, which is insertion order. Each row costs one product lookup and three
        // list loads.
        cursor = db.query(true, "tb_pedido", columns, null, null, null, null, "ID", null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();

            do {
                Pedido pedido = new Pedido();
                pedido.setUniqueID(cursor.getString(0));
                pedido.setUnidade(cursor.getInt(1));
                pedido.setAtendimento(cursor.getInt(2));
                pedido.setGarcon(cursor.getInt(3));
                pedido.setQuantidade(cursor.getDouble(5));
                pedido.setObservacoes(cursor.getString(6));
                pedido.setLocalizacao(cursor.getInt(7));
                pedido.setCliente(cursor.getInt(8));
                pedido.setHora(DateTime.parse(cursor.getString(10)));
                pedido.setSubAtendimento(cursor.getString(cursor.getColumnIndex("SUB_ATENDIMENTO")));

                Produto p = pDao.findProductByIdInt(cursor.getInt(4));
                if (p != null){
                    pedido.setProduto(p);
                    p.save();
                }

                pedido.carregarListaMontagem();
                pedido.carregarListaOpcional();
                pedido.carregarListaAdicional();

                lista.add(pedido);
            } while (cursor.moveToNext());
        }

        cursor.close();
        cursor.deactivate();
        pDao.finalize();

        return lista;
    }

    /**
     * Called by callers once they finish with this DAO. A second call does nothing, but any query
     * afterward fails on the null db.
     */
    @Override
    public void finalize() {
        if (db != null)
            db.close();

        if (helper != null)
            helper.close();

        db = null;
        helper = null;
    }

    public int countClosed() {
        ProductDao pDao = new ProductDao(TabletApplication.getAppContext());

        java.util.ArrayList<Pedido> lista = new java.util.ArrayList<Pedido>();
        Cursor cursor;
        int c = 0;

        cursor = db.query(true, "tb_pedido", columns, null, null, null, null, "ID", null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();

            do {
                Pedido pedido = new Pedido();

                // Only the fields set here are filled in before isTimedOut is asked. Rows for
                // which it returns true are counted.
                pedido.setUniqueID(cursor.getString(0));
                pedido.setHora(DateTime.parse(cursor.getString(10)));
                pedido.setSubAtendimento(cursor.getString(cursor.getColumnIndex("SUB_ATENDIMENTO")));

                if (pedido.isTimedOut()) {
                    c++;
                }
            } while (cursor.moveToNext());
        }

        cursor.close();
        cursor.deactivate();
        pDao.finalize();

        return c;
    }

    public void updateDateTimes() {
        ProductDao pDao = new ProductDao(TabletApplication.getAppContext());

        java.util.ArrayList<Pedido> lista = new java.util.ArrayList<Pedido>();
        Cursor cursor;

        // Restamps every row with the current time, one update for each cursor row. Rows that
        // share a UNIQUEID are each updated again by every match.
        cursor = db.query(true, "tb_pedido", columns, null, null, null, null, "ID", null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();

            do {
                Pedido pedido = new Pedido();

                pedido.setUniqueID(cursor.getString(0));
                pedido.setSubAtendimento(cursor.getString(cursor.getColumnIndex("SUB_ATENDIMENTO")));

                ContentValues v = new ContentValues();

                // Each row gets a fresh time, so rows processed later can get a slightly later
                // stamp.
                pedido.setHoraAtual();
                v.put("DATAHORA", pedido.getHora().toString());

                db.update("tb_pedido", v, "UNIQUEID = ?", new String[]{String.valueOf(pedido.getUniqueID())});
            } while (cursor.moveToNext());
        }

        cursor.close();
        cursor.deactivate();
        pDao.finalize();
    }

    public void upgrade() {
        helper.onUpgrade(db, 1, 2);
    }

    public boolean exists(String uniqueId) {
        Cursor cursor;
        // The result is true when at least one row has this UNIQUEID.
        cursor = db.query(true, "tb_pedido", columns, "UNIQUEID = ?", new String[]{uniqueId}, null, null, null, null);
        boolean b = (cursor.getCount() > 0);
        cursor.close();
        cursor.deactivate();
        return b;
    }

    public void deleteClosed() {
        ProductDao pDao = new ProductDao(TabletApplication.getAppContext());

        java.util.ArrayList<Pedido> lista = new java.util.ArrayList<Pedido>();
        Cursor cursor;

        // Rows are deleted while this cursor is still open. Each deletion also opens and closes a
        // PedidoComposicaoDao to remove that order's parts.
        cursor = db.query(true, "tb_pedido", columns, null, null, null, null, "ID", null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();

            do {
                Pedido pedido = new Pedido();

                pedido.setUniqueID(cursor.getString(0));
                pedido.setHora(DateTime.parse(cursor.getString(10)));
                pedido.setSubAtendimento(cursor.getString(cursor.getColumnIndex("SUB_ATENDIMENTO")));

                if (pedido.isTimedOut()) {
                    deleteByUniqueId(pedido.getUniqueID());
                }
            } while (cursor.moveToNext());
        }

        cursor.close();
        cursor.deactivate();
        pDao.finalize();
    }

    /**
     * DATAHORA is not written, so an edit keeps the original timestamp that isTimedOut checks.
     */
    public void update(Pedido pedido) {
        ContentValues v = new ContentValues();

        v.put("UNIQUEID", pedido.getUniqueID());
        v.put("UNIDADE", pedido.getUnidade());
        v.put("ATENDIMENTO", pedido.getAtendimento());
        v.put("GARCON", pedido.getGarcon());
        v.put("PRODUTO", pedido.getProduto().getId());
        v.put("QUANTIDADE", pedido.getQuantidade());
        v.put("OBSERVACOES", pedido.getObservacoes());
        v.put("LOCALIZACAO", pedido.getLocalizacao());
        v.put("CLIENTE", pedido.getCliente());
        v.put("SUB_ATENDIMENTO", pedido.getSubAtendimento());

        db.update("tb_pedido", v, "UNIQUEID = ?", new String[]{String.valueOf(pedido.getUniqueID())});

        // The part lists are saved after the row update, in the same order as in insert.
        pedido.salvarListaMontagem();
        pedido.salvarListaOpcional();
        pedido.salvarListaAdicional();
    }

    public void updateGarcon(Integer garcon) {
        ContentValues values = new ContentValues();
        values.put("GARCON", garcon);
        // No where clause, so every row in tb_pedido gets this GARCON value.
        db.update("tb_pedido", values, null, null);
    }
}
