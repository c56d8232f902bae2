/*
 * Opens the shared SQLite file through SQLiteOpenHelper and applies the create and drop statements
 * each DAO passes in. A new database runs the create statements, and an upgrade runs the drops
 * followed by the creates, losing all rows in those tables.
 */
package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHelper extends SQLiteOpenHelper
{	
	// Properties
	
	private String[] createStatements;
	private String[] dropStatements;
	
	// Constructors
	
	public DatabaseHelper(Context context, String name, int version, String[] create, String[] drop) 
	{
		super(context, name, null, version);

		createStatements = create;
		dropStatements = drop;
	}
	
	// Methods

   @Override
   public void onCreate(SQLiteDatabase database)
   {  
       Log.i("produtos", "Criando a tabela de produtos");
       
       for (String s : createStatements)
       {
           Log.i("produtos", s);
           database.execSQL(s);
       }
   }

   @Override
   public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
   {
	   Log.w("produtos", "Atualizando da versão da tabela da " + oldVersion + " para a versão " + newVersion + ". Todos os registros serão apagados.");

       for (String s : dropStatements)
       {
    	   Log.i("produtos", s);
    	   db.execSQL(s);
       }

       // Recreating right after the drops leaves the tables present but empty.
       this.onCreate(db);
   }
}
