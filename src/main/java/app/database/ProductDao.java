/*
 * Reads and writes product rows in the tb_produto table of the shared SSRestoTablet.db file. The
 * constructor stores the context and opens a writable database through DatabaseHelper. Lookups by
 * id, a name pattern search and a refresh of an existing Produto each run a DISTINCT query and
 * copy the six columns into Produto objects by cursor index. The id lookups differ in which
 * Produto methods they call after filling the fields. upgrade() drops and recreates the table, and
 * finalize() closes the connection, after which no other method can run.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import net.norterel.restotablet.mvc.model.Produto;

public class ProductDao implements Releasable
{
	// Constants
	
	private static final int version = DatabaseVersion.getVersion();
	
	private static final String[] dropSql = 
		 {
				 "DROP TABLE IF EXISTS tb_produto;"
		 };
	
	private static final String[] createSql = 
	{
		"CREATE TABLE tb_produto (" 
		+ "ID INTEGER PRIMARY KEY, " 
		+ "NOME TEXT NOT NULL, " 
		+ "PRECO REAL NOT NULL, "
		+ "FRACIONAVEL BOOL NOT NULL, " 
		+ "COMISSIONADO BOOL NOT NULL, " 
		+ "CATEGORIA INT NOT NULL " 
		+ ");"
	};
	
	
	// Columns
	private static final String[] columns = 
		 { 
			 "ID"
			 ,"NOME"
			 ,"PRECO"
			 ,"FRACIONAVEL"
			 ,"COMISSIONADO"
			 ,"CATEGORIA"
		 };
	
	
	// Properties
	
	private DatabaseHelper dbHelper;
	private SQLiteDatabase database;
	public Context context;
	
    // Constructors
    
    public ProductDao(Context pContext)
    {
    	setContext(pContext);
		dbHelper = new DatabaseHelper(pContext, "SSRestoTablet.db", version, createSql, dropSql);
        database = dbHelper.getWritableDatabase();
	}
	
	// Methods
    public Produto findProductById(long idProduto)
    {
    	Produto pr = null;	

    	// Returns null when no row has this id. ID is the primary key, so at most one row matches.
    	Cursor cursor = database.query(true, "tb_produto", columns, "ID = ?", 
    	new String[] { String.valueOf(idProduto) }, null, null, null, null);

    	if (cursor.getCount() > 0)
    	{
    		pr = new Produto();

    		cursor.moveToFirst();

    		pr.setIdAndMaybeSave(cursor.getInt(0), false);
    		pr.setNome(cursor.getString(1));
    		// PRECO is read as text and parsed, so a stored 12.5 comes back as the string 12.5 and
    		// then the double 12.5.
    		pr.setPreco(Double.valueOf(cursor.getString(2)).doubleValue());
    		// Only a stored 1 counts as true, and insert writes booleans as 1 or 0.
    		pr.setFracionavel(cursor.getInt(3) == 1);
    		pr.setComissionado(cursor.getInt(4) == 1);
    		pr.setCategoria(cursor.getInt(5));
    		
    		pr.hasListaMontagem();
    	}

    	cursor.close();
    	cursor.deactivate();
    	
    	return pr;
    }
    
	public Produto refreshProduct(Produto p)
    {
    	// Fills the given object in place and returns the same instance, or a new Produto when p
    	// is null. When no row matches, the object comes back with its fields untouched.
    	Produto pr = (p == null ? new Produto() : p);	
    	
    	Cursor cursor = database.query(true, "tb_produto", columns, "ID = ?", 
    	new String[] { String.valueOf(pr.getId()) }, null, null, null, null);
    	
    	if (cursor.getCount() > 0)
    	{
    		cursor.moveToFirst();

    		pr.setIdAndMaybeSave(cursor.getInt(0), false);
    		pr.setNome(cursor.getString(1));
    		pr.setPreco(Double.valueOf(cursor.getString(2)).doubleValue());
    		pr.setFracionavel(cursor.getInt(3) == 1);
    		pr.setComissionado(cursor.getInt(4) == 1);
    		pr.setCategoria(cursor.getInt(5));
    		
    		// This is the only lookup that calls all three has-list methods after filling the
    		// fields.
    		pr.hasListaMontagem();
    		
    		pr.hasListaOpcional();
        	pr.hasListaAdicional();
    	}

    	cursor.close();
    	cursor.deactivate();
    	
    	return pr;
    }
    
	/**
	 * Same query as findProductById for an int id, but it fills only the stored fields and calls
	 * none of the has-list methods.
	 */
	public Produto findProductByIdInt(int idProduto)
    {
    	Produto pr = null;	

    	Cursor cursor = database.query(true, "tb_produto", columns, "ID = ?", 
    	new String[] { String.valueOf(idProduto) }, null, null, null, null);

    	if (cursor.getCount() > 0)
    	{
    		pr = new Produto();

    		cursor.moveToFirst();

    		pr.setIdAndMaybeSave(cursor.getInt(0), false);
    		pr.setNome(cursor.getString(1));
    		pr.setPreco(Double.valueOf(cursor.getString(2)).doubleValue());
    		pr.setFracionavel(cursor.getInt(3) == 1);
    		pr.setComissionado(cursor.getInt(4) == 1);
    		pr.setCategoria(cursor.getInt(5));
    	}

    	cursor.close();
    	cursor.deactivate();
    	
    	return pr;
    }   

	public void insert(Produto produto)
	{
		ContentValues newProduto = new ContentValues();
		
		// The caller's ID is the primary key. A duplicate makes SQLiteDatabase.insert return -1
		// without throwing, and nothing is stored.
		newProduto.put("ID", produto.getId());
		newProduto.put("NOME", produto.getNome());
		newProduto.put("PRECO", produto.getPreco());
		newProduto.put("FRACIONAVEL", produto.isFracionavel());
		newProduto.put("COMISSIONADO", produto.isComissionado());
		newProduto.put("CATEGORIA", produto.getCategoria());
		
		database.insert("tb_produto", null, newProduto);
	}
	
	public ArrayList<Produto> findProductsByName(String name)
	{
		ArrayList<Produto> produtos = new ArrayList<Produto>();

		// The name goes straight to LIKE, so the caller supplies any % or _ wildcards. Without
		// them only whole names match, ignoring case for ASCII letters. Example: 'pizza%' matches
		// 'Pizza grande'. Results come in no set order.
		Cursor cursor = database.query(true, "tb_produto", columns, "NOME like ?", 
		new String[] { name }, null, null, null, null);

		if (cursor.getCount() > 0)
       {
           cursor.moveToFirst();

           do
           {
              Produto pr = new Produto();

              pr.setIdAndMaybeSave(cursor.getInt(0), false);
              pr.setNome(cursor.getString(1));
              pr.setPreco(Double.valueOf(cursor.getString(2)).doubleValue());
              pr.setFracionavel(cursor.getInt(3) == 1);
              pr.setComissionado(cursor.getInt(4) == 1);
              pr.setCategoria(cursor.getInt(5));

              produtos.add(pr);
           } while (cursor.moveToNext());
       }

       cursor.close();
       cursor.deactivate();

       return produtos;
	}
	
	public void upgrade()
	{
		// Deletes every product row and recreates the empty table.
		dbHelper.onUpgrade(database, 1, 2);
	}
	
	//Setters
	
	public void setContext(Context pContext)
	{
		context = pContext;
	}
	
	@Override
	public void finalize()
	{
		  // After this the null database makes every other method fail. A second call does
		  // nothing.
		  if (database != null)
	          database.close();

	      if (dbHelper != null) 
	          dbHelper.close();

	      database = null;
	      dbHelper = null;
	}
}
