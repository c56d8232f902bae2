/*
 * Reads and writes product rows in the tb_produto table of SSRestoTablet.db, the same file
 * UnidadeDAO opens. The constructor builds a DatabaseHelper from this table's create and drop
 * statements and opens a writable connection at once. Every other method runs on that one
 * connection until finalize closes it. Writes copy each Produto field into ContentValues, and
 * reads map cursor columns back by position in COLUNAS order. The readers named Simples differ
 * only in not calling hasListaMontagem on each loaded Produto.
 */
package net.norterel.restotablet.mvc.control;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.database.DatabaseHelper;
import app.database.DatabaseVersion;

import java.util.ArrayList;

import net.norterel.restotablet.mvc.model.Produto;

public class ProdutoDAO implements InterfaceDAO
{
	public Context parentContext;

	public Context getParentContext() {
		return parentContext;
	}

	public void setParentContext(Context parentContext) {
		this.parentContext = parentContext;
	}

	private static final String TAG = "produto";
	public static final String DATABASE_TABLE = "tb_produto";
	/**
	 * Every DAO that opens SSRestoTablet.db takes its version from DatabaseVersion, so all
	 * their helpers agree on one schema version for the shared file.
	 */
	private static final int DATABASE_VERSION = DatabaseVersion.getVersion();
    private static final String DATABASE_NAME = "SSRestoTablet.db";

    private static final String KEY_ID = "ID";
    private static final String KEY_NOME = "NOME";
    private static final String KEY_PRECO = "PRECO";
    private static final String KEY_FRACIONAVEL = "FRACIONAVEL";
    private static final String KEY_COMISSIONADO = "COMISSIONADO";
    private static final String KEY_CATEGORIA = "CATEGORIA";

    private static final String[] DROP_PRODUTOS_TABLE = new String[]{
    	"DROP TABLE IF EXISTS " + DATABASE_TABLE + ";"
    };
    /**
     * ID is INTEGER PRIMARY KEY, so it is unique and is the row id, and inserts supply it from
     * Produto.getId instead of letting SQLite assign one. The BOOL columns hold the 1 or 0 that
     * ContentValues writes for a Boolean, which the readers test with == 1.
     */
    private static final String[] CREATE_PRODUTOS_TABLE = new String[]{
    	"CREATE TABLE " + DATABASE_TABLE + " (" +
    		KEY_ID + " INTEGER PRIMARY KEY, " +
    		KEY_NOME + " TEXT NOT NULL, " +
    		KEY_PRECO + " REAL NOT NULL, " +
    		KEY_FRACIONAVEL + " BOOL NOT NULL, " +
    		KEY_COMISSIONADO + " BOOL NOT NULL, " +
    		KEY_CATEGORIA + " INT NOT NULL " +
    	");"
	};
    /**
     * Every reader fetches by index, from 0 for ID to 5 for CATEGORIA, so adding a column anywhere
     * but the end shifts all of those reads.
     */
    private static final String[] COLUNAS = {
    		KEY_ID,
    		KEY_NOME,
    		KEY_PRECO,
    		KEY_FRACIONAVEL,
    		KEY_COMISSIONADO,
    		KEY_CATEGORIA
    	};

    private DatabaseHelper helper;
	private SQLiteDatabase database;

	public ProdutoDAO(Context context)
	{
		setParentContext(context);
		helper = new DatabaseHelper(context, DATABASE_NAME, DATABASE_VERSION, CREATE_PRODUTOS_TABLE, DROP_PRODUTOS_TABLE);
		// The connection opens eagerly, so each instance holds it until finalize, and callers
		// should pair the two as getProdutoStatic does.
		database = helper.getWritableDatabase();
	}

	public static ProdutoDAO create(Context context)
	{
		return new ProdutoDAO(context);
	}

