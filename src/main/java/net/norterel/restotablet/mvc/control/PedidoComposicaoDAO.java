/*
 * Persists the component rows of an order in the tb_pedidocomposicao table of the shared
 * SSRestoTablet.db file. Each row links an order's unique ID to a product, a sub-product, a
 * one-letter type, a quantity and optional notes. As in the other DAOs, the constructor gives a
 * DatabaseHelper only this table's create and drop statements and opens one writable connection,
 * which all methods use until finalize closes it. Writes are built as ContentValues, and reads map
 * cursor columns back by index in COLUNAS order. The delete and list helpers filter by order, by
 * sub-product or by the type letters 'M', 'O' and 'A'.
 */
package net.norterel.restotablet.mvc.control;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.database.DatabaseHelper;
import app.database.DatabaseVersion;

import java.util.ArrayList;

import net.norterel.restotablet.mvc.model.PedidoComposicao;

public class PedidoComposicaoDAO implements InterfaceDAO {

    private static final String TAG = "pedidocomposicao";
    /**
     * Public, so code outside this class can refer to the table name.
     */
    public static final String DATABASE_TABLE = "tb_pedidocomposicao";
    private SQLiteDatabase database;
    private DatabaseHelper helper;
    private static final String DATABASE_NAME = "SSRestoTablet.db";
    private static final int DATABASE_VERSION = DatabaseVersion.getVersion();

    private static final String KEY_UNIQUEID = "UNIQUEID";
    private static final String KEY_PEDIDOUNIQUEID = "PEDIDOUNIQUEID";
    private static final String KEY_PRODUTOID = "PRODUTOID";
    private static final String KEY_SUBPRODUTOID = "SUBPRODUTOID";
    private static final String KEY_TIPO = "TIPO";
    /**
     * The column is actually named QUANTIDADES; refer to it through this constant rather than a
     * literal.
     */
    private static final String KEY_QUANTIDADE = "QUANTIDADES";
    private static final String KEY_OBSERVACOES = "OBSERVACOES";

    private static final String[] DROP_TABLE = {"DROP TABLE IF EXISTS " + DATABASE_TABLE + ";"};

    /**
     * UNIQUEID is the primary key, so a second row with the same ID is rejected. QUANTIDADE is
     * REAL and is read back with getDouble, and OBSERVACOES is the only column that may hold null.
     */
    private static final String[] CREATE_TABLE = {
            "CREATE TABLE " + DATABASE_TABLE + " (" +
                    KEY_UNIQUEID + " STRING PRIMARY KEY, " +
                    KEY_PEDIDOUNIQUEID + " STRING NOT NULL, " +
                    KEY_PRODUTOID +  " INTEGER NOT NULL, " +
                    KEY_SUBPRODUTOID +  " INTEGER NOT NULL, " +
                    KEY_TIPO + " TEXT NOT NULL, " +
                    KEY_QUANTIDADE + " REAL NOT NULL, " +
                    KEY_OBSERVACOES + " TEXT" +
                    ");"
    };

    /**
     * Every read maps indexes 0 to 6 onto the setters in this order, so the array and the
     * getString/getInt/getDouble calls must change together.
     */
    private static final String[] COLUNAS = {KEY_UNIQUEID, KEY_PEDIDOUNIQUEID, KEY_PRODUTOID, KEY_SUBPRODUTOID, KEY_TIPO, KEY_QUANTIDADE, KEY_OBSERVACOES};

    public PedidoComposicaoDAO(Context context) {

        helper = new DatabaseHelper(context, DATABASE_NAME, DATABASE_VERSION, CREATE_TABLE, DROP_TABLE);
        // The connection stays open until finalize; each instance owns its own helper.
        database = helper.getWritableDatabase();
    }

    public static PedidoComposicaoDAO create(Context context) {
        return new PedidoComposicaoDAO(context);
    }

    // Fecha o banco e o helper
    @Override
    public void finalize() {

        // Closes the connection, then the helper, and nulls both; calling any other method
        // afterwards dereferences a null database.
        if ( database != null )
            database.close();
        if ( helper != null)
            helper.close();

        database = null;
        helper = null;
    }

    @Override
    public void recreate() {
        // Called by deleteAll when the table is missing; hands the fixed versions 1 and 2 to the
        // helper's upgrade path.
        helper.onUpgrade(database, 1, 2);
    }

    public void insert(PedidoComposicao obj) {

        ContentValues values = new ContentValues();
        values.put(KEY_UNIQUEID, obj.getUniqueID());
        values.put(KEY_PEDIDOUNIQUEID, obj.getPedidoUniqueID());
        values.put(KEY_PRODUTOID, obj.getProdutoID());
        values.put(KEY_SUBPRODUTOID, obj.getSubProdutoID());
        values.put(KEY_TIPO, obj.getTipo());
        values.put(KEY_QUANTIDADE, obj.getQuantidade());
        values.put(KEY_OBSERVACOES, obj.getObservacoes());

        // SQLiteDatabase.insert returns -1 instead of throwing when UNIQUEID already exists, and
        // that result is ignored here. A duplicate therefore leaves the stored row unchanged, so
        // use update to change an existing row.
        database.insert(DATABASE_TABLE, null, values);
    }

