/*
 * Stores observation rows (ID, text, product ID) in the tb_observacao table of the shared
 * SSRestoTablet.db file and maps them to and from Observacao objects. The constructor builds a
 * DatabaseHelper with this table's create and drop statements and opens one writable connection,
 * which every other method uses until finalize closes it. Rows with product 0 are general entries.
 * listar, listarPorTexto and getObservacao read only those rows, while listarPorProduto and
 * getQtdPorProduto can merge them with one product's rows. The table has no key, so the same ID
 * may be stored under several products.
 */
package net.norterel.restotablet.mvc.control;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.database.DatabaseHelper;
import app.database.DatabaseVersion;

import java.util.ArrayList;

import net.norterel.restotablet.mvc.model.Observacao;

public class ObservacaoDAO implements InterfaceDAO {

    private static final String TAG = "observacao";
    private static final String DATABASE_TABLE = "tb_observacao";
    private SQLiteDatabase database;
    private DatabaseHelper helper;
    private static final String DATABASE_NAME = "SSRestoTablet.db";
    /**
     * Read once when the class is initialised and shared by every instance.
     */
    private static final int DATABASE_VERSION = DatabaseVersion.getVersion();

    private static final String KEY_ID = "ID";
    private static final String KEY_TEXTO = "TEXTO";
    private static final String KEY_PRODUTO = "PRODUTO";

    /**
     * Query column order: the read loops fetch indexes 0, 1 and 2 in this same sequence, so
     * reordering here changes which setter receives which value.
     */
    private static final String[] COLUNAS = {KEY_ID, KEY_TEXTO, KEY_PRODUTO};

    /**
     * No column is a primary key or unique, so an insert never rejects a repeated ID.
     */
    private static final String[] CREATE_TABLE = {
            "CREATE TABLE " + DATABASE_TABLE + " (" +
                    KEY_ID + " INTEGER NOT NULL, " +
                    KEY_TEXTO + " TEXT NOT NULL, " +
                    KEY_PRODUTO + " INTEGER NOT NULL " +
                    ");"
    };

    private static final String[] DROP_TABLE = {"DROP TABLE IF EXISTS " + DATABASE_TABLE + ";"};

    public ObservacaoDAO(Context context) {

        helper = new DatabaseHelper(context, DATABASE_NAME, DATABASE_VERSION, CREATE_TABLE, DROP_TABLE);
        // The connection stays open for the life of this instance; each DAO owns its own helper
        // and connection.
        database = helper.getWritableDatabase();
    }

    public static ObservacaoDAO create(Context context) {
        return new ObservacaoDAO(context);
    }

    // Fecha o banco e o helper
    @Override
    public void finalize() {

        // Closes the connection before the helper and then nulls both, so a second call does
        // nothing; no other method may be called afterwards, since each one dereferences database.
        if ( database != null )
            database.close();
        if ( helper != null)
            helper.close();

        database = null;
        helper = null;
    }

    @Override
    public void recreate() {
        // Passes the fixed versions 1 and 2, not DATABASE_VERSION, to the helper's upgrade path on
        // the open connection.
        helper.onUpgrade(database, 1, 2);
    }

    public void insert(Observacao obj) {

        ContentValues values = new ContentValues();
        values.put(KEY_ID, obj.getId());
        values.put(KEY_TEXTO, obj.getTexto());
        values.put(KEY_PRODUTO, obj.getProdutoId());

        database.insert(DATABASE_TABLE, null, values);
    }

    /**
     * Inserts one row at a time with no surrounding transaction; a row that fails makes insert
     * return -1, which is ignored, and the loop goes on with the next row.
     */
    public void insert(ArrayList<Observacao> data) {

        for ( Observacao obj : data ) {

            ContentValues values = new ContentValues();
            values.put(KEY_ID, obj.getId());
            values.put(KEY_TEXTO, obj.getTexto());
            values.put(KEY_PRODUTO, obj.getProdutoId());

            database.insert(DATABASE_TABLE, null, values);
        }
    }

    public void update(Observacao obj) {

        ContentValues values = new ContentValues();
        values.put(KEY_ID, obj.getId());
        values.put(KEY_TEXTO, obj.getTexto());
        values.put(KEY_PRODUTO, obj.getProdutoId());

        // Matches on ID alone, so every row sharing that ID is overwritten with this text and
        // product, whatever product it had.
        String where = KEY_ID + " = ?";
        database.update(DATABASE_TABLE, values, where, new String[]{String.valueOf(obj.getId())});
    }

    //Deleta observação conforme o código
    public void delete(int id) {

        // Removes every row with this ID, under any product.
        database.delete(DATABASE_TABLE, KEY_ID + " = ?", new String[]{String.valueOf(id)});
    }

    public void deletePorProduto(int produto) {

        // Passing 0 removes every general observation.
        database.delete(DATABASE_TABLE, KEY_PRODUTO + " = ?", new String[]{String.valueOf(produto)});
    }

    //Deleta todas as observações do banco
    public void deleteAll() {
        database.delete(DATABASE_TABLE, null, null);
        // Sets this table's counter in SQLite's sequence table back to 0; when that table holds no
        // entry named tb_observacao, the update matches nothing.
        database.execSQL("update "+"SQLITE_SEQUENCE"+" set "+"seq"+" = 0 where name ='"+DATABASE_TABLE+"'");
    }

