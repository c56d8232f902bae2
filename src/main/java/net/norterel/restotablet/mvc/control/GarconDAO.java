/*
 * Keeps Garcon records, made up of ID, NOME and SENHA, in the tb_garcon table of the shared
 * SSRestoTablet.db file. Each instance opens its own writable handle through DatabaseHelper in the
 * constructor; the insert, update, delete and query methods use it, and finalize closes it. The
 * static listar(Context) runs that whole cycle for one read. Rows are mapped back to Garcon
 * objects by cursor position in COLUNAS order.
 */
package net.norterel.restotablet.mvc.control;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.database.DatabaseHelper;
import app.database.DatabaseVersion;

import java.util.ArrayList;

import net.norterel.restotablet.mvc.model.Garcon;

public class GarconDAO implements InterfaceDAO {

	// debug
	private static final String TAG = "garcon";

	// table
	private static final String DATABASE_NAME = "SSRestoTablet.db";
	private static final String DATABASE_TABLE = "tb_garcon";
	private static final String[] COLUNAS = {
		GarconDAO.KEY_ID,
		GarconDAO.KEY_NOME,
		GarconDAO.KEY_SENHA
	};
	private static final int DATABASE_VERSION = DatabaseVersion.getVersion();
	/**
	 * ID is the primary key, and NOME and SENHA are NOT NULL, so inserts that break either rule
	 * are rejected.
	 */
	private static final String[] CREATE_TABLE = {
		"CREATE TABLE " + GarconDAO.DATABASE_TABLE + " (" +
			GarconDAO.KEY_ID + " INTEGER PRIMARY KEY, " +
			GarconDAO.KEY_NOME + " TEXT NOT NULL, " +
			GarconDAO.KEY_SENHA + " TEXT NOT NULL " +
		");"
	};
	private static final String[] DROP_TABLE = {
		"DROP TABLE IF EXISTS " + GarconDAO.DATABASE_TABLE + ";"
	};

	// keys
	private static final String KEY_ID   = "ID";
	private static final String KEY_NOME = "NOME";
	private static final String KEY_SENHA= "SENHA";

	// DatabaseHelper
	private DatabaseHelper helper = null;

	// Database
	private SQLiteDatabase database = null;

	public GarconDAO(Context context){
		this.helper = new DatabaseHelper(context, GarconDAO.DATABASE_NAME, GarconDAO.DATABASE_VERSION, GarconDAO.CREATE_TABLE, GarconDAO.DROP_TABLE);
		this.database = helper.getWritableDatabase();
	}

	public static GarconDAO create(Context context){
		return new GarconDAO(context);
	}

	/**
	 * Nulling the fields after closing makes a second call, including one from the garbage
	 * collector, do nothing.
	 */
	public void finalize(){
		if(this.database != null) this.database.close();
		if(this.helper   != null) this.helper.close();
		this.database = null;
		this.helper   = null;
	}
	
	public void recreate(){
		// Passes the fixed versions 1 and 2 to the helper's upgrade hook, regardless of
		// DATABASE_VERSION.
		this.helper.onUpgrade(this.database, 1, 2);
	}
	
	public void insert(Garcon garcon){
		ContentValues map = new ContentValues();
		map.put(GarconDAO.KEY_ID   , garcon.getId());
		map.put(GarconDAO.KEY_NOME , garcon.getNome());
		map.put(GarconDAO.KEY_SENHA, garcon.getSenha());
		// Stores SENHA exactly as the model returns it. A failed constraint makes insert return -1
		// without throwing, so a duplicate ID is silently not added.
		this.database.insert(GarconDAO.DATABASE_TABLE, null, map);
	}
	
	/**
	 * Runs one insert per item with no transaction; a rejected row does not stop the rest.
	 */
	public void insert(ArrayList<Garcon> garcons){
		for(Garcon garcon:garcons){
			ContentValues map = new ContentValues();
			map.put(GarconDAO.KEY_ID   , garcon.getId());
			map.put(GarconDAO.KEY_NOME , garcon.getNome());
			map.put(GarconDAO.KEY_SENHA, garcon.getSenha());
			this.database.insert(GarconDAO.DATABASE_TABLE, null, map);
		}
	}
	
	public void update(Garcon garcon){
		ContentValues map = new ContentValues();
		map.put(GarconDAO.KEY_ID   , garcon.getId());
		map.put(GarconDAO.KEY_NOME , garcon.getNome());
		map.put(GarconDAO.KEY_SENHA, garcon.getSenha());
		// Affects only the row with this ID and adds nothing when that ID is absent.
		this.database.update(GarconDAO.DATABASE_TABLE, map, GarconDAO.KEY_ID + " = ?", new String[]{ String.valueOf(garcon.getId()) });
	}
	
	public void delete(int id){
		this.database.delete(GarconDAO.DATABASE_TABLE, GarconDAO.KEY_ID + " = ?", new String[]{ String.valueOf(id) });
	}
	
	public void deleteAll(){
		this.database.delete(GarconDAO.DATABASE_TABLE, null, null);
	}

	public ArrayList<Garcon> listar(){
		ArrayList<Garcon> garcons =  new ArrayList<Garcon>();
		// No order is requested, so the list comes back in whatever order SQLite returns.
		Cursor cc = database.query(true, GarconDAO.DATABASE_TABLE, GarconDAO.COLUNAS, null, null, null, null, null, null);
		if(cc.getCount() > 0) {
			cc.moveToFirst();
			do{
				Garcon garcon = new Garcon();
				garcon.setId(cc.getInt(0));
				garcon.setNome((cc.getString(1)));
				garcon.setSenha(cc.getString(2));
				garcons.add(garcon);
			} while (cc.moveToNext());
		}
		cc.close();
		cc.deactivate();
		return garcons;
	}

	public ArrayList<Garcon> listarPorNome(String nome){
		ArrayList<Garcon> garcons = new ArrayList<Garcon>();
		// The argument goes to LIKE as given, so wildcards must come from the caller; unlike
		// CategoriaDAO.listarPorNome, results are not sorted.
		Cursor cc = database.query(true, GarconDAO.DATABASE_TABLE, GarconDAO.COLUNAS, GarconDAO.KEY_NOME + " like ?", new String[]{ nome }, null, null, null, null);
		if(cc.getCount() > 0) {
			cc.moveToFirst();
			do{
				Garcon garcon = new Garcon();
				garcon.setId(cc.getInt(0));
				garcon.setNome(cc.getString(1));
				garcon.setSenha(cc.getString(2));
				garcons.add(garcon);
			}while (cc.moveToNext());
		}
		cc.close();
		cc.deactivate();
		return garcons;
	}

	public Garcon getGarcon(int id){
		Garcon garcon = null;
		// Returns null when no row has this ID.
		Cursor cc = database.query(true, GarconDAO.DATABASE_TABLE, GarconDAO.COLUNAS, GarconDAO.KEY_ID + " = ?" , new String[]{ String.valueOf(id) }, null, null, null, null);
		if(cc.getCount() > 0){
			cc.moveToFirst();
			garcon = new Garcon();
			garcon.setId(cc.getInt(0));
			garcon.setNome(cc.getString(1));
			garcon.setSenha(cc.getString(2));
		}
		cc.close();
		cc.deactivate();
		return garcon;
	}

	/**
	 * Opens a DAO, reads all rows and closes it before returning, so the caller holds no open
	 * handle.
	 */
	public static ArrayList<Garcon> listar(Context context){
		GarconDAO garconDAO = new GarconDAO(context);
		ArrayList<Garcon> garcons = garconDAO.listar();
		garconDAO.finalize();
		return garcons;
	}

}