    /**
     * No transaction wraps the loop: each row is written on its own, and a duplicate key skips
     * only that row.
     */
    public void insert(ArrayList<PedidoComposicao> data) {

        for ( PedidoComposicao obj : data ) {

            ContentValues values = new ContentValues();
            values.put(KEY_UNIQUEID, obj.getUniqueID());
            values.put(KEY_PEDIDOUNIQUEID, obj.getPedidoUniqueID());
            values.put(KEY_PRODUTOID, obj.getProdutoID());
            values.put(KEY_SUBPRODUTOID, obj.getSubProdutoID());
            values.put(KEY_TIPO, obj.getTipo());
            values.put(KEY_QUANTIDADE, obj.getQuantidade());
            values.put(KEY_OBSERVACOES, obj.getObservacoes());

            database.insert(DATABASE_TABLE, null, values);
        }
    }

    public void update(PedidoComposicao obj) {

        ContentValues values = new ContentValues();
        values.put(KEY_UNIQUEID, obj.getUniqueID());
        values.put(KEY_PEDIDOUNIQUEID, obj.getPedidoUniqueID());
        values.put(KEY_PRODUTOID, obj.getProdutoID());
        values.put(KEY_SUBPRODUTOID, obj.getSubProdutoID());
        values.put(KEY_TIPO, obj.getTipo());
        values.put(KEY_QUANTIDADE, obj.getQuantidade());
        values.put(KEY_OBSERVACOES, obj.getObservacoes());

        // Keyed by the primary key, so at most one row changes; if no row has this ID, nothing is
        // written and no row is added.
        String where = KEY_UNIQUEID + " = ?";
        database.update(DATABASE_TABLE, values, where, new String[]{obj.getUniqueID()});
    }

    //Deleta conforme o código
    public void delete(String uniqueID) {

        database.delete(DATABASE_TABLE, KEY_UNIQUEID + " = ?", new String[]{uniqueID});
    }

    //Deleta conforme o pedido e o subproduto
    public void deletePedidoSubProduto(String pedidoID, int subProduto) {

        // Removes the rows of every type for this sub-product within the order.
        database.delete(DATABASE_TABLE, KEY_PEDIDOUNIQUEID + " = ? AND " + KEY_SUBPRODUTOID + " = ? ", new String[]{pedidoID, String.valueOf(subProduto)});
    }

    //Deleta todas as montagens conforme o pedido
    public void deletePedido_Montagens(String pedidoID) {

        // Rows of other types, and of other orders, stay in place.
        database.delete(DATABASE_TABLE, KEY_PEDIDOUNIQUEID + " = ? AND " + KEY_TIPO + " = 'M' ", new String[]{pedidoID});
    }

    //Deleta todos os opcionais conforme o pedido
    public void deletePedido_Opcionais(String pedidoID) {

        database.delete(DATABASE_TABLE, KEY_PEDIDOUNIQUEID + " = ? AND " + KEY_TIPO + " = 'O' ", new String[]{pedidoID});
    }

    //Deleta todos os adicionais conforme o pedido
    public void deletePedido_Adicionais(String pedidoID) {

        database.delete(DATABASE_TABLE, KEY_PEDIDOUNIQUEID + " = ? AND " + KEY_TIPO + " = 'A' ", new String[]{pedidoID});
    }

    public void deletePedidoSubProdutosLista(String pedidoID) {

        // Removes every component of the order, of all types.
        database.delete(DATABASE_TABLE, KEY_PEDIDOUNIQUEID + " = ? ", new String[]{pedidoID});
    }

    //Deleta todas as composições do banco; recria a tabela se ela não existir
    public void deleteAll() {
        // Asks sqlite_master whether the table exists; a count of 0 means it is missing.
        Cursor cursor = database.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = '" + DATABASE_TABLE + "'", null);
        boolean tableExists = false;

        if ( cursor != null )
            tableExists = cursor.getCount() > 0;

        cursor.close();
        cursor.deactivate();

        // Deleting from a missing table raises an SQLite error, so in that case the helper path in
        // recreate runs instead and nothing is deleted.
        if ( tableExists )
            database.delete(DATABASE_TABLE, null, null);
        else
            recreate();
    }

