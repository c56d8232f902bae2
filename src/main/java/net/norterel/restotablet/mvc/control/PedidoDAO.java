/*
 * Persists Pedido objects in the SQLite table tb_pedido and rebuilds them from it. Each instance
 * opens its own helper and writable connection in the constructor and holds them until finalize,
 * which callers invoke explicitly to close both. Writes copy Pedido fields into ContentValues and
 * then ask the Pedido to save its three sub-lists. Reads map cursor columns back by their position
 * in COLUNAS, fetch the product through a short-lived ProdutoDAO and ask the Pedido to load its
 * sub-lists. Rows are addressed by UNIQUEID, the autoincrement ID only orders results, and expiry
 * is decided per row by Pedido.isTimedOut against the stored DATAHORA.
 */
package net.norterel.restotablet.mvc.control;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.database.DatabaseHelper;
import app.database.DatabaseVersion;

import java.util.ArrayList;

import app.ui.TabletApplication;
import net.norterel.restotablet.mvc.model.Pedido;
import net.norterel.restotablet.mvc.model.Produto;

import org.joda.time.DateTime;

public class PedidoDAO implements InterfaceDAO {
	
	// Database fields
	private SQLiteDatabase 				database;
	/**
	 * Set to null by finalize, so any call made after finalize on the same instance fails on this
	 * field or on database.
	 */
	private DatabaseHelper 		dbHelper;
	private static final String 		DATABASE_NAME 		= "SSRestoTablet.db";
	/**
	 * Passed to the helper together with CREATE_TABLE and DROP_TABLE, so the helper decides from
	 * this number whether the schema must be rebuilt.
	 */
	private static final int 			DATABASE_VERSION 	= DatabaseVersion.getVersion();
	
	/**
	 * Public so that other code can refer to the table by name; the join in listarPorNomeDeProduto
	 * spells the same name out literally and must be kept in step with it.
	 */
	public static final String	DATABASE_TABLE		= "tb_pedido";
	private static final String KEY_UNIQUEID 		= "UNIQUEID";
	private static final String KEY_UNIDADE 		= "UNIDADE";
	private static final String KEY_ATENDIMENTO 	= "ATENDIMENTO";
	private static final String KEY_GARCON 			= "GARCON";
	private static final String KEY_PRODUTO 		= "PRODUTO";
	private static final String KEY_QUANTIDADE 		= "QUANTIDADE";
	private static final String KEY_OBSERVACOES 	= "OBSERVACOES";
	private static final String KEY_LOCALIZACAO 	= "LOCALIZACAO";
	private static final String KEY_CLIENTE 		= "CLIENTE";
	private static final String KEY_ID 				= "ID";
	private static final String KEY_DATAHORA 		= "DATAHORA";
	
	/**
	 * The order here fixes every cursor index used by the read methods: 0 UNIQUEID, 4 PRODUTO, 5
	 * QUANTIDADE, 9 ID, 10 DATAHORA. Reordering this array silently shifts those reads, while the
	 * physical column order in CREATE_TABLE (ID first) does not matter.
	 */
	private static final String[] COLUNAS = new String[]{
		KEY_UNIQUEID, 
		KEY_UNIDADE,
		KEY_ATENDIMENTO,
		KEY_GARCON,
		KEY_PRODUTO,
		KEY_QUANTIDADE,
		KEY_OBSERVACOES,
		KEY_LOCALIZACAO,
		KEY_CLIENTE,
		KEY_ID,
		KEY_DATAHORA
	};
	
	
	// Database creation sql statement
	private static final String[] CREATE_TABLE = {
		"CREATE TABLE "					+
		DATABASE_TABLE					+ " ("	+
		KEY_ID 				+ " INTEGER PRIMARY KEY AUTOINCREMENT, "+
		KEY_UNIQUEID 		+ " STRING NULL, "	+
		KEY_UNIDADE 		+ " INTEGER NOT NULL, "	+
		KEY_ATENDIMENTO 	+ " INTEGER NOT NULL, "	+ 
		KEY_GARCON 			+ " INTEGER NOT NULL, "	+ 
		KEY_PRODUTO 		+ " INTEGER NOT NULL, "	+ 
		KEY_QUANTIDADE 		+ " REAL NOT NULL, "+
		KEY_OBSERVACOES 	+ " TEXT NULL, "	+ 
		KEY_LOCALIZACAO 	+ " INTEGER NULL, "	+ 
		KEY_CLIENTE 		+ " INTEGER NULL, "	+ 
		KEY_DATAHORA 		+ " TEXT );"
	};
	
