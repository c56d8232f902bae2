/*
 * Stores and reads product composition rows in tb_produtocomposicao. The table lives in the shared
 * SSRestoTablet.db file, and each row links a product to a sub-product under a category, with a
 * price, a fractional flag, a part count and a one-letter type. The constructor opens a writable
 * database through DatabaseHelper. Every finder runs a DISTINCT query filtered by product id and
 * type 'A', 'O' or 'M' and copies each cursor row into a model object by column index. upgrade()
 * wipes and recreates the table, and finalize() closes the connection, after which the object
 * cannot be used.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import net.norterel.restotablet.mvc.model.CategoriaComposicao;
import net.norterel.restotablet.mvc.model.ProdutoComposicao;

public class CompositionDao implements Releasable
{
	// Constants
	
	private static final int version = DatabaseVersion.getVersion();
	
	/**
	 * Run by DatabaseHelper.onUpgrade before the create statements, so an upgrade deletes every
	 * composition row.
	 */
	private static final String[] dropSql = 
		 {
			 "DROP TABLE IF EXISTS tb_produtocomposicao;"
		 };
	
	/**
	 * Executed by DatabaseHelper.onCreate, which SQLiteOpenHelper calls when the database file is
	 * first created, and again after the drops in onUpgrade. PARTES is the only nullable column.
	 */
	private static final String[] createSql = 
	{
		"CREATE TABLE tb_produtocomposicao (" 
		+ "ID INTEGER PRIMARY KEY, " 
		+ "CATEGORIAID INTEGER NOT NULL, " 
		+ "CATEGORIANOME TEXT NOT NULL, "
		+ "PRODUTOID INTEGER NOT NULL, "
		+ "PRODUTONOME TEXT NOT NULL, "
		+ "SUBPRODUTOID INTEGER NOT NULL, "
		+ "SUBPRODUTONOME TEXT NOT NULL, "
		+ "PRECO REAL NOT NULL, "
		+ "FRACIONAVEL BOOL NOT NULL, " 
		+ "PARTES INTEGER NULL, "
		+ "TIPO TEXT NOT NULL );"
	};
	
	// Columns
	
	private static final String[] columns = 
		 { 
			 "ID"
			 ,"CATEGORIAID"
			 ,"CATEGORIANOME"
			 ,"PRODUTOID"
			 ,"PRODUTONOME"
			 ,"SUBPRODUTOID"
			 ,"SUBPRODUTONOME"
			 ,"PRECO"
			 ,"FRACIONAVEL"
			 ,"PARTES"
			 ,"TIPO"
		 };
	
	/**
	 * Projection for the category finders, and its order fixes the cursor indexes 0 to 3 read
	 * there. Because ID is left out, DISTINCT folds sub-product rows that share category id, name,
	 * part count and type into a single category.
	 */
	private static final String[] categoryColumns = 
		 { 
			 "CATEGORIAID"
			 ,"CATEGORIANOME"
			 ,"PARTES"
			 ,"TIPO"
		 };
	
	// Properties
	
	private DatabaseHelper dbHelper;
    /**
     * Writable connection opened once in the constructor and shared by every query and insert. It
     * is null after finalize().
     */
    private SQLiteDatabase database;
    
    // Constructors
    
    public CompositionDao(Context context)
    {
    	// The DAOs shown all pass this same file name with their own statements, so they share one
    	// database file while each helper creates and drops only its own table.
    	dbHelper = new DatabaseHelper(context, "SSRestoTablet.db", version, createSql, dropSql);
        database = dbHelper.getWritableDatabase();
    }
	
	// Methods
	
	public ArrayList<CategoriaComposicao> findCategoriesTypeA(long idProduto)
	{
		ArrayList<CategoriaComposicao> composicoes = new ArrayList<CategoriaComposicao>();

		// Example: two type-A rows for product 7 under category 3 with the same name and PARTES 2
		// yield one entry. If one of them had PARTES 1, two entries would come back. There is no
		// ORDER BY, so the order is whatever SQLite returns.
		Cursor cursor = database.query(true, "tb_produtocomposicao", categoryColumns, "PRODUTOID = ? AND TIPO = 'A'", 

        new String[] { String.valueOf(idProduto) }, null, null, null, null);

		// The count check guards the do-while, which reads the current row before calling
		// moveToNext and so needs at least one row. With no rows, an empty list is returned.
		if (cursor.getCount() > 0)
       {
           cursor.moveToFirst();

           do
           {
              CategoriaComposicao pr = new CategoriaComposicao();

              pr.setCategoriaId(cursor.getInt(0));
              pr.setCategoriaNome(cursor.getString(1));
              pr.setPartes(cursor.getInt(2));
              pr.setTipo(cursor.getString(3));

              composicoes.add(pr);
           } while (cursor.moveToNext());
       }

       cursor.close();
       cursor.deactivate();

       return composicoes;
	}
	
	public ArrayList<CategoriaComposicao> findCategoriesTypeO(long idProduto)
	{
		ArrayList<CategoriaComposicao> composicoes = new ArrayList<CategoriaComposicao>();

		// Same projection and mapping as findCategoriesTypeA, differing only in the TIPO = 'O'
		// filter.
		Cursor cursor = database.query(true, "tb_produtocomposicao", categoryColumns, "PRODUTOID = ? AND TIPO = 'O'", 
        new String[] { String.valueOf(idProduto) }, null, null, null, null);

		if (cursor.getCount() > 0)
        {
            cursor.moveToFirst();

            do
            {
               CategoriaComposicao pr = new CategoriaComposicao();

               pr.setCategoriaId(cursor.getInt(0));
               pr.setCategoriaNome(cursor.getString(1));
               pr.setPartes(cursor.getInt(2));
               pr.setTipo(cursor.getString(3));

               composicoes.add(pr);
            } while (cursor.moveToNext());
        }

        cursor.close();
        cursor.deactivate();

        return composicoes;
	}
	
	public void insert(ProdutoComposicao composicao)
	{
		ContentValues newProdutoComposicao = new ContentValues();
		
		newProdutoComposicao.put("ID", composicao.getId());
		newProdutoComposicao.put("CATEGORIAID", composicao.getCategoriaId());
		newProdutoComposicao.put("CATEGORIANOME", composicao.getCategoriaNome());
		newProdutoComposicao.put("PRODUTOID", composicao.getProdutoId());
		newProdutoComposicao.put("PRODUTONOME", composicao.getProdutoNome());
		newProdutoComposicao.put("SUBPRODUTOID", composicao.getSubProdutoId());
		newProdutoComposicao.put("SUBPRODUTONOME", composicao.getSubProdutoNome());
		newProdutoComposicao.put("PRECO", composicao.getPreco());
		// The boolean is stored as 1 or 0, and the product finders turn it back with getInt(8) !=
		// 0.
		newProdutoComposicao.put("FRACIONAVEL", composicao.isFracionavel());
		newProdutoComposicao.put("PARTES", composicao.getPartes());
		newProdutoComposicao.put("TIPO", composicao.getTipo());
		// The caller's ID becomes the primary key. A duplicate makes SQLiteDatabase.insert return
		// -1 instead of throwing, so nothing is stored and this method returns normally.
		database.insert("tb_produtocomposicao", null, newProdutoComposicao);
	}
	
	public ArrayList<ProdutoComposicao> findProductsTypeA(long idProduto)
	{
		ArrayList<ProdutoComposicao> produtos = new ArrayList<ProdutoComposicao>();

		// Sorting by CATEGORIANOME keeps rows with the same category name next to each other,
		// which the header marking below relies on. DISTINCT removes nothing here because the
		// primary key ID is selected.
		Cursor cursor = database.query(true, "tb_produtocomposicao", columns, "PRODUTOID = ? AND TIPO = 'A'", 
		new String[] { String.valueOf(idProduto) }, null, null, 
		"CATEGORIANOME,SUBPRODUTONOME", null);
		
		if (cursor.getCount() > 0)
		{
           cursor.moveToFirst(); 
           
           String categorySTR = "";

           do
           {
              ProdutoComposicao pr = new ProdutoComposicao();

              pr.setId(cursor.getInt(0));
              pr.setCategoriaId(cursor.getInt(1));
              pr.setCategoriaNome(cursor.getString(2));
              pr.setProdutoId(cursor.getInt(3));
              pr.setProdutoNome(cursor.getString(4));
              pr.setSubProdutoId(cursor.getInt(5));
              pr.setSubProdutoNome(cursor.getString(6));
              pr.setPreco(cursor.getDouble(7));
              pr.setFracionavel(cursor.getInt(8) != 0);
              pr.setPartes(cursor.getInt(9));
              pr.setTipo(cursor.getString(10));
              
              // The first item of each category is marked as its header
              if (pr.getCategoriaNome().toString().compareTo(categorySTR) != 0)
              {
            	  // Example: category names Sauces, Sauces, Toppings are tagged HEADER, empty,
            	  // HEADER. The comparison is by name, so two category ids that share a name get a
            	  // single header.
            	  categorySTR = "" + pr.getCategoriaNome().toString();
            	  
            	  pr.getTag().setName("HEADER");
              }
              else
            	  pr.getTag().setName("");

              produtos.add(pr);
           } while (cursor.moveToNext());
		}

		cursor.close();
		cursor.deactivate();
		
		return produtos;
	}
	
	public ArrayList<ProdutoComposicao> findProductsTypeM(long idProduto)
	{
		ArrayList<ProdutoComposicao> produtos = new ArrayList<ProdutoComposicao>();

		// Sorted by sub-product name only, with no category grouping, and unlike the A and O
		// finders the tag name is never set here.
		Cursor cursor = database.query(true, "tb_produtocomposicao", columns, "PRODUTOID = ? AND TIPO = 'M'", 
		new String[] { String.valueOf(idProduto) }, null, null, "SUBPRODUTONOME", null);
		
		if (cursor.getCount() > 0)
		{
           cursor.moveToFirst(); 

           do
           {
              ProdutoComposicao pr = new ProdutoComposicao();

              pr.setId(cursor.getInt(0));
              pr.setCategoriaId(cursor.getInt(1));
              pr.setCategoriaNome(cursor.getString(2));
              pr.setProdutoId(cursor.getInt(3));
              pr.setProdutoNome(cursor.getString(4));
              pr.setSubProdutoId(cursor.getInt(5));
              pr.setSubProdutoNome(cursor.getString(6));
              pr.setPreco(cursor.getDouble(7));
              pr.setFracionavel(cursor.getInt(8) != 0);
              pr.setPartes(cursor.getInt(9));
              pr.setTipo(cursor.getString(10));

              produtos.add(pr);
           } while (cursor.moveToNext());
		}

		cursor.close();
		cursor.deactivate();
		
		return produtos;
	}
	
	public ArrayList<ProdutoComposicao> findProductsTypeO(long idProduto)
	{
		ArrayList<ProdutoComposicao> produtos = new ArrayList<ProdutoComposicao>();

		// Same as findProductsTypeA, including the header marking, except for the TIPO = 'O'
		// filter.
		Cursor cursor = database.query(true, "tb_produtocomposicao", columns, "PRODUTOID = ? AND TIPO = 'O'", 
		new String[] { String.valueOf(idProduto) }, null, null, 
		"CATEGORIANOME,SUBPRODUTONOME", null);
		
		if (cursor.getCount() > 0)
		{
           cursor.moveToFirst(); 
           
           String categorySTR = "";

           do
           {
              ProdutoComposicao pr = new ProdutoComposicao();

              pr.setId(cursor.getInt(0));
              pr.setCategoriaId(cursor.getInt(1));
              pr.setCategoriaNome(cursor.getString(2));
              pr.setProdutoId(cursor.getInt(3));
              pr.setProdutoNome(cursor.getString(4));
              pr.setSubProdutoId(cursor.getInt(5));
              pr.setSubProdutoNome(cursor.getString(6));
              pr.setPreco(cursor.getDouble(7));
              pr.setFracionavel(cursor.getInt(8) != 0);
              pr.setPartes(cursor.getInt(9));
              pr.setTipo(cursor.getString(10));
              
              // The first item of each category is marked as its header
              if (pr.getCategoriaNome().toString().compareTo(categorySTR) != 0)
              {
            	  categorySTR = "" + pr.getCategoriaNome().toString();
            	  
            	  pr.getTag().setName("HEADER");
              }
              else
            	  pr.getTag().setName("");

              produtos.add(pr);
           } while (cursor.moveToNext());
		}

		cursor.close();
		cursor.deactivate();
		
		return produtos;
	}
	
	@Override
	public void finalize()
	{
		  // Closes the connection before its helper and nulls both fields, so any later finder,
		  // insert or upgrade call fails on the null database. A second call does nothing.
		  if (database != null)
	          database.close();

	      if (dbHelper != null) 
	          dbHelper.close();

	      database = null;
	      dbHelper = null;
	}
	
	public void upgrade()
	{
		// Drops and recreates tb_produtocomposicao on the open connection, deleting all its rows.
		// The 1 and 2 appear only in the log message of onUpgrade.
		dbHelper.onUpgrade(database, 1, 2);
	}
}