	/**
	 * This is public and called directly, not left to the garbage collector. After it nulls both
	 * fields, any later query on this instance throws a NullPointerException, while a second
	 * finalize is harmless.
	 */
	public void finalize()
	{
		if(database != null)
		{
			database.close();
		}
		if(helper != null)
		{
			helper.close();
		}
		database = null;
		helper = null;
	}

	public void recreate()
	{
		helper.onUpgrade(database, 1, 2); //Coloquei 1 e 2 de propósito pra forçar o upgrade
	}

	public void insert(Produto produto)
	{
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_ID, produto.getId());
		initialValues.put(KEY_NOME, produto.getNome());
		initialValues.put(KEY_PRECO, produto.getPreco());
		initialValues.put(KEY_FRACIONAVEL, produto.isFracionavel());
		initialValues.put(KEY_COMISSIONADO, produto.isComissionado());
		initialValues.put(KEY_CATEGORIA, produto.getCategoria());
		// The result of SQLiteDatabase.insert is ignored. On a duplicate ID it returns -1 instead
		// of throwing, so the existing row stays and the new one is silently dropped.
		database.insert(DATABASE_TABLE, null, initialValues);
	}
	public void insert(ArrayList<Produto> produtos)
	{
		// Each element is a separate statement with no surrounding transaction, so one failed row
		// does not stop the rest. An empty list does nothing.
		for(Produto produto : produtos)
		{
			ContentValues initialValues = new ContentValues();
			initialValues.put(KEY_ID, produto.getId());
			initialValues.put(KEY_NOME, produto.getNome());
			initialValues.put(KEY_PRECO, produto.getPreco());
			initialValues.put(KEY_FRACIONAVEL, produto.isFracionavel());
			initialValues.put(KEY_COMISSIONADO, produto.isComissionado());
			initialValues.put(KEY_CATEGORIA, produto.getCategoria());
			database.insert(DATABASE_TABLE, null, initialValues);
		}
	}

	public void update(Produto produto)
	{
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_ID, produto.getId());
		initialValues.put(KEY_NOME, produto.getNome());
		initialValues.put(KEY_PRECO, produto.getPreco());
		initialValues.put(KEY_FRACIONAVEL, produto.isFracionavel());
		initialValues.put(KEY_COMISSIONADO, produto.isComissionado());
		initialValues.put(KEY_CATEGORIA, produto.getCategoria());
		// The id is bound as text, so 42 becomes "42", and ID's integer affinity compares it
		// numerically. Rewriting ID with its own value leaves the key as it was, and when no row
		// matches nothing changes.
		database.update(DATABASE_TABLE, initialValues, KEY_ID + " = ?", new String[] {""+produto.getId()});
	}

	public void delete(int produto_id)
	{
		database.delete(DATABASE_TABLE, KEY_ID + " = ?", new String[] {""+produto_id});
	}

	public void deleteAll()
	{
		database.delete(DATABASE_TABLE, null, null);
	}

	public ArrayList<Produto> listar()
	{
		ArrayList<Produto> produtos = new ArrayList<Produto>();
		// There is no selection and no ORDER BY, so all rows come back in SQLite's scan order.
		Cursor cursor = database.query(true, DATABASE_TABLE, COLUNAS, null, null, null, null, null, null);
		// The count check keeps moveToFirst off an empty cursor, and in that case the method
		// returns an empty list, not null.
		if (cursor.getCount() > 0)
		{
			cursor.moveToFirst();
			do
			{
				Produto produto = new Produto();
				produto.setIdAndMaybeSave(cursor.getInt(0), false);
				produto.setNome(cursor.getString(1));
				// PRECO is read as text and parsed, so a stored 12.5 comes back as "12.5" and
				// becomes 12.5.
				produto.setPreco(Double.valueOf(cursor.getString(2)));
				produto.setFracionavel(cursor.getInt(3) == 1? true : false);
				produto.setComissionado(cursor.getInt(4) == 1? true : false);
				produto.setCategoria(cursor.getInt(5));
				produto.hasListaMontagem();
				produtos.add(produto);
			}
			while(cursor.moveToNext());
		}
		cursor.close();
		cursor.deactivate();
		return produtos;
	}
	public ArrayList<Produto> listarPorNome(String nome)
	{
		ArrayList<Produto> produtos = new ArrayList<Produto>();
		// LIKE gets nome exactly as passed, so the caller adds any wildcards. For example,
		// "pizza%" matches names starting with pizza, while "pizza" matches only that whole name,
		// with ASCII case ignored.
		Cursor cursor = database.query(true, DATABASE_TABLE, COLUNAS, KEY_NOME + " like ?", new String[] {nome}, null, null, null, null);
		if (cursor.getCount() > 0)
		{
			cursor.moveToFirst();
			do
			{
				Produto produto = new Produto();
				produto.setIdAndMaybeSave(cursor.getInt(0), false);
				produto.setNome(cursor.getString(1));
				produto.setPreco(Double.valueOf(cursor.getString(2)));
				produto.setFracionavel(cursor.getInt(3) == 1? true : false);
				produto.setComissionado(cursor.getInt(4) == 1? true : false);
				produto.setCategoria(cursor.getInt(5));
				produto.hasListaMontagem();
				produtos.add(produto);
			}
			while(cursor.moveToNext());
		}
		cursor.close();
		cursor.deactivate();
		return produtos;
	}
	public ArrayList<Produto> listarPorNomeSimples(String nome)
	{
		ArrayList<Produto> produtos = new ArrayList<Produto>();
		Cursor cursor = database.query(true, DATABASE_TABLE, COLUNAS, KEY_NOME + " like ?", new String[] {nome}, null, null, null, null);
		if (cursor.getCount() > 0)
		{
			cursor.moveToFirst();
			do
			{
				Produto produto = new Produto();
				produto.setIdAndMaybeSave(cursor.getInt(0), false);
				produto.setNome(cursor.getString(1));
				produto.setPreco(Double.valueOf(cursor.getString(2)));
				produto.setFracionavel(cursor.getInt(3) == 1? true : false);
				produto.setComissionado(cursor.getInt(4) == 1? true : false);
				produto.setCategoria(cursor.getInt(5));
				produtos.add(produto);
			}
			while(cursor.moveToNext());
		}
		cursor.close();
		cursor.deactivate();
		return produtos;
	}
	public ArrayList<Produto> listarPorCategoria(int categoria)
	{
		ArrayList<Produto> produtos = new ArrayList<Produto>();
		// The category is bound as text, and CATEGORIA's integer affinity turns "3" into 3 before
		// comparing.
		Cursor cursor = database.query(true, DATABASE_TABLE, COLUNAS, KEY_CATEGORIA + " = ?", new String[] {String.valueOf(categoria)}, null, null, null, null);
		if (cursor.getCount() > 0)
		{
			cursor.moveToFirst();
			do
			{
				Produto produto = new Produto();
				produto.setIdAndMaybeSave(cursor.getInt(0), false);
				produto.setNome(cursor.getString(1));
				produto.setPreco(Double.valueOf(cursor.getString(2)));
				produto.setFracionavel(cursor.getInt(3) == 1? true : false);
				produto.setComissionado(cursor.getInt(4) == 1? true : false);
				produto.setCategoria(cursor.getInt(5));
				produto.hasListaMontagem();
				produtos.add(produto);
			}
			while(cursor.moveToNext());
		}
		cursor.close();
		cursor.deactivate();
		return produtos;
	}

	/**
	 * This returns null when no row has the id, and because ID is unique, at most one row is read.
	 */
	public Produto getProduto(long produto_id)
	{
		Produto produto = null;
		Cursor cursor = database.query(true, DATABASE_TABLE, COLUNAS, KEY_ID + " = ?", new String[] {String.valueOf(produto_id)}, null, null, null, null);
		if (cursor.getCount() > 0)
		{
			produto = new Produto();
			cursor.moveToFirst();
			produto.setIdAndMaybeSave(cursor.getInt(0), false);
			produto.setNome(cursor.getString(1));
			produto.setPreco(Double.valueOf(cursor.getString(2)));
			produto.setFracionavel(cursor.getInt(3) == 1? true : false);
			produto.setComissionado(cursor.getInt(4) == 1? true : false);
			produto.setCategoria(cursor.getInt(5));
			produto.hasListaMontagem();
		}
		cursor.close();
		cursor.deactivate();
		return produto;
	}
	public Produto getProdutoSimples(int produto_id)
	{
		Produto produto = null;
		Cursor cursor = database.query(true, DATABASE_TABLE, COLUNAS, KEY_ID + " = ?", new String[] {String.valueOf(produto_id)}, null, null, null, null);
		if (cursor.getCount() > 0)
		{
			produto = new Produto();
			cursor.moveToFirst();
			produto.setIdAndMaybeSave(cursor.getInt(0), false);
			produto.setNome(cursor.getString(1));
			produto.setPreco(Double.valueOf(cursor.getString(2)));
			produto.setFracionavel(cursor.getInt(3) == 1? true : false);
			produto.setComissionado(cursor.getInt(4) == 1? true : false);
			produto.setCategoria(cursor.getInt(5));
		}
		cursor.close();
		cursor.deactivate();
		return produto;
	}
	/**
	 * This fills the given object in place and returns it, and a null argument is first replaced
	 * by a new Produto whose getId drives the query. If no row matches, the object comes back
	 * unchanged rather than null. Only this reader also calls hasListaOpcional and
	 * hasListaAdicional.
	 */
	public Produto getProduto(Produto produto)
	{
		if(produto == null)
		{
			produto = new Produto();
		}
		Cursor cursor = database.query(true, DATABASE_TABLE, COLUNAS, KEY_ID + " = ?", new String[] {String.valueOf(produto.getId())}, null, null, null, null);
		if (cursor.getCount() > 0)
		{
			cursor.moveToFirst();
			produto.setIdAndMaybeSave(cursor.getInt(0), false);
			produto.setNome(cursor.getString(1));
			produto.setPreco(Double.valueOf(cursor.getString(2)));
			produto.setFracionavel(cursor.getInt(3) == 1? true : false);
			produto.setComissionado(cursor.getInt(4) == 1? true : false);
			produto.setCategoria(cursor.getInt(5));
			produto.hasListaMontagem();
			produto.hasListaOpcional();
			produto.hasListaAdicional();
		}
		cursor.close();
		cursor.deactivate();
		return produto;
	}
	public Produto getProdutoPorNome(String nome)
	{
		Produto produto = null;
		// Several names can match the pattern and there is no ORDER BY, so which one is returned
		// is not fixed. The result is null when none match.
		Cursor cursor = database.query(true, DATABASE_TABLE, COLUNAS, KEY_NOME + " like ?", new String[] {nome}, null, null, null, null);
		if (cursor.getCount() > 0)
		{
			produto = new Produto();
			cursor.moveToFirst();
			produto.setIdAndMaybeSave(cursor.getInt(0), false);
			produto.setNome(cursor.getString(1));
			produto.setPreco(Double.valueOf(cursor.getString(2)));
			produto.setFracionavel(cursor.getInt(3) == 1? true : false);
			produto.setComissionado(cursor.getInt(4) == 1? true : false);
			produto.setCategoria(cursor.getInt(5));
			produto.hasListaMontagem();
		}
		cursor.close();
		cursor.deactivate();
		return produto;
	}

	/**
	 * This opens, reads and closes a DAO in one call. The int id widens to long, which selects
	 * getProduto(long) over getProduto(Produto), and a missing id yields null.
	 */
	public static Produto getProdutoStatic(Context context, int produto_id)
	{
		ProdutoDAO dao = new ProdutoDAO(context);
		Produto produto = dao.getProduto(produto_id);
		dao.finalize();
		return produto;
	}
}