	/**
	 * Handed to the helper, which receives both statement arrays and can drop and re-create the
	 * table from them.
	 */
	private static final String[] DROP_TABLE = {
		"DROP TABLE IF EXISTS " + DATABASE_TABLE + ";"
	};
	
	private static final String TAG = "pedido";
	
    /**
     * Construtor do wrapper da base de dados
     * 
     * @param context
     */
    public PedidoDAO(Context context) {
		// Building the helper and asking for a writable database here means the database is opened
		// or created as soon as the object is built, before any method runs.
		dbHelper = new DatabaseHelper(context, DATABASE_NAME, DATABASE_VERSION, CREATE_TABLE, DROP_TABLE);
		database = dbHelper.getWritableDatabase();
	}
    
	/**
	 * Cria uma instância da classe de acesso
	 * 
	 * @param context
	 * 
	 * @return uma instância
	 */
    public static PedidoDAO create(Context context) {
    	// Factory with the same effect as the constructor; the caller still owns the result and
    	// must call finalize on it.
    	return new PedidoDAO(context);
    }

    /**
     * Dispose
     */
    @Override
	public void finalize() {
		// The null checks make a second call harmless, because the fields are cleared after the
		// first.
		if (database != null)
			database.close();
		if (dbHelper != null)
			dbHelper.close();
		
		database = null;
		dbHelper = null;
	}
    
    /**
     * Recria a tabela
     */
    @Override
    public void recreate() {
    	// Passes the open connection to the helper's upgrade hook with versions 1 to 2, so the
    	// rebuild depends on what that hook does with the DROP_TABLE and CREATE_TABLE given in the
    	// constructor.
    	dbHelper.onUpgrade(this.database, 1, 2);
    }
	
	/**
	 * Insere um registro na base de dados
	 * 
	 * @param pedido Pedido
	 */
	public void insert(Pedido pedido) {
		ContentValues values = new ContentValues();
		values.put(KEY_UNIQUEID, pedido.getUniqueID());
		values.put(KEY_UNIDADE, pedido.getUnidade());
		values.put(KEY_ATENDIMENTO, pedido.getAtendimento());
		values.put(KEY_GARCON, pedido.getGarcon());
		// Only the product's id is stored, so getProduto must return a non-null product here or
		// this line throws before anything is written.
		values.put(KEY_PRODUTO, pedido.getProduto().getId());
		values.put(KEY_QUANTIDADE, pedido.getQuantidade());
		values.put(KEY_OBSERVACOES, pedido.getObservacoes());
		values.put(KEY_LOCALIZACAO, pedido.getLocalizacao());
		values.put(KEY_CLIENTE, pedido.getCliente());
		// The timestamp is reset on every insert, so an order inserted again starts its expiry
		// clock from now, and the same time is kept on the Pedido object.
		pedido.setHoraAtual();
		values.put(KEY_DATAHORA, pedido.getHora().toString());
		// SQLiteDatabase.insert returns -1 on failure instead of throwing; the result is not
		// checked, so the sub-list saves below still run.
		database.insert(DATABASE_TABLE, null, values);
		// The sub-lists are saved after the row so they are written for an order whose row insert
		// has already been attempted.
		pedido.salvarListaMontagem();
		pedido.salvarListaOpcional();
		pedido.salvarListaAdicional();
	}
	
