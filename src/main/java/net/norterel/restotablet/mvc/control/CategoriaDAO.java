/*
 * Keeps Categoria records in the tb_categoria table of the shared SSRestoTablet.db file. The
 * constructor opens a writable database through DatabaseHelper with this table's create and drop
 * statements. Insert, update, delete and query methods all run against that one handle, and
 * finalize closes it. Reads map cursor columns back into Categoria objects by their position in
 * COLUNAS, and both listing methods sort by NOME.
 */
package net.norterel.restotablet.mvc.control;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.database.DatabaseHelper;
import app.database.DatabaseVersion;

import java.util.ArrayList;

import net.norterel.restotablet.mvc.model.Categoria;

public class CategoriaDAO implements InterfaceDAO {

	// debug
	private static final String TAG = "categoria";

	// table
	private static final String DATABASE_NAME = "SSRestoTablet.db";
	private static final String DATABASE_TABLE = "tb_categoria";
	/**
	 * The order here fixes the cursor indexes 0 to 4 read back in listar, listarPorNome and
	 * getCategoria.
	 */
	private static final String[] COLUNAS = {
		CategoriaDAO.KEY_ID,
		CategoriaDAO.KEY_NOME,
		CategoriaDAO.KEY_APELIDO,
		CategoriaDAO.KEY_COR,
		CategoriaDAO.KEY_PRIORIDADE
	};
	private static final int DATABASE_VERSION = DatabaseVersion.getVersion();
	/**
	 * ID is the primary key, so a second row with the same ID is rejected, and every other column
	 * is NOT NULL.
	 */
	private static final String[] CREATE_TABLE = {
		"CREATE TABLE " + CategoriaDAO.DATABASE_TABLE + " (" +
			CategoriaDAO.KEY_ID + " INTEGER PRIMARY KEY, " +
			CategoriaDAO.KEY_NOME + " TEXT NOT NULL, " +
			CategoriaDAO.KEY_APELIDO + " TEXT NOT NULL, " +
			CategoriaDAO.KEY_COR + " INTEGER NOT NULL, " +
			CategoriaDAO.KEY_PRIORIDADE + " INTEGER NOT NULL " +
		");"
	};
	private static final String[] DROP_TABLE = {
		"DROP TABLE IF EXISTS " + CategoriaDAO.DATABASE_TABLE + ";"
	};

	// keys
	private static final String KEY_ID = "ID";
	private static final String KEY_NOME = "NOME";
	private static final String KEY_APELIDO = "APELIDO";
	private static final String KEY_COR = "COR";
	private static final String KEY_PRIORIDADE = "PRIORIDADE";
	
	// DatabaseHelper
	private DatabaseHelper helper;

	// Database
	private SQLiteDatabase database;

	public CategoriaDAO(Context context){
		helper = new DatabaseHelper(context, CategoriaDAO.DATABASE_NAME, CategoriaDAO.DATABASE_VERSION, CategoriaDAO.CREATE_TABLE, CategoriaDAO.DROP_TABLE);
		database = helper.getWritableDatabase();
	}

	public static CategoriaDAO create(Context context){
		return new CategoriaDAO(context);
	}

	/**
	 * Called directly by owners of the DAO. Nulling the fields makes a repeat call, including one
	 * from the garbage collector, do nothing.
	 */
	public void finalize(){
		if(database != null) database.close();
		if(helper != null)   helper.close();
		database = null;
		helper   = null;
	}

	public void recreate(){
		// Passes the fixed versions 1 and 2 to the helper's upgrade hook, regardless of
		// DATABASE_VERSION.
		helper.onUpgrade(database, 1, 2);
	}

	public void insert(Categoria categoria){
		ContentValues map = new ContentValues();
		map.put(CategoriaDAO.KEY_ID, categoria.getId());
		map.put(CategoriaDAO.KEY_NOME, categoria.getNome());
		map.put(CategoriaDAO.KEY_APELIDO, categoria.getApelido());
		map.put(CategoriaDAO.KEY_COR, categoria.getCor());
		map.put(CategoriaDAO.KEY_PRIORIDADE, categoria.getPrioridade());
		// SQLiteDatabase.insert returns -1 instead of throwing when a constraint fails, so a
		// duplicate ID or a null NOME is dropped without notice here.
		database.insert(CategoriaDAO.DATABASE_TABLE, null, map);
	}