    public ArrayList<PedidoComposicao> listar() {
        PedidoComposicao obj;
        ArrayList<PedidoComposicao> arrReg = new ArrayList<>();
        // UNIQUEID is the key, so every row is already distinct. There is no ORDER BY, so rows
        // come back in whatever order SQLite yields.
        Cursor cursor = database.query(true, DATABASE_TABLE, COLUNAS, null, null, null, null, null, null);
        if ( cursor.getCount() > 0 ) {
            cursor.moveToFirst();
            do {
                obj = new PedidoComposicao();

                obj.setUniqueID(cursor.getString(0));
                obj.setPedidoUniqueID(cursor.getString(1));
                obj.setProdutoID(cursor.getInt(2));
                obj.setSubProdutoID(cursor.getInt(3));
                obj.setTipo(cursor.getString(4));
                obj.setQuantidade(cursor.getDouble(5));
                obj.setObservacoes(cursor.getString(6));

                arrReg.add(obj);
            } while ( cursor.moveToNext() );
        }

        cursor.close();
        cursor.deactivate();
        return arrReg;
    }

    public ArrayList<PedidoComposicao> listarPorSubProduto(String pedidoID, int subProduto) {
        PedidoComposicao obj;
        ArrayList<PedidoComposicao> arrReg = new ArrayList<>();
        // Both values go through LIKE, which without % or _ acts as equality ignoring ASCII case.
        // The int is compared as text, so 12 matches only 12 and not 120, while a _ or % inside
        // pedidoID widens the match. A null pedidoID becomes the text "null" through the
        // concatenation. Results are sorted by sub-product ID.
        Cursor cursor = database.query(true, DATABASE_TABLE, COLUNAS, KEY_PEDIDOUNIQUEID + " LIKE ? AND "+ KEY_SUBPRODUTOID + " LIKE ? ", new String[]{""+pedidoID,""+subProduto}, null, null, KEY_SUBPRODUTOID, null);
        if ( cursor.getCount() > 0 ) {
            cursor.moveToFirst();
            do {
                obj = new PedidoComposicao();

                obj.setUniqueID(cursor.getString(0));
                obj.setPedidoUniqueID(cursor.getString(1));
                obj.setProdutoID(cursor.getInt(2));
                obj.setSubProdutoID(cursor.getInt(3));
                obj.setTipo(cursor.getString(4));
                obj.setQuantidade(cursor.getDouble(5));
                obj.setObservacoes(cursor.getString(6));

                arrReg.add(obj);
            } while ( cursor.moveToNext() );
        }

        cursor.close();
        cursor.deactivate();
        return arrReg;
    }

    public ArrayList<PedidoComposicao> listarPorPedido(String pedidoID) {
        PedidoComposicao obj;
        ArrayList<PedidoComposicao> arrReg = new ArrayList<>();
        // Uses the same LIKE match on the order ID, covers all types and sorts by sub-product ID.
        Cursor cursor = database.query(true, DATABASE_TABLE, COLUNAS, KEY_PEDIDOUNIQUEID + " LIKE ? ", new String[]{""+pedidoID}, null, null, KEY_SUBPRODUTOID, null);
        if ( cursor.getCount() > 0 ) {
            cursor.moveToFirst();
            do {
                obj = new PedidoComposicao();

                obj.setUniqueID(cursor.getString(0));
                obj.setPedidoUniqueID(cursor.getString(1));
                obj.setProdutoID(cursor.getInt(2));
                obj.setSubProdutoID(cursor.getInt(3));
                obj.setTipo(cursor.getString(4));
                obj.setQuantidade(cursor.getDouble(5));
                obj.setObservacoes(cursor.getString(6));

                arrReg.add(obj);
            } while ( cursor.moveToNext() );
        }

        cursor.close();
        cursor.deactivate();
        return arrReg;
    }

    public ArrayList<PedidoComposicao> listarPorPedido_Montagens(String pedidoID) {
        PedidoComposicao obj;
        ArrayList<PedidoComposicao> arrReg = new ArrayList<>();
        // Adds a fixed type filter 'M'; the opcionais and adicionais variants below differ only in
        // the letter.
        Cursor cursor = database.query(true, DATABASE_TABLE, COLUNAS, KEY_PEDIDOUNIQUEID + " LIKE ? AND " + KEY_TIPO + " = 'M'", new String[]{""+pedidoID}, null, null, KEY_SUBPRODUTOID, null);
        if ( cursor.getCount() > 0 ) {
            cursor.moveToFirst();
            do {
                obj = new PedidoComposicao();

                obj.setUniqueID(cursor.getString(0));
                obj.setPedidoUniqueID(cursor.getString(1));
                obj.setProdutoID(cursor.getInt(2));
                obj.setSubProdutoID(cursor.getInt(3));
                obj.setTipo(cursor.getString(4));
                obj.setQuantidade(cursor.getDouble(5));
                obj.setObservacoes(cursor.getString(6));

                arrReg.add(obj);
            } while ( cursor.moveToNext() );
        }

        cursor.close();
        cursor.deactivate();
        return arrReg;
    }