	/**
	 * Insere um conjunto de registros de uma lista
	 * 
	 * @param pedidos ArrayList(Pedido)
	 */
	public void insert(ArrayList<Pedido> pedidos) {
		// Same steps as insert(Pedido) for each element, one statement per order with no
		// surrounding transaction, so a failure partway leaves earlier orders stored; an empty
		// list does nothing.
		for (Pedido pedido: pedidos) {
			ContentValues values = new ContentValues();
			values.put(KEY_UNIQUEID, pedido.getUniqueID());
			values.put(KEY_UNIDADE, pedido.getUnidade());
			values.put(KEY_ATENDIMENTO, pedido.getAtendimento());
			values.put(KEY_GARCON, pedido.getGarcon());
			values.put(KEY_PRODUTO, pedido.getProduto().getId());
			values.put(KEY_QUANTIDADE, pedido.getQuantidade());
			values.put(KEY_OBSERVACOES, pedido.getObservacoes());
			values.put(KEY_LOCALIZACAO, pedido.getLocalizacao());
			values.put(KEY_CLIENTE, pedido.getCliente());
			pedido.setHoraAtual();
			values.put(KEY_DATAHORA, pedido.getHora().toString());
			database.insert(DATABASE_TABLE, null, values);
			pedido.salvarListaMontagem();
			pedido.salvarListaOpcional();
			pedido.salvarListaAdicional();
		}
	}
	
	/**
	 * Atualiza um registro na base de dados
	 * 
	 * @param pedido Pedido
	 */
	public void update(Pedido pedido) {
		// DATAHORA is left out, so an update keeps the order's original time and does not postpone
		// its expiry.
		ContentValues values = new ContentValues();
		values.put(KEY_UNIQUEID, pedido.getUniqueID());
		values.put(KEY_UNIDADE, pedido.getUnidade());
		values.put(KEY_ATENDIMENTO, pedido.getAtendimento());
		values.put(KEY_GARCON, pedido.getGarcon());
		values.put(KEY_PRODUTO, pedido.getProduto().getId());
		values.put(KEY_QUANTIDADE, pedido.getQuantidade());
		values.put(KEY_OBSERVACOES, pedido.getObservacoes());
		values.put(KEY_LOCALIZACAO, pedido.getLocalizacao());
		values.put(KEY_CLIENTE, pedido.getCliente());
		// Matches on UNIQUEID (COLUNAS[0]); an id with no row updates nothing and raises no error,
		// but the sub-lists below are still saved.
		database.update(DATABASE_TABLE, values, COLUNAS[0] + " = ?", new String[] {String.valueOf(pedido.getUniqueID())});
		pedido.salvarListaMontagem();
		pedido.salvarListaOpcional();
		pedido.salvarListaAdicional();
	}
	
	/**
	 * Atualiza o garçom responsável pelo pedido na base de dados
	 * 
	 * @param pedido Pedido
	 */
	public void updateGarcom(Pedido pedido) {
		ContentValues values = new ContentValues();
		values.put(KEY_GARCON, pedido.getGarcon());
		// Writes only GARCON, leaving every other column and the sub-lists unchanged.
		database.update(DATABASE_TABLE, values, COLUNAS[0] + " = ?", new String[] {String.valueOf(pedido.getUniqueID())});
	}
	
	/**
	 * Atualiza o garçom responsável por todos os pedidos na base de dados
	 * 
	 * @param garcom
	 */
	public void updateAllGarcons(Integer garcom) {
		ContentValues values = new ContentValues();
		values.put(KEY_GARCON, garcom);
		// A null selection updates every row of the table; since GARCON is declared NOT NULL, a
		// null garcom makes the update fail with a constraint error.
		database.update(DATABASE_TABLE, values, null, null);
	}
	
	/**
	 * Atualiza data e hora do pedido
	 * 
	 * @param pedido
	 */
	public void resetDataHora(Pedido pedido) {
		ContentValues values = new ContentValues();
		// The Pedido object is restamped as well as the row, so the caller sees the same time that
		// was stored.
		pedido.setHoraAtual();
		values.put(KEY_DATAHORA, pedido.getHora().toString());
		database.update(DATABASE_TABLE, values, COLUNAS[0] + " = ?", new String[] {String.valueOf(pedido.getUniqueID())});
	}
	
