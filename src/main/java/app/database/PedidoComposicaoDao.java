/*
 * Stores the parts of an order in tb_pedidocomposicao: one row for each sub-product, tagged by
 * TIPO ('A', 'M' or 'O') and linked to the order by PEDIDOUNIQUEID. For each of the three TIPO
 * values there is a delete method and a find method, and deleteByPedido removes every part of an
 * order at once. The constructor does not run the create statement itself. Instead, clear looks
 * the table up in sqlite_master and hands the work to upgrade when the table is missing. The find
 * methods copy cursor columns by position into PedidoComposicao objects, ordered by SUBPRODUTOID.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import net.norterel.restotablet.mvc.model.PedidoComposicao;

public class PedidoComposicaoDao implements Releasable {
	
    private DatabaseHelper helper;

    private SQLiteDatabase db;
    
    private static final int version = DatabaseVersion.getVersion();

    /**
     * Held by the helper together with createSql; clear reaches both only through upgrade.
     */
    private static final String[] dropSql = {
		"DROP TABLE IF EXISTS tb_pedidocomposicao;"
    };     

    /**
     * Has no IF NOT EXISTS, so it must only run when the table is absent. UNIQUEID is the primary
     * key, so inserting a second row with the same UNIQUEID fails; SQLiteDatabase.insert then
     * returns -1 and does not throw.
     */
    private static final String[] createSql = {
			"CREATE TABLE tb_pedidocomposicao (" +
				"UNIQUEID STRING PRIMARY KEY, " +
				"PEDIDOUNIQUEID STRING NOT NULL, " +
				"PRODUTOID INTEGER NOT NULL, " +
				"SUBPRODUTOID INTEGER NOT NULL, " +
				"TIPO TEXT NOT NULL, " +
				"QUANTIDADES REAL NOT NULL, " +
				"OBSERVACOES TEXT" +
				");"
    };        
    
    /**
     * The find methods read positions 0 to 6 in this order; changing it breaks those reads.
     */
    private static final String[] columns = {
	    	"UNIQUEID", 
	    	"PEDIDOUNIQUEID", 
	    	"PRODUTOID", 
	    	"SUBPRODUTOID", 
	    	"TIPO", 
	    	"QUANTIDADES",
	    	"OBSERVACOES"
	};     
    
    public PedidoComposicaoDao(Context ctx) {
		helper = new DatabaseHelper(ctx, "SSRestoTablet.db", version, createSql, dropSql);
		db = helper.getWritableDatabase();
    }
    

    // empties the table if it exists, otherwise runs the upgrade
    public void clear() {
	    	// Asks sqlite_master whether the table exists, because the constructor does not make
	    	// sure it does.
	    	Cursor cursor = db.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = 'tb_pedidocomposicao'", null);
	    	
	    	boolean tabelaExiste = (cursor != null && cursor.getCount() > 0 ? true : false);
	    		    	
	    	cursor.close();
	    	cursor.deactivate();
	    	
	    	// An existing table is emptied but kept. A missing one goes through the helper's
	    	// onUpgrade, so after clear the caller can count on the table being there.
	    	if(tabelaExiste)
	    		db.delete("tb_pedidocomposicao", null, null);
	    	else
	    		upgrade();
    }	 
    

    public void deleteByPedido(String uniqueId) {
    	 // Exact match on the order ID, unlike the find methods, which use LIKE.
    	 db.delete("tb_pedidocomposicao", "PEDIDOUNIQUEID = ? ",  new String[] {uniqueId});
    }  
    
    public void deleteAdicionais(String uniqueId) {
   	 // Removes only the 'A' rows, so that one list of an order can be written again without
   	 // touching its 'M' and 'O' rows.
   	 db.delete("tb_pedidocomposicao", "PEDIDOUNIQUEID = ? AND TIPO = 'A' ",  new String[] {uniqueId});
   }  
    
    public void deleteMontagens(String uniqueId) {
    	 db.delete("tb_pedidocomposicao", "PEDIDOUNIQUEID = ? AND TIPO = 'M' ",  new String[] {uniqueId});
    }                                                   
    
    public void deleteOpcionais(String uniqueId) {
    	 db.delete("tb_pedidocomposicao", "PEDIDOUNIQUEID = ? AND TIPO = 'O' ",  new String[] {uniqueId});
    }      
    
    /**
     * One insert per item with no enclosing transaction, so each row is written on its own. An
     * empty list writes nothing, and a duplicate UNIQUEID skips only that row.
     */
    public void insertAll(ArrayList<PedidoComposicao> lista) {
    	for(PedidoComposicao pedidoComposicao : lista) {
        	ContentValues v = new ContentValues();

         v.put("UNIQUEID", pedidoComposicao.getUniqueID());
         v.put("PEDIDOUNIQUEID", pedidoComposicao.getPedidoUniqueID());
         v.put("PRODUTOID", pedidoComposicao.getProdutoID());
         v.put("SUBPRODUTOID", pedidoComposicao.getSubProdutoID());
         v.put("TIPO", pedidoComposicao.getTipo());
         v.put("QUANTIDADES", pedidoComposicao.getQuantidade());
         v.put("OBSERVACOES", pedidoComposicao.getObservacoes());
         
         db.insert("tb_pedidocomposicao", null, v);
    	}
    }     
    
	/**
	 * Releases the database and the helper. PedidoDao calls this right after each short-lived use
	 * of this class.
	 */
	@Override
	public void finalize() {
		if(db != null)
			db.close();

		if(helper != null)
			helper.close();
		
		db = null;
		helper = null;
	}	
	
    public java.util.ArrayList<PedidoComposicao> findAdicionais(String pedidoUniqueId) {
    		java.util.ArrayList<PedidoComposicao> lista = new  java.util.ArrayList<PedidoComposicao>();
    		Cursor cursor;
    		// LIKE makes '%' and '_' in the ID act as wildcards and matches ASCII letters without
    		// regard to case. ""+ turns a null ID into the text "null". DISTINCT covers UNIQUEID,
    		// the primary key, so no rows are merged.
    		cursor = db.query (true, "tb_pedidocomposicao", columns, "PEDIDOUNIQUEID LIKE ? AND TIPO = 'A'", new String[] {""+pedidoUniqueId}, null, null, "SUBPRODUTOID", null);
    		// The getCount guard is needed because the do-while reads the first row before
    		// moveToNext is checked.
    		if (cursor.getCount() > 0) {
    			cursor.moveToFirst();
    			do {
    				PedidoComposicao pedidoComposicao = new PedidoComposicao();
        			pedidoComposicao.setUniqueID(cursor.getString(0));
        			pedidoComposicao.setPedidoUniqueID(cursor.getString(1));
        			pedidoComposicao.setProdutoID(cursor.getInt(2));
        			pedidoComposicao.setSubProdutoID(cursor.getInt(3));
        			pedidoComposicao.setTipo(cursor.getString(4));
        			pedidoComposicao.setQuantidade(cursor.getDouble(5));
        			pedidoComposicao.setObservacoes(cursor.getString(6));

        			lista.add(pedidoComposicao);
    			} while (cursor.moveToNext());
    		}
    		cursor.close();
    		cursor.deactivate();
    		
    		return lista;
    }    
    
    public java.util.ArrayList<PedidoComposicao> findMontagens(String pedidoUniqueId) {
    		java.util.ArrayList<PedidoComposicao> lista = new  java.util.ArrayList<PedidoComposicao>();
    		Cursor cursor;
    		// Same matching and ordering as findAdicionais, limited to TIPO 'M'.
    		cursor = db.query (true, "tb_pedidocomposicao", columns, "PEDIDOUNIQUEID LIKE ? AND TIPO = 'M'", new String[] {""+pedidoUniqueId}, null, null, "SUBPRODUTOID", null);
    		if (cursor.getCount() > 0) {
    			cursor.moveToFirst();
    			do {
    				PedidoComposicao pedidoComposicao = new PedidoComposicao();
        			pedidoComposicao.setUniqueID(cursor.getString(0));
        			pedidoComposicao.setPedidoUniqueID(cursor.getString(1));
        			pedidoComposicao.setProdutoID(cursor.getInt(2));
        			pedidoComposicao.setSubProdutoID(cursor.getInt(3));
        			pedidoComposicao.setTipo(cursor.getString(4));
        			pedidoComposicao.setQuantidade(cursor.getDouble(5));
        			pedidoComposicao.setObservacoes(cursor.getString(6));

        			lista.add(pedidoComposicao);
    			} while (cursor.moveToNext());
    		}
    		cursor.close();
    		cursor.deactivate();
    		
    		return lista;
    }
  
    public java.util.ArrayList<PedidoComposicao> findOpcionais(String pedidoUniqueId) {
    		java.util.ArrayList<PedidoComposicao> lista = new  java.util.ArrayList<PedidoComposicao>();
    		Cursor cursor;
    		// Same matching and ordering as findAdicionais, limited to TIPO 'O'.
    		cursor = db.query (true, "tb_pedidocomposicao", columns, "PEDIDOUNIQUEID LIKE ? AND TIPO = 'O'", new String[] {""+pedidoUniqueId}, null, null, "SUBPRODUTOID", null);
    		if (cursor.getCount() > 0) {
    			cursor.moveToFirst();
    			do {
    				PedidoComposicao pedidoComposicao = new PedidoComposicao();
        			pedidoComposicao.setUniqueID(cursor.getString(0));
        			pedidoComposicao.setPedidoUniqueID(cursor.getString(1));
        			pedidoComposicao.setProdutoID(cursor.getInt(2));
        			pedidoComposicao.setSubProdutoID(cursor.getInt(3));
        			pedidoComposicao.setTipo(cursor.getString(4));
        			pedidoComposicao.setQuantidade(cursor.getDouble(5));
        			pedidoComposicao.setObservacoes(cursor.getString(6));

        			lista.add(pedidoComposicao);
    			} while (cursor.moveToNext());
    		}
    		cursor.close();
    		cursor.deactivate();
    		
    		return lista;
    }    
    
    public void upgrade() {
    		// Uses fixed versions 1 and 2. clear calls this to create the table when it is
    		// missing.
    		helper.onUpgrade(db, 1, 2);
    }    

}