	/**
	 * Runs one insert per item without a transaction; a row that fails a constraint is skipped and
	 * the loop goes on.
	 */
	public void insert(ArrayList<Categoria> categorias){
		for(Categoria categoria:categorias){
			ContentValues map = new ContentValues();
			map.put(CategoriaDAO.KEY_ID, categoria.getId());
			map.put(CategoriaDAO.KEY_NOME, categoria.getNome());
			map.put(CategoriaDAO.KEY_APELIDO, categoria.getApelido());
			map.put(CategoriaDAO.KEY_COR, categoria.getCor());
			map.put(CategoriaDAO.KEY_PRIORIDADE, categoria.getPrioridade());
			database.insert(CategoriaDAO.DATABASE_TABLE, null, map);
		}
	}

	public void update(Categoria categoria){
		ContentValues map = new ContentValues();
		map.put(CategoriaDAO.KEY_ID, categoria.getId());
		map.put(CategoriaDAO.KEY_NOME, categoria.getNome());
		map.put(CategoriaDAO.KEY_APELIDO, categoria.getApelido());
		map.put(CategoriaDAO.KEY_COR, categoria.getCor());
		map.put(CategoriaDAO.KEY_PRIORIDADE, categoria.getPrioridade());
		// Changes only the row with this ID; when no such row exists, nothing is written.
		database.update(CategoriaDAO.DATABASE_TABLE, map, CategoriaDAO.KEY_ID + " = ?", new String[]{ String.valueOf(categoria.getId()) });
	}

	public void delete(int id){
		database.delete(CategoriaDAO.DATABASE_TABLE, CategoriaDAO.KEY_ID + " = ?", new String[]{ String.valueOf(id) });
	}

	public void deleteAll(){
		database.delete(CategoriaDAO.DATABASE_TABLE, null, null);
		database.execSQL("update SQLITE_SEQUENCE set seq = 0 where name ='" + CategoriaDAO.DATABASE_TABLE + "'");
	}

	public ArrayList<Categoria> listar(){
		ArrayList<Categoria> categorias =  new ArrayList<Categoria>();
		// Returns a distinct list of all categories sorted by NOME; an empty table gives an empty
		// list.
		Cursor cc = database.query(true, CategoriaDAO.DATABASE_TABLE, CategoriaDAO.COLUNAS, null, null, null, null, CategoriaDAO.KEY_NOME, null);
		if(cc.getCount() > 0) {
			cc.moveToFirst();
			do{
				Categoria categoria = new Categoria();
				categoria.setId(cc.getInt(0));
				categoria.setNome((cc.getString(1)));
				categoria.setApelido(cc.getString(2));
				categoria.setCor(cc.getInt(3));
				categoria.setPrioridade(cc.getInt(4));
				categorias.add(categoria);
			} while (cc.moveToNext());
		}
		cc.close();
		cc.deactivate();
		return categorias;
	}

	public ArrayList<Categoria> listarPorNome(String nome){
		ArrayList<Categoria> categorias = new ArrayList<Categoria>();
		// nome goes to LIKE unchanged, so the caller supplies any wildcards. For example, "Beb%"
		// matches names starting with Beb, while "Beb" matches only that name, ignoring ASCII
		// case.
		Cursor cc = database.query(true, CategoriaDAO.DATABASE_TABLE, CategoriaDAO.COLUNAS, CategoriaDAO.KEY_NOME + " like ?", new String[]{ nome }, null, null, CategoriaDAO.KEY_NOME, null);
		if(cc.getCount() > 0) {
			cc.moveToFirst();
			do{
				Categoria categoria = new Categoria();
				categoria.setId(cc.getInt(0));
				categoria.setNome(cc.getString(1));
				categoria.setApelido(cc.getString(2));
				categoria.setCor(cc.getInt(3));
				categoria.setPrioridade(cc.getInt(4));
				categorias.add(categoria);
			}while (cc.moveToNext());
		}
		cc.close();
		cc.deactivate();
		return categorias;
	}

	public Categoria getCategoria(int id){
		Categoria categoria = null;
		// Returns null when no category has this ID.
		Cursor cc = database.query(true, CategoriaDAO.DATABASE_TABLE, CategoriaDAO.COLUNAS, CategoriaDAO.KEY_ID + " = ?" , new String[]{ String.valueOf(id) }, null, null, null, null);
		if(cc.getCount() > 0){
			cc.moveToFirst();
			categoria = new Categoria();
			categoria.setId(cc.getInt(0));
			categoria.setNome(cc.getString(1));
			categoria.setApelido(cc.getString(2));
			categoria.setCor(cc.getInt(3));
			categoria.setPrioridade(cc.getInt(4));
		}
		cc.close();
		cc.deactivate();
		return categoria;
	}
	
}