	/**
	 * Remove um registro na base de dados
	 * 
	 * @param uniqueid
	 */
	public void delete(String uniqueid) {
		// The order row is removed first, then its composition rows through a separate DAO that is
		// opened and closed within this call.
		database.delete(DATABASE_TABLE, COLUNAS[0] + " = ?", new String[] {String.valueOf(uniqueid)});
		
		// Remove os subprodutos associados ao pedido
		PedidoComposicaoDAO composicaoDAO = new PedidoComposicaoDAO(TabletApplication.getAppContext());
		composicaoDAO.deletePedidoSubProdutosLista(uniqueid);
		// Called explicitly to close the temporary DAO's connection instead of leaving it to
		// garbage collection.
		composicaoDAO.finalize();
	}
	
	/**
	 * Remove todos os registros
	 * 
	 */
	public void deleteAll() {
		// Clears both tables: all order rows here and, below, every row handled by
		// PedidoComposicaoDAO.deleteAll.
		database.delete(DATABASE_TABLE, null, null);
		
		// Remove os subprodutos associados aos pedidos
		PedidoComposicaoDAO composicaoDAO = new PedidoComposicaoDAO(TabletApplication.getAppContext());
		composicaoDAO.deleteAll();
		composicaoDAO.finalize();
	}
	
	/**
	 * verifica se um registro existe na base de dados
	 * 
	 * @param uniqueid
	 * @return Boolean existe ou não existe 
	 */
	public boolean registroExiste(String uniqueid) {
		// Only the row count is used; fetching all columns with distinct=true still yields one row
		// per matching UNIQUEID.
		Cursor cursor = database.query(
			true,
			DATABASE_TABLE,
			COLUNAS,
			KEY_UNIQUEID +" = ?",
			new String[] {uniqueid},
			null, null, null, null
		);
		boolean existe = cursor.getCount() > 0;
		cursor.close();
		// Called after close, so the cursor is already released when deactivate runs.
		cursor.deactivate();
		
		return existe;
	}
	
	/**
	 * Retorna a lista de todos os registros na base de dados
	 * 
	 * @return ArrayList<Pedido> lista de todos os pedidos
	 */
	public ArrayList<Pedido> listar() {
		// Opened per call to resolve product ids and closed by finalize at the end of the method.
		ProdutoDAO produtoDAO = new ProdutoDAO(TabletApplication.getAppContext());
		ArrayList<Pedido> lista = new ArrayList<Pedido>();
		Cursor cursor = database.query(
			true,
			DATABASE_TABLE,
			COLUNAS,
			null, null, null, null, KEY_ID, null
		);
		// An empty table skips the loop and returns an empty list; moveToFirst is needed because a
		// do-while reads the current row before advancing.
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			do {
				Pedido pedido = new Pedido();
				pedido.setUniqueID(cursor.getString(0));
				pedido.setUnidade(cursor.getInt(1));
				pedido.setAtendimento(cursor.getInt(2));
				pedido.setGarcon(cursor.getInt(3));
				pedido.setQuantidade(cursor.getDouble(5));
				pedido.setObservacoes(cursor.getString(6));
				pedido.setLocalizacao(cursor.getInt(7));
				pedido.setCliente(cursor.getInt(8));
				// Expects the ISO text written by DateTime.toString in insert, for example
				// 2020-01-01T12:00:00.000-03:00, which DateTime.parse reads back with its offset.
				pedido.setHora(DateTime.parse(cursor.getString(10)));

				// Carrega o produto
				Produto produto = produtoDAO.getProduto(cursor.getInt(4));
				// When no product is found for the stored id, the Pedido keeps whatever product a
				// new Pedido has.
				if (produto != null) {
					pedido.setProduto(produto);
					produto.save();
				}
				
				// Carrega listas
				pedido.carregarListaMontagem();
				// Loading happens per order while the cursor is still open, so a list of n orders
				// triggers 3n sub-list loads.
				pedido.carregarListaOpcional();
				pedido.carregarListaAdicional();
				
				lista.add(pedido);
			}
			while (cursor.moveToNext());
		}
		cursor.close();
		cursor.deactivate();
		produtoDAO.finalize();
		
