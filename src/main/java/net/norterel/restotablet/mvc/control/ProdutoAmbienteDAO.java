/*
 * Keeps a local SQLite table of rows that tie a unit and product to an environment id and name,
 * and reads them back as ProdutoAmbiente objects. The constructor hands this table's create and
 * drop statements to a DatabaseHelper and opens one writable connection, which every other method
 * then uses. Writes build ContentValues from the model's getters. Updates and deletes match on the
 * unit, product and environment ids, never on the row ID. Reads run a distinct query over all five
 * columns and copy each cursor row into a model by column position.
 */
package net.norterel.restotablet.mvc.control;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.database.DatabaseHelper;
import app.database.DatabaseVersion;

import java.util.ArrayList;

import net.norterel.restotablet.mvc.model.ProdutoAmbiente;

public class ProdutoAmbienteDAO implements InterfaceDAO {
	
	private static final String DATABASE_NAME = "SSRestoTablet.db";
	public static final String DATABASE_TABLE = "tb_produtoAmbiente";
	/**
	 * Read from DatabaseVersion once, when the class loads, and given to the helper as the schema
	 * version.
	 */
	private static final int DATABASE_VERSION = DatabaseVersion.getVersion();
	private static final String TAG = "produtoAmbiente";
	
	//Nome das Colunas
	private static final String KEY_ID ="ID";
	private static final String KEY_UNIDADEID = "UNIDADEID";
	private static final String KEY_PRODUTOID = "PRODUTOID";
	private static final String KEY_AMBIENTEID = "AMBIENTEID";	
	private static final String KEY_AMBIENTENOME = "AMBIENTENOME";
	
	
	
	/**
	 * The readers fetch columns by position, 0 to 4, so this order must match the setter calls in
	 * every list and get method.
	 */
	private static final String[] COLUNAS 
          = new String[] {KEY_ID, KEY_UNIDADEID, KEY_PRODUTOID, KEY_AMBIENTEID, KEY_AMBIENTENOME};

	private static final String[] DROP_OPCIONAIS_TABLE =	{"DROP TABLE IF EXISTS " + DATABASE_TABLE + ";"};

	/**
	 * Every column except the autoincrement ID is NOT NULL, so a model with a null environment
	 * name cannot be stored.
	 */
	private static final String[] CREATE_OPCIONAIS_TABLE = {
			"CREATE TABLE " + DATABASE_TABLE + 
	        " (" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "  + 
	        KEY_UNIDADEID + " INTEGER NOT NULL, " +
	        KEY_PRODUTOID + " INTEGER NOT NULL, " +
	        KEY_AMBIENTEID + " INTEGER NOT NULL, " +
	        KEY_AMBIENTENOME + " TEXT NOT NULL );"
	};
    
	
	/**
	 * Set in the constructor and shared by every method; finalize sets it to null, so any call
	 * after that fails with a NullPointerException.
	 */
	private SQLiteDatabase database;
	private DatabaseHelper helper;
	
	public static ProdutoAmbienteDAO create(Context ctx){
	  return new ProdutoAmbienteDAO(ctx);
	}
	
	public ProdutoAmbienteDAO(Context ctx) {
		helper = new DatabaseHelper(ctx, DATABASE_NAME,
                            DATABASE_VERSION, CREATE_OPCIONAIS_TABLE, DROP_OPCIONAIS_TABLE);
		        // The connection is opened eagerly, so building the DAO already touches the
		        // database file.
		        database = helper.getWritableDatabase();
	}

    /**
     * The database is closed before the helper that created it, and both fields are then cleared.
     */
    @Override
    public void finalize() {

        if (database != null) {
            database.close();
        }

        if (helper != null) {
            helper.close();
        }

        database  = null;
        helper    = null;
        
    }
	
