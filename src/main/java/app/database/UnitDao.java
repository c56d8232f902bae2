/*
 * Stores units in the tb_unidade table of the shared database file and lists them sorted by name,
 * using the same open, upgrade and close lifecycle as the other DAOs.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import net.norterel.restotablet.mvc.model.Unidade;

public class UnitDao implements Releasable
{
	// Constants
	
	private static final int version = DatabaseVersion.getVersion();
	
	private static final String[] dropSql = 
		 {
			 "DROP TABLE IF EXISTS tb_unidade;"
		 };
	
	/**
	 * ID has no key or unique constraint, so inserting the same unit twice stores two rows.
	 */
	private static final String[] createSql = 
	{
		"CREATE TABLE tb_unidade (ID INT NOT NULL, NOME TEXT NOT NULL );"
	};
	
	
	// Columns
	
	private static final String[] columns = 
		 { 
		 	"ID"
		    ,"NOME"
		 };
	
	// Properties
	
	private DatabaseHelper dbHelper;
    private SQLiteDatabase database;
	
    // Constructors
    
	public UnitDao(Context context)
	{
		dbHelper = new DatabaseHelper(context, "SSRestoTablet.db", version, createSql, dropSql);
        database = dbHelper.getWritableDatabase();
	}
	
	// Methods
	
	public void insert(Unidade u)
	{
		ContentValues newUnidade = new ContentValues();
		
		newUnidade.put("ID", u.getId());
		newUnidade.put("NOME", u.getNome());
		database.insert("tb_unidade", null, newUnidade);
	}
	
	public ArrayList<Unidade> findAllUnits()
	{
		ArrayList<Unidade> unidades = new ArrayList<Unidade>();

		// DISTINCT over ID and NOME folds such exact duplicates into one entry, and rows come back
		// ordered by NOME. An empty table yields an empty list.
		Cursor cursor = database.query(true, "tb_unidade", columns, null, null, null, null, "NOME", null);

		if (cursor.getCount() > 0)
      	{
          cursor.moveToFirst();

          do
          {
             Unidade pr = new Unidade();

             pr.setId(cursor.getInt(0));
             pr.setNome(cursor.getString(1));

             unidades.add(pr);
          } while (cursor.moveToNext());
      	}

		cursor.close();
		cursor.deactivate();

		return unidades;
	}
	
	public void upgrade()
	{
		// Drops and recreates tb_unidade, deleting all units.
		dbHelper.onUpgrade(database, 1, 2);
	}
	
	@Override
	public void finalize()
	{
		  // Leaves the object unusable for queries and inserts. A repeat call does nothing.
		  if (database != null)
	          database.close();

	      if (dbHelper != null) 
	          dbHelper.close();

	      database = null;
	      dbHelper = null;
	}
}