		return lista;
	}
	
	/**
	 * Retorna todos os pedidos associados a um atendimento
	 * 
	 * @param atendimento
	 * 
	 * @return ArrayList<Pedido> lista
	 */
	public ArrayList<Pedido> listarPorAtendimento(int atendimento) {
		// Same reading steps as listar, filtered on ATENDIMENTO and ordered by ID.
		ProdutoDAO produtoDAO = new ProdutoDAO(TabletApplication.getAppContext());
		ArrayList<Pedido> lista = new ArrayList<Pedido>();
		Cursor cursor = database.query(
			true,
			DATABASE_TABLE,
			COLUNAS,
			"ATENDIMENTO = ?", new String[] { String.valueOf(atendimento) }, null, null, KEY_ID, null
		);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			do {
				Pedido pedido = new Pedido();
				pedido.setUniqueID(cursor.getString(0));
				pedido.setUnidade(cursor.getInt(1));
				pedido.setAtendimento(cursor.getInt(2));
				pedido.setGarcon(cursor.getInt(3));
				pedido.setQuantidade(cursor.getDouble(5));
				pedido.setObservacoes(cursor.getString(6));
				pedido.setLocalizacao(cursor.getInt(7));
				pedido.setCliente(cursor.getInt(8));
				pedido.setHora(DateTime.parse(cursor.getString(10)));

				// Carrega o produto
				Produto produto = produtoDAO.getProduto(cursor.getInt(4));
				if (produto != null) {
					pedido.setProduto(produto);
					produto.save();
				}
				
				// Carrega listas
				pedido.carregarListaMontagem();
				pedido.carregarListaOpcional();
				pedido.carregarListaAdicional();
				
				lista.add(pedido);
			}
			while (cursor.moveToNext());
		}
		cursor.close();
		cursor.deactivate();
		produtoDAO.finalize();
		
		return lista;
	}
	
	/**
	 * Retorna todos os pedidos associados a uma localização
	 * 
	 * @param localizacao
	 * 
	 * @return ArrayList<Pedido> lista
	 */
	public ArrayList<Pedido> listarPorLocalizacao(int localizacao) {
		// Same reading steps as listar, filtered on LOCALIZACAO; rows with a NULL LOCALIZACAO
		// never match.
		ProdutoDAO produtoDAO = new ProdutoDAO(TabletApplication.getAppContext());
		ArrayList<Pedido> lista = new ArrayList<Pedido>();
		Cursor cursor = database.query(
			true,
			DATABASE_TABLE,
			COLUNAS,
			"LOCALIZACAO = ?", new String[] { String.valueOf(localizacao) }, null, null, KEY_ID, null
		);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			do {
				Pedido pedido = new Pedido();
				pedido.setUniqueID(cursor.getString(0));
				pedido.setUnidade(cursor.getInt(1));
				pedido.setAtendimento(cursor.getInt(2));
				pedido.setGarcon(cursor.getInt(3));
				pedido.setQuantidade(cursor.getDouble(5));
				pedido.setObservacoes(cursor.getString(6));
				pedido.setLocalizacao(cursor.getInt(7));
				pedido.setCliente(cursor.getInt(8));
				pedido.setHora(DateTime.parse(cursor.getString(10)));

				// Carrega o produto
				Produto produto = produtoDAO.getProduto(cursor.getInt(4));
				if (produto != null) {
					pedido.setProduto(produto);
					produto.save();
				}
				
				// Carrega listas
				pedido.carregarListaMontagem();
				pedido.carregarListaOpcional();
				pedido.carregarListaAdicional();
				
				lista.add(pedido);
			}
			while (cursor.moveToNext());
		}
		cursor.close();
		cursor.deactivate();
		produtoDAO.finalize();
		
		return lista;
	}
	
	/**
	 * Retorna o registro correspondente ao UNIQUEID
	 * 
	 * @param uniqueid UNIQUEID
	 * 			
	 * @return Pedido
	 */
	public Pedido getPedido(String uniqueid) {
		// Returns null when no row has the UNIQUEID; otherwise a fully loaded Pedido.
		ProdutoDAO produtoDAO = new ProdutoDAO(TabletApplication.getAppContext());
		Pedido pedido = null;
		Cursor cursor = database.query(
			true,
			DATABASE_TABLE,
			COLUNAS,
			KEY_UNIQUEID + " = ?", new String[] { uniqueid }, null, null, null, null
		);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			pedido = new Pedido();
			pedido.setUniqueID(cursor.getString(0));
			pedido.setUnidade(cursor.getInt(1));
			pedido.setAtendimento(cursor.getInt(2));
			pedido.setGarcon(cursor.getInt(3));
			pedido.setQuantidade(cursor.getDouble(5));
			pedido.setObservacoes(cursor.getString(6));
			pedido.setLocalizacao(cursor.getInt(7));
			pedido.setCliente(cursor.getInt(8));
			pedido.setHora(DateTime.parse(cursor.getString(10)));

			// Carrega o produto
			Produto produto = produtoDAO.getProduto(cursor.getInt(4));
			if (produto != null) {
				pedido.setProduto(produto);
				produto.save();
			}
			
			// Carrega listas
			pedido.carregarListaMontagem();
			pedido.carregarListaOpcional();
			pedido.carregarListaAdicional();
		}
		cursor.close();
		cursor.deactivate();
		produtoDAO.finalize();
		
		return pedido;
	}
	
	/**
	 * Retorna o registro correspondente ao UNIQUEID, atualiza o objeto enviado
	 * 
	 * @param 	pedido Pedido
	 * 			
	 * @return 	Pedido
	 */
	public Pedido getPedido(Pedido pedido) {
		// A null argument is replaced by a new Pedido so the query below has an object to read the
		// id from.
		if (pedido == null) {
			pedido = new Pedido();
		}
		
		ProdutoDAO produtoDAO = new ProdutoDAO(TabletApplication.getAppContext());
		// The lookup key comes from the argument itself, so the caller must set its UNIQUEID
		// before calling.
		Cursor cursor = database.query(
			true,
			DATABASE_TABLE,
			COLUNAS,
			KEY_UNIQUEID + " = ?", new String[] { pedido.getUniqueID() }, null, null, null, null
		);
		// With no matching row the same instance is returned unchanged; with a match its fields
		// are overwritten in place, so the caller's reference and the return value are the same
		// object.
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			pedido.setUniqueID(cursor.getString(0));
			pedido.setUnidade(cursor.getInt(1));
			pedido.setAtendimento(cursor.getInt(2));
			pedido.setGarcon(cursor.getInt(3));
			pedido.setQuantidade(cursor.getDouble(5));
			pedido.setObservacoes(cursor.getString(6));
			pedido.setLocalizacao(cursor.getInt(7));
			pedido.setCliente(cursor.getInt(8));
			pedido.setHora(DateTime.parse(cursor.getString(10)));
			
			// Carrega o produto
			Produto produto = produtoDAO.getProduto(cursor.getInt(4));
			if (produto != null) {
				pedido.setProduto(produto);
				produto.save();
			}
			
			// Carrega listas
			pedido.carregarListaMontagem();
			pedido.carregarListaOpcional();
			pedido.carregarListaAdicional();
		}

		cursor.close();
		cursor.deactivate();
		produtoDAO.finalize();
		
		return pedido;
	}

	/**
	 * Retorna os pedidos cujo nome do produto corresponde ao padrão LIKE informado
	 * 
	 * @param nomeProduto padrão LIKE do nome do produto
	 * 
	 * @return ArrayList<Pedido> lista
	 */
	public ArrayList<Pedido> listarPorNomeDeProduto(String nomeProduto) {
		// The argument is used as the LIKE pattern unchanged, so the caller supplies wildcards,
		// for example "%suco%" to match any product name containing "suco".
		ProdutoDAO produtoDAO = new ProdutoDAO(TabletApplication.getAppContext());
		ArrayList<Pedido> lista = new ArrayList<Pedido>();
		
		// Colunas na mesma ordem de COLUNAS
		String sql = 
			"SELECT p.UNIQUEID, p.UNIDADE, p.ATENDIMENTO, p.GARCON, p.PRODUTO, p.QUANTIDADE, " +
			"p.OBSERVACOES, p.LOCALIZACAO, p.CLIENTE, p.ID, p.DATAHORA " +
			"FROM tb_pedido p "+
			"INNER JOIN tb_produto pr "+
			"ON p.PRODUTO = pr.ID " +
			"WHERE pr.NOME LIKE ?";
		
		// rawQuery returns every joined row in no set order, unlike the other list methods, which
		// order by ID.
		Cursor cursor = database.rawQuery(sql, new String[] { nomeProduto });
		
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			do {
				Pedido pedido = new Pedido();
				pedido.setUniqueID(cursor.getString(0));
				pedido.setUnidade(cursor.getInt(1));
				pedido.setAtendimento(cursor.getInt(2));
				pedido.setGarcon(cursor.getInt(3));
				pedido.setQuantidade(cursor.getDouble(5));
				pedido.setObservacoes(cursor.getString(6));
				pedido.setLocalizacao(cursor.getInt(7));
				pedido.setCliente(cursor.getInt(8));
				pedido.setHora(DateTime.parse(cursor.getString(10)));

				// Carrega o produto
				Produto produto = produtoDAO.getProduto(cursor.getInt(4));
				if (produto != null) {
					pedido.setProduto(produto);
					produto.save();
				}
				
				// Carrega listas
				pedido.carregarListaMontagem();
				pedido.carregarListaOpcional();
				pedido.carregarListaAdicional();
				
				lista.add(pedido);
			}
			while (cursor.moveToNext());
		}
		cursor.close();
		cursor.deactivate();
		produtoDAO.finalize();
		
		return lista;
	}
	
	/**
	 * Retorna a lista de todos os pedidos expirados
	 * 
	 * @return ArrayList<Pedido> lista dos pedidos expirados
	 */
	public ArrayList<Pedido> listarExpirados() {
		// Every order's product is fetched, but only orders that isTimedOut reports as expired get
		// their sub-lists loaded and are returned.
		ProdutoDAO produtoDAO = new ProdutoDAO(TabletApplication.getAppContext());
		ArrayList<Pedido> lista = new ArrayList<Pedido>();
		Cursor cursor = database.query(
			true,
			DATABASE_TABLE,
			COLUNAS,
			null, null, null, null, KEY_ID, null
		);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			do {
				Pedido pedido = new Pedido();
				pedido.setUniqueID(cursor.getString(0));
				pedido.setUnidade(cursor.getInt(1));
				pedido.setAtendimento(cursor.getInt(2));
				pedido.setGarcon(cursor.getInt(3));
				pedido.setQuantidade(cursor.getDouble(5));
				pedido.setObservacoes(cursor.getString(6));
				pedido.setLocalizacao(cursor.getInt(7));
				pedido.setCliente(cursor.getInt(8));
				pedido.setHora(DateTime.parse(cursor.getString(10)));

				// Carrega o produto
				Produto produto = produtoDAO.getProduto(cursor.getInt(4));
				if (produto != null) {
					pedido.setProduto(produto);
					produto.save();
				}
				
				// Carrega listas
				if (pedido.isTimedOut()) {
					pedido.carregarListaMontagem();
					pedido.carregarListaOpcional();
					pedido.carregarListaAdicional();
					
					lista.add(pedido);
				}
			}
			while (cursor.moveToNext());
		}
		cursor.close();
		cursor.deactivate();
		produtoDAO.finalize();
		
		return lista;
	}
	
	/**
	 * Retorna a quantidade de pedidos expirados
	 * 
	 * @return int quantidade de pedidos expirados
	 */
	public int quantidadeExpirados() {
		// Walks every row but sets only the id and time on a throwaway Pedido before asking
		// isTimedOut, so no product or sub-list is loaded.
		ProdutoDAO produtoDAO = new ProdutoDAO(TabletApplication.getAppContext());
		ArrayList<Pedido> lista = new ArrayList<Pedido>();
		Cursor cursor = database.query(
			true,
			DATABASE_TABLE,
			COLUNAS,
			null, null, null, null, KEY_ID, null
		);
		int total = 0;
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			do {
				Pedido pedido = new Pedido();
				pedido.setUniqueID(cursor.getString(0));
				pedido.setHora(DateTime.parse(cursor.getString(10)));
				
				// Counts rather than collects; for example, three stored orders of which two are
				// timed out return 2.
				if (pedido.isTimedOut()) {
					total++;
				}
			}
			while (cursor.moveToNext());
		}
		cursor.close();
		cursor.deactivate();
		produtoDAO.finalize();
		
		return total;
	}
	
	/**
	 * Atualiza data e hora de todos os pedidos
	 */
	public void reativarExpirados() {
		// Rows are read only to obtain each UNIQUEID; the stored DATAHORA is never read before it
		// is overwritten.
		ProdutoDAO produtoDAO = new ProdutoDAO(TabletApplication.getAppContext());
		ArrayList<Pedido> lista = new ArrayList<Pedido>();
		Cursor cursor = database.query(
			true,
			DATABASE_TABLE,
			COLUNAS,
			null, null, null, null, KEY_ID, null
		);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			do {
				Pedido pedido = new Pedido();
				pedido.setUniqueID(cursor.getString(0));
				
				ContentValues values = new ContentValues();
				// Every row is restamped, not only expired ones. Each row calls setHoraAtual itself, so
				// the times can differ slightly between rows.
				pedido.setHoraAtual();
				values.put(KEY_DATAHORA, pedido.getHora().toString());
				// Each row is updated while the cursor over the same table is still open; no row
				// is added or removed, only DATAHORA changes.
				database.update(DATABASE_TABLE, values, COLUNAS[0] + " = ?", new String[] {String.valueOf(pedido.getUniqueID())});
			}
			while (cursor.moveToNext());
		}
		cursor.close();
		cursor.deactivate();
		produtoDAO.finalize();
	}
	
	/**
	 * Remove os pedidos expirados
	 */
	public void removerExpirados() {
		// Reads every row, decides expiry from id and time alone and deletes matching orders one
		// by one.
		ProdutoDAO produtoDAO = new ProdutoDAO(TabletApplication.getAppContext());
		ArrayList<Pedido> lista = new ArrayList<Pedido>();
		Cursor cursor = database.query(
			true,
			DATABASE_TABLE,
			COLUNAS,
			null, null, null, null, KEY_ID, null
		);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			do {
				Pedido pedido = new Pedido();
				pedido.setUniqueID(cursor.getString(0));
				pedido.setHora(DateTime.parse(cursor.getString(10)));

				if (pedido.isTimedOut()) {
					// Each delete also removes the order's composition rows and opens and closes
					// its own PedidoComposicaoDAO, so n expired orders cost n extra connections.
					delete(pedido.getUniqueID());
				}
			}
			while (cursor.moveToNext());
		}
		cursor.close();
		cursor.deactivate();
		produtoDAO.finalize();
	}
	
	/**
	 * Opens a temporary DAO, loads every order with its product and sub-lists through listar,
	 * counts them and closes the DAO, so the cost grows with the whole table.
	 */
	public static int quantidade() {
		PedidoDAO database = new PedidoDAO(TabletApplication.getAppContext());
		int retorno = database.listar().size();
		database.finalize();
		
		return retorno;
	}
}