	//este método deve ser usado com cuidado, pois apaga todos os dados do banco de dados!
	@Override
	public void recreate() {
		// Passes the fixed versions 1 and 2 rather than DATABASE_VERSION, so this always takes the
		// helper's upgrade path.
		helper.onUpgrade(database, 1, 2);
	}
	
	
	/**
	 * ID is left out so SQLite assigns it. The new row id returned by insert is discarded, so the
	 * passed model's id stays as it was.
	 */
	public void insert(ProdutoAmbiente produtoAmbiente) {

		ContentValues values = new ContentValues();
		values.put(KEY_UNIDADEID, produtoAmbiente.getUnidadeId());
		values.put(KEY_PRODUTOID, produtoAmbiente.getProdutoId());
		values.put(KEY_AMBIENTEID, produtoAmbiente.getAmbienteId());
		values.put(KEY_AMBIENTENOME, produtoAmbiente.getAmbienteNome());

		database.insert(DATABASE_TABLE, null, values);

		
	}	
	
	/**
	 * Each element is inserted as a separate statement with no surrounding transaction; an empty
	 * list inserts nothing.
	 */
	public void insert(ArrayList<ProdutoAmbiente> produtosAmbiente){
		for (ProdutoAmbiente produtoAmbiente : produtosAmbiente) {
			
			ContentValues values = new ContentValues();
			values.put(KEY_UNIDADEID, produtoAmbiente.getUnidadeId());
			values.put(KEY_PRODUTOID, produtoAmbiente.getProdutoId());
			values.put(KEY_AMBIENTEID, produtoAmbiente.getAmbienteId());
			values.put(KEY_AMBIENTENOME, produtoAmbiente.getAmbienteNome());
			
			database.insert(DATABASE_TABLE, null, values);
		}
	}
	
	/**
	 * The WHERE clause uses the same three ids that are written back, so in practice only the
	 * environment name changes. Because the table has no unique constraint on these ids, every
	 * duplicate row matching them is updated.
	 */
	public void update(ProdutoAmbiente produtoAmbiente) {

		ContentValues values = new ContentValues();
		values.put(KEY_UNIDADEID, produtoAmbiente.getUnidadeId());
		values.put(KEY_PRODUTOID, produtoAmbiente.getProdutoId());
		values.put(KEY_AMBIENTEID, produtoAmbiente.getAmbienteId());
		values.put(KEY_AMBIENTENOME, produtoAmbiente.getAmbienteNome());

		database.update(DATABASE_TABLE, values, 
				KEY_UNIDADEID + " = ? AND " + KEY_PRODUTOID + " = ? AND " + KEY_AMBIENTEID + " = ? ", 
				new String[]{ String.valueOf(produtoAmbiente.getUnidadeId()), String.valueOf(produtoAmbiente.getProdutoId()), String.valueOf(produtoAmbiente.getAmbienteId()) });
		
	}
	
	/**
	 * Matches on unit, product and environment ids; the model's ID is ignored, so all duplicates
	 * of that triple are removed.
	 */
	public void delete(ProdutoAmbiente produtoAmbiente) {
		
		database.delete(DATABASE_TABLE, 
				KEY_UNIDADEID + " = ? AND " + KEY_PRODUTOID + " = ? AND " + KEY_AMBIENTEID + " = ? ", 
				new String[]{ String.valueOf(produtoAmbiente.getUnidadeId()), String.valueOf(produtoAmbiente.getProdutoId()), String.valueOf(produtoAmbiente.getAmbienteId()) });
	}
	
	/**
	 * Ignores the environment id and removes every environment row for this unit and product.
	 */
	public void deletePorProduto(ProdutoAmbiente produtoAmbiente) {
		
		database.delete(DATABASE_TABLE, 
				KEY_UNIDADEID + " = ? AND " + KEY_PRODUTOID + " = ? ", 
				new String[]{ String.valueOf(produtoAmbiente.getUnidadeId()), String.valueOf(produtoAmbiente.getProdutoId()) });
	 }