    // Lista todas as observações do produto geral
    public ArrayList<Observacao> listar() {
        Observacao obj;
        ArrayList<Observacao> arrReg = new ArrayList<>();
        // Selects distinct rows with product 0, sorted by text; an empty result gives an empty
        // list, never null.
        Cursor cursor = database.query(true, DATABASE_TABLE, COLUNAS, KEY_PRODUTO + " = ?", new String[]{String.valueOf(0)}, null, null, KEY_TEXTO, null);
        if ( cursor.getCount() > 0 ) {
            cursor.moveToFirst();
            do {
                obj = new Observacao();

                obj.setId(cursor.getInt(0));
                obj.setTexto(cursor.getString(1));
                obj.setProdutoId(cursor.getInt(2));

                arrReg.add(obj);
            } while ( cursor.moveToNext() );
        }

        cursor.close();
        cursor.deactivate();
        return arrReg;
    }

    public ArrayList<Observacao> listarPorTexto(String texto) {
        Observacao obj;
        ArrayList<Observacao> arrReg = new ArrayList<>();
        // texto is used as the LIKE pattern exactly as passed, so the caller must add any %
        // wildcards; without them the whole text must match, ignoring ASCII case. Only general
        // rows are searched.
        Cursor cursor = database.query(true, DATABASE_TABLE, COLUNAS, KEY_TEXTO + " like ? AND " + KEY_PRODUTO + " = ? ", new String[]{texto, String.valueOf(0)}, null, null, KEY_TEXTO, null);
        if ( cursor.getCount() > 0 ) {
            cursor.moveToFirst();
            do {
                obj = new Observacao();

                obj.setId(cursor.getInt(0));
                obj.setTexto(cursor.getString(1));
                obj.setProdutoId(cursor.getInt(2));

                arrReg.add(obj);
            } while ( cursor.moveToNext() );
        }

        cursor.close();
        cursor.deactivate();
        return arrReg;
    }

    // Lista todas as observações do produto específico
    public ArrayList<Observacao> listarPorProduto(long produto, boolean listarGerais) {
        Observacao obj;
        ArrayList<Observacao> arrReg = new ArrayList<>();
        Cursor cursor;

        // Ordering by PRODUTO descending puts a positive product's own rows ahead of the general
        // rows (0), so the de-duplication below keeps the product-specific text.
        if ( listarGerais )
            cursor = database.query(true, DATABASE_TABLE, COLUNAS, KEY_PRODUTO + " = ? OR " + KEY_PRODUTO + " = 0 ", new String[]{String.valueOf(produto)}, null, null, KEY_PRODUTO + " DESC,"+KEY_TEXTO, null);
        else
            cursor = database.query(true, DATABASE_TABLE, COLUNAS, KEY_PRODUTO + " = ?", new String[]{String.valueOf(produto)}, null, null, KEY_TEXTO, null);


        // DISTINCT drops only rows that are identical in every column, so one ID can come back
        // both under the product and under 0. This loop keeps the first row for each ID: rows
        // (3,'x',5) and (3,'y',0) queried for product 5 give one object, with ID 3 and text 'x'.
        if ( cursor.getCount() > 0 ) {
            cursor.moveToFirst();
            do {
                boolean flgAchou = false;

                int idObservacao = cursor.getInt(0);
                for ( Observacao observacao : arrReg ){
                    if ( observacao.getId() == idObservacao )
                        flgAchou = true;
                }

                if ( ! flgAchou ) {
                    obj = new Observacao();

                    obj.setId(cursor.getInt(0));
                    obj.setTexto(cursor.getString(1));
                    // Every returned object gets product 0, whichever row it came from.
                    obj.setProdutoId(0);

                    arrReg.add(obj);
                }

            } while ( cursor.moveToNext() );
        }

        cursor.close();
        cursor.deactivate();
        return arrReg;
    }

    public int getQtdPorProduto(long produto, boolean listarGerais) {

        Cursor cursor;

        // DISTINCT covers ID and text only, so this counts (ID, text) pairs, not IDs: for the
        // example above it returns 2, while listarPorProduto returns 1 entry.
        if ( listarGerais )
            cursor = database.query(true, DATABASE_TABLE, new String[]{KEY_ID, KEY_TEXTO}, KEY_PRODUTO + " = ? OR " + KEY_PRODUTO + " = 0 ", new String[]{String.valueOf(produto)}, null, null, KEY_TEXTO, null);
        else
            cursor = database.query(true, DATABASE_TABLE, new String[]{KEY_ID, KEY_TEXTO}, KEY_PRODUTO + " = ?", new String[]{String.valueOf(produto)}, null, null, KEY_TEXTO, null);

        int count = cursor.getCount();

        cursor.close();
        cursor.deactivate();
        return count;
    }

    public Observacao getObservacao(int id) {
        Observacao obj = null;
        // Only a general row with this ID is found. With no match the method returns null; with
        // several matches it maps the first row the cursor yields.
        Cursor cursor = database.query(true, DATABASE_TABLE, COLUNAS, KEY_ID + " = ? AND "+KEY_PRODUTO+" = ? ", new String[]{String.valueOf(id), String.valueOf(0)}, null, null, null, null);
        if ( cursor.getCount() > 0 ) {
            cursor.moveToFirst();
            obj = new Observacao();

            obj.setId(cursor.getInt(0));
            obj.setTexto(cursor.getString(1));
            obj.setProdutoId(cursor.getInt(2));
        }

        cursor.close();
        cursor.deactivate();
        return obj;
    }
}