    public ArrayList<PedidoComposicao> listarPorPedido_Opcionais(String pedidoID) {
        PedidoComposicao obj;
        ArrayList<PedidoComposicao> arrReg = new ArrayList<>();
        // Same as the variant above, with type 'O'.
        Cursor cursor = database.query(true, DATABASE_TABLE, COLUNAS, KEY_PEDIDOUNIQUEID + " LIKE ? AND "+ KEY_TIPO +" = 'O'", new String[]{""+pedidoID}, null, null, KEY_SUBPRODUTOID, null);
        if ( cursor.getCount() > 0 ) {
            cursor.moveToFirst();
            do {
                obj = new PedidoComposicao();

                obj.setUniqueID(cursor.getString(0));
                obj.setPedidoUniqueID(cursor.getString(1));
                obj.setProdutoID(cursor.getInt(2));
                obj.setSubProdutoID(cursor.getInt(3));
                obj.setTipo(cursor.getString(4));
                obj.setQuantidade(cursor.getDouble(5));
                obj.setObservacoes(cursor.getString(6));

                arrReg.add(obj);
            } while ( cursor.moveToNext() );
        }

        cursor.close();
        cursor.deactivate();
        return arrReg;
    }

    public ArrayList<PedidoComposicao> listarPorPedido_Adicionais(String pedidoID) {
        PedidoComposicao obj;
        ArrayList<PedidoComposicao> arrReg = new ArrayList<>();
        // Same as the variant above, with type 'A'.
        Cursor cursor = database.query(true, DATABASE_TABLE, COLUNAS, KEY_PEDIDOUNIQUEID + " LIKE ? AND " + KEY_TIPO+" = 'A'", new String[]{""+pedidoID}, null, null, KEY_SUBPRODUTOID, null);
        if ( cursor.getCount() > 0 ) {
            cursor.moveToFirst();
            do {
                obj = new PedidoComposicao();

                obj.setUniqueID(cursor.getString(0));
                obj.setPedidoUniqueID(cursor.getString(1));
                obj.setProdutoID(cursor.getInt(2));
                obj.setSubProdutoID(cursor.getInt(3));
                obj.setTipo(cursor.getString(4));
                obj.setQuantidade(cursor.getDouble(5));
                obj.setObservacoes(cursor.getString(6));

                arrReg.add(obj);
            } while ( cursor.moveToNext() );
        }

        cursor.close();
        cursor.deactivate();
        return arrReg;
    }

    // Busca a composição somente pelo uniqueID
    public PedidoComposicao getPedidoComposicaoSubProduto(String uniqueID) {
        PedidoComposicao obj = null;
        // A lookup by primary key returns at most one row, or null when none matches.
        Cursor cursor = database.query(true, DATABASE_TABLE, COLUNAS, KEY_UNIQUEID + " = ?", new String[]{uniqueID}, null, null, null, null);
        if ( cursor.getCount() > 0 ) {
            cursor.moveToFirst();
            obj = new PedidoComposicao();

            obj.setUniqueID(cursor.getString(0));
            obj.setPedidoUniqueID(cursor.getString(1));
            obj.setProdutoID(cursor.getInt(2));
            obj.setSubProdutoID(cursor.getInt(3));
            obj.setTipo(cursor.getString(4));
            obj.setQuantidade(cursor.getDouble(5));
            obj.setObservacoes(cursor.getString(6));
        }

        cursor.close();
        cursor.deactivate();
        return obj;
    }

    public PedidoComposicao getPedidoComposicaoSubProduto(String pedidoID, int subProduto) {
        PedidoComposicao obj = null;
        // Matches the order ID by equality and the sub-product by LIKE on its text. When the order
        // holds several rows for the sub-product, for example one per type, only the first row the
        // cursor returns is mapped, and there is no ORDER BY to decide which one that is.
        Cursor cursor = database.query(true, DATABASE_TABLE, COLUNAS, KEY_PEDIDOUNIQUEID + " = ? AND " + KEY_SUBPRODUTOID + " LIKE ? ", new String[]{pedidoID, ""+subProduto}, null, null, null, null);
        if ( cursor.getCount() > 0 ) {
            cursor.moveToFirst();
            obj = new PedidoComposicao();

            obj.setUniqueID(cursor.getString(0));
            obj.setPedidoUniqueID(cursor.getString(1));
            obj.setProdutoID(cursor.getInt(2));
            obj.setSubProdutoID(cursor.getInt(3));
            obj.setTipo(cursor.getString(4));
            obj.setQuantidade(cursor.getDouble(5));
            obj.setObservacoes(cursor.getString(6));
        }

        cursor.close();
        cursor.deactivate();
        return obj;
    }
}