	/**
	 * A null WHERE clause deletes every row but keeps the table.
	 */
	public void deleteAll() {
		database.delete(DATABASE_TABLE, null, null);
	}

	
	public ArrayList<ProdutoAmbiente> listar() {
		
		ArrayList<ProdutoAmbiente> list = new ArrayList<ProdutoAmbiente>();

		// The distinct flag never merges rows here, because the selected ID is a unique primary
		// key. Rows are sorted by unit, then product, then environment name.
		Cursor cursor = database.query(true, 	
				DATABASE_TABLE,
				COLUNAS, 
				null, 
				null,
				null, 
				null,
				KEY_UNIDADEID + ", " + KEY_PRODUTOID + ", " + KEY_AMBIENTENOME, 
				null);
		
		// The count check keeps the do-while from reading an empty cursor; moveToFirst positions
		// the first row, and moveToNext returning false ends the loop.
		if (cursor.getCount() > 0){
			cursor.moveToFirst();
			do 
			{
				ProdutoAmbiente novoProdutoAmbiente = new ProdutoAmbiente();
				
				novoProdutoAmbiente.setId(cursor.getInt(0));
				novoProdutoAmbiente.setUnidadeId(cursor.getInt(1));
				novoProdutoAmbiente.setProdutoId(cursor.getInt(2));
				novoProdutoAmbiente.setAmbienteId(cursor.getInt(3));
				novoProdutoAmbiente.setAmbienteNome(cursor.getString(4));

				list.add(novoProdutoAmbiente);
				
			} while (cursor.moveToNext());

		}
		
		cursor.close();			
		cursor.deactivate();	
		
		return list;
	}
	
	/**
	 * Returns one product's environments within a unit, sorted by environment name; an empty list
	 * when none match.
	 */
	public ArrayList<ProdutoAmbiente> listarPorProduto(ProdutoAmbiente produtoAmbiente) {
		
		ArrayList<ProdutoAmbiente> list = new ArrayList<ProdutoAmbiente>();

		Cursor cursor = database.query(true, 	
				DATABASE_TABLE,
				COLUNAS, 
				KEY_UNIDADEID + " = ? AND " + KEY_PRODUTOID + " = ? ",
				new String[]{ 	String.valueOf(produtoAmbiente.getUnidadeId()),  
								String.valueOf(produtoAmbiente.getProdutoId()) }, 
				null,
				null,
				KEY_AMBIENTENOME,
				null);
		
		if (cursor.getCount() > 0){
			cursor.moveToFirst();
			do 
			{
				ProdutoAmbiente novoProdutoAmbiente = new ProdutoAmbiente();
				
				novoProdutoAmbiente.setId(cursor.getInt(0));
				novoProdutoAmbiente.setUnidadeId(cursor.getInt(1));
				novoProdutoAmbiente.setProdutoId(cursor.getInt(2));
				novoProdutoAmbiente.setAmbienteId(cursor.getInt(3));
				novoProdutoAmbiente.setAmbienteNome(cursor.getString(4));

				list.add(novoProdutoAmbiente);
				
			} while (cursor.moveToNext());

		}
		
		cursor.close();			
		cursor.deactivate();	
		
		return list;
	}
	
	/**
	 * Filters on unit only, so the product and environment fields of the argument are ignored.
	 */
	public ArrayList<ProdutoAmbiente> listarPorUnidade(ProdutoAmbiente produtoAmbiente) {
		
		ArrayList<ProdutoAmbiente> list = new ArrayList<ProdutoAmbiente>();

		Cursor cursor = database.query(true, 	
				DATABASE_TABLE,
				COLUNAS, 
				KEY_UNIDADEID + " = ? ",
				new String[]{ 	String.valueOf(produtoAmbiente.getUnidadeId()) }, 
				null,
				null,
				KEY_UNIDADEID + ", " + KEY_PRODUTOID + ", " + KEY_AMBIENTENOME,
				null);
		
		if (cursor.getCount() > 0){
			cursor.moveToFirst();
			do 
			{
				ProdutoAmbiente novoProdutoAmbiente = new ProdutoAmbiente();
				
				novoProdutoAmbiente.setId(cursor.getInt(0));
				novoProdutoAmbiente.setUnidadeId(cursor.getInt(1));
				novoProdutoAmbiente.setProdutoId(cursor.getInt(2));
				novoProdutoAmbiente.setAmbienteId(cursor.getInt(3));
				novoProdutoAmbiente.setAmbienteNome(cursor.getString(4));

				list.add(novoProdutoAmbiente);
				
			} while (cursor.moveToNext());

		}
		
		cursor.close();			
		cursor.deactivate();	
		
		return list;
	}
	
	/**
	 * Fills and returns the same object that was passed in. With no match it comes back unchanged,
	 * not null. If duplicates exist, no order is given, so which row is copied is unspecified. For
	 * example, unit 1, product 10 and environment 3 stored twice yields whichever row the cursor
	 * returns first.
	 */
	public ProdutoAmbiente getProdutoAmbiente(ProdutoAmbiente produtoAmbiente) {

		Cursor cursor = database.query(true, 	
				DATABASE_TABLE,
				COLUNAS, 
				KEY_UNIDADEID + " = ? AND " + KEY_PRODUTOID + " = ? AND " + KEY_AMBIENTEID + " = ? ",
				new String[]{ String.valueOf(produtoAmbiente.getUnidadeId()), String.valueOf(produtoAmbiente.getProdutoId()), String.valueOf(produtoAmbiente.getAmbienteId())  }, 
				null,
				null,
				null,
				null);
		
		
		if (cursor.getCount() > 0){
			
			
			cursor.moveToFirst();
						
			produtoAmbiente.setId(cursor.getInt(0));
			produtoAmbiente.setUnidadeId(cursor.getInt(1));
			produtoAmbiente.setProdutoId(cursor.getInt(2));
			produtoAmbiente.setAmbienteId(cursor.getInt(3));
			produtoAmbiente.setAmbienteNome(cursor.getString(4));

		}
		
		cursor.close();			
		cursor.deactivate();	
		
		return produtoAmbiente;
		
	}
	
	/**
	 * Unlike getProdutoAmbiente, this builds a new object and returns null when no row has the
	 * given ID.
	 */
	public ProdutoAmbiente getProdutoAmbientePorId(int produtoAmbienteId) {

		ProdutoAmbiente novoProdutoAmbiente = null;

		Cursor cursor = database.query(true, 	
				DATABASE_TABLE,
				COLUNAS, 
				KEY_ID + " = ? ",
				new String[]{ String.valueOf(produtoAmbienteId) }, 
				null,
				null,
				null,
				null);
		
		
		if (cursor.getCount() > 0){
			
			novoProdutoAmbiente = new ProdutoAmbiente();

			cursor.moveToFirst();
						
			novoProdutoAmbiente.setId(cursor.getInt(0));
			novoProdutoAmbiente.setUnidadeId(cursor.getInt(1));
			novoProdutoAmbiente.setProdutoId(cursor.getInt(2));
			novoProdutoAmbiente.setAmbienteId(cursor.getInt(3));
			novoProdutoAmbiente.setAmbienteNome(cursor.getString(4));

		}
		
		cursor.close();			
		cursor.deactivate();	
		
		return novoProdutoAmbiente;
		
	}
	
	/**
	 * True when at least one row exists for the unit and product, whatever its environment. For
	 * example, a product with rows for environments 2 and 5 gives true, whatever environment id
	 * the argument carries.
	 */
	public boolean produtoTemAmbiente(ProdutoAmbiente produtoAmbiente) {

		boolean controle;
		
		Cursor cursor = database.query(true, 	
				DATABASE_TABLE,
				COLUNAS, 
				KEY_UNIDADEID + " = ? AND " + KEY_PRODUTOID + " = ? ",
				new String[]{ 	String.valueOf(produtoAmbiente.getUnidadeId()), 
								String.valueOf(produtoAmbiente.getProdutoId()) }, 
				null,
				null,
				null,
				null);
		
		
		// Only the row count is used; the fetched column values are never read.
		if (cursor.getCount() > 0){
			controle = true;
		}
		else {
			controle = false;
		}
		
		cursor.close();			
		cursor.deactivate();	
		
		return controle;
		
	}

	
}
