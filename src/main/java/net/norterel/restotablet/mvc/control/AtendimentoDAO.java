/*
 * Stores Atendimento records in the tb_atendimento table of the shared SSRestoTablet.db file and
 * reads them back, mostly limited to the unit set in the tablet configuration. The constructor
 * opens a writable database through DatabaseHelper with this table's create and drop statements.
 * Every instance method runs against that handle, and finalize closes it, so an instance must not
 * be used after finalize. The static underscore methods wrap that open, use and close cycle around
 * one call, and _carga replaces the whole table with records read by JSONUtils. The checkin flag
 * is stored as 1 or 0, and the waiter id lives in the VENDEDOR column.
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
import net.norterel.restotablet.mvc.model.Atendimento;
import net.norterel.restotablet.utils.ConfiguracoesUtils;
import net.norterel.restotablet.utils.JSONUtils;

public class AtendimentoDAO implements InterfaceDAO {
	// debug
	private static final String TAG = "atendimento";

	// table
	private static final String DATABASE_NAME = "SSRestoTablet.db";
	private static final String DATABASE_TABLE = "tb_atendimento";
	/**
	 * The order here fixes the cursor indexes 0 to 4 read by every listing method, so reordering
	 * it without changing those getInt calls mixes up fields. The KEY_ constants are referenced
	 * before their declarations; this compiles because they are class-qualified constant strings.
	 */
	private static final String[] COLUNAS = {
		AtendimentoDAO.KEY_ID,
		AtendimentoDAO.KEY_UNIDADE,
		AtendimentoDAO.KEY_CHECKIN,
		AtendimentoDAO.KEY_AMBIENTE,
		AtendimentoDAO.KEY_GARCON
	};
	private static final int DATABASE_VERSION = DatabaseVersion.getVersion();
	/**
	 * ID is not a primary key, so nothing stops two rows with the same ID. CHECKIN, AMBIENTE and
	 * VENDEDOR may be NULL.
	 */
	private static final String[] CREATE_TABLE = {
		"CREATE TABLE " + AtendimentoDAO.DATABASE_TABLE + " (" +
			AtendimentoDAO.KEY_ID + " INTEGER NOT NULL, " +
			AtendimentoDAO.KEY_UNIDADE + " INTEGER NOT NULL, " +
			AtendimentoDAO.KEY_CHECKIN + " BOOL NULL, " +
			AtendimentoDAO.KEY_AMBIENTE + " INTEGER NULL, " +
			AtendimentoDAO.KEY_GARCON + " INTEGER NULL " +
		");"
	};
	private static final String[] DROP_TABLE = {
		"DROP TABLE IF EXISTS " + AtendimentoDAO.DATABASE_TABLE + ";"
	};

	// keys
	private static final String KEY_ID = "ID";
	private static final String KEY_UNIDADE = "UNIDADE";
	private static final String KEY_CHECKIN = "CHECKIN";
	private static final String KEY_AMBIENTE = "AMBIENTE";
	/**
	 * The field is named for the waiter but maps to the VENDEDOR column, which the waiter filters
	 * below query.
	 */
	private static final String KEY_GARCON = "VENDEDOR";

	// DatabaseHelper
	private DatabaseHelper helper;

	// Database
	private SQLiteDatabase database;

	public AtendimentoDAO(Context context){
		// Each DAO builds its own helper on the same file name and version as the other DAOs,
		// passing only this table's create and drop statements.
		helper = new DatabaseHelper(context, AtendimentoDAO.DATABASE_NAME, AtendimentoDAO.DATABASE_VERSION, AtendimentoDAO.CREATE_TABLE, AtendimentoDAO.DROP_TABLE);
		database = helper.getWritableDatabase();
	}

	public static AtendimentoDAO create(Context context){
		return new AtendimentoDAO(context);
	}

	/**
	 * This overrides Object.finalize but is called directly by the static helpers. Nulling both
	 * fields makes a second call, including one from the garbage collector, do nothing.
	 */
	public void finalize(){
		if(database != null) database.close();
		if(helper != null)   helper.close();
		database = null;
		helper   = null;
	}

	public void recreate(){
		// Passes the fixed versions 1 and 2 to the helper's upgrade hook whatever DATABASE_VERSION
		// is, so the effect is whatever that hook does for that step.
		helper.onUpgrade(database, 1, 2);
	}

	public void insert(Atendimento atendimento){
		ContentValues map = new ContentValues();
		map.put(AtendimentoDAO.KEY_ID, atendimento.getId());
		map.put(AtendimentoDAO.KEY_UNIDADE, atendimento.getUnidade());
		// The boolean becomes 1 or 0, matching the == 1 test used when rows are read back.
		map.put(AtendimentoDAO.KEY_CHECKIN, (atendimento.isCheckin()) ? 1 : 0);
		map.put(AtendimentoDAO.KEY_AMBIENTE, atendimento.getAmbiente());
		map.put(AtendimentoDAO.KEY_GARCON , atendimento.getGarcon());
		// ID has no uniqueness rule, so inserting an existing ID adds a second row rather than
		// replacing the first.
		database.insert(AtendimentoDAO.DATABASE_TABLE, null, map);
	}

	/**
	 * Runs one insert per item with no enclosing transaction, so a failure part way through leaves
	 * the earlier rows stored. The list must be non-null.
	 */
	public void insert(ArrayList<Atendimento> atendimentos){
		for(Atendimento atendimento:atendimentos){
			ContentValues map = new ContentValues();
			map.put(AtendimentoDAO.KEY_ID, atendimento.getId());
			map.put(AtendimentoDAO.KEY_UNIDADE, atendimento.getUnidade());
			map.put(AtendimentoDAO.KEY_CHECKIN, (atendimento.isCheckin()) ? 1 : 0);
			map.put(AtendimentoDAO.KEY_AMBIENTE, atendimento.getAmbiente());
			map.put(AtendimentoDAO.KEY_GARCON , atendimento.getGarcon());
			database.insert(AtendimentoDAO.DATABASE_TABLE, null, map);
		}
	}

	public void update(Atendimento atendimento){
		ContentValues map = new ContentValues();
		map.put(AtendimentoDAO.KEY_ID, atendimento.getId());
		map.put(AtendimentoDAO.KEY_UNIDADE, atendimento.getUnidade());
		map.put(AtendimentoDAO.KEY_CHECKIN, (atendimento.isCheckin()) ? 1 : 0);
		map.put(AtendimentoDAO.KEY_AMBIENTE, atendimento.getAmbiente());
		map.put(AtendimentoDAO.KEY_GARCON , atendimento.getGarcon());
		// Matches every row with this ID, since ID is not unique, and inserts nothing when no row
		// matches. The ID column is rewritten with the same value.
		database.update(AtendimentoDAO.DATABASE_TABLE, map, AtendimentoDAO.KEY_ID + " = ?", new String[]{ String.valueOf(atendimento.getId()) });
	}

	public void delete(int id){
		database.delete(AtendimentoDAO.DATABASE_TABLE, AtendimentoDAO.KEY_ID + " = ?", new String[]{ String.valueOf(id) });
	}

	public void deleteAll(){
		// The null where clause removes rows of every unit, not only the configured one.
		database.delete(AtendimentoDAO.DATABASE_TABLE, null, null);
	}
	
	public ArrayList<Atendimento> listar(){
		// The unit comes from the tablet configuration rather than from an argument;
		// listarPorUnidade runs the same query for a unit the caller chooses.
		int unidadeId = ConfiguracoesUtils.getConfig_Unidade(TabletApplication.getAppContext());
        ArrayList<Atendimento> atendimentos = new ArrayList<Atendimento>();
		// The distinct query collapses rows whose five columns are all equal, and no order is
		// requested.
		Cursor cc = database.query(true, AtendimentoDAO.DATABASE_TABLE, AtendimentoDAO.COLUNAS, AtendimentoDAO.KEY_UNIDADE + " = ? ", new String[] { String.valueOf(unidadeId) }, null, null, null, null);
		// getCount guards the do-while loop, which would otherwise read from an empty cursor.
		if(cc.getCount() > 0){
			cc.moveToFirst();
			do{	
				Atendimento atendimento = new Atendimento();
				atendimento.setId(cc.getInt(0));
				atendimento.setUnidade(cc.getInt(1));
				atendimento.setCheckin(cc.getInt(2) == 1);
				atendimento.setAmbiente(cc.getInt(3));
				atendimento.setGarcon(cc.getInt(4));
				atendimentos.add(atendimento);
			} while (cc.moveToNext());
		}
		cc.close();
		cc.deactivate();
		return atendimentos;
	}
	
	/**
	 * Same query as listar, but the caller picks the unit; a unit with no rows yields an empty
	 * list.
	 */
	public ArrayList<Atendimento> listarPorUnidade(int unidadeId){
		ArrayList<Atendimento> atendimentos = new ArrayList<Atendimento>();
		Cursor cc = database.query(true, AtendimentoDAO.DATABASE_TABLE, AtendimentoDAO.COLUNAS, AtendimentoDAO.KEY_UNIDADE + " = ? ", new String[] { String.valueOf(unidadeId) }, null, null, null, null);
		if(cc.getCount() > 0){
			cc.moveToFirst();
			do{
				Atendimento atendimento = new Atendimento();
				atendimento.setId(cc.getInt(0));
				atendimento.setUnidade(cc.getInt(1));
				atendimento.setCheckin(cc.getInt(2) == 1);
				atendimento.setAmbiente(cc.getInt(3));
				atendimento.setGarcon(cc.getInt(4));
				atendimentos.add(atendimento);
			} while (cc.moveToNext());
		}
		cc.close();
		cc.deactivate();
		return atendimentos;
	}
	
	public ArrayList<Atendimento> listarPorCheckin(boolean checkin){
		int unidadeId = ConfiguracoesUtils.getConfig_Unidade(TabletApplication.getAppContext());
		ArrayList<Atendimento> atendimentos = new ArrayList<Atendimento>();
		// The flag is bound as 1 or 0 to match the stored value. For example, false finds rows
		// whose CHECKIN is 0 but not rows where it is NULL.
		Cursor cc = database.query(true, AtendimentoDAO.DATABASE_TABLE, AtendimentoDAO.COLUNAS, AtendimentoDAO.KEY_CHECKIN + " = ? AND " + AtendimentoDAO.KEY_UNIDADE + " = ? ", new String[] { String.valueOf((checkin) ? 1 : 0), String.valueOf(unidadeId) }, null, null, null, null);
		if(cc.getCount() > 0){
			cc.moveToFirst();
			do{
				Atendimento atendimento = new Atendimento();
				atendimento.setId(cc.getInt(0));
				atendimento.setUnidade(cc.getInt(1));
				atendimento.setCheckin(cc.getInt(2) == 1);
				atendimento.setAmbiente(cc.getInt(3));
				atendimento.setGarcon(cc.getInt(4));
				atendimentos.add(atendimento);
			} while (cc.moveToNext());
		}
		cc.close();
		cc.deactivate();
		return atendimentos;
	}

	public ArrayList<Atendimento> listarPorGarcon(int garconId) {
        int unidadeId = ConfiguracoesUtils.getConfig_Unidade(TabletApplication.getAppContext());
        ArrayList<Atendimento> atendimentos = new ArrayList<Atendimento>();
		// A row belongs to the waiter when VENDEDOR is 0, NULL or equal to garconId within the
		// configured unit, and results are ordered by ID. For garconId 7, rows with VENDEDOR 0,
		// NULL and 7 are returned, and a row with 5 is not.
		Cursor cc = database.query(true, AtendimentoDAO.DATABASE_TABLE, AtendimentoDAO.COLUNAS,
                " ( " + AtendimentoDAO.KEY_GARCON + " = 0 OR " + AtendimentoDAO.KEY_GARCON  + " IS NULL OR " + AtendimentoDAO.KEY_GARCON  + " = ? )" +
                " AND " +
                " ( " + AtendimentoDAO.KEY_UNIDADE + " = ? )", new String[] { String.valueOf(garconId), String.valueOf(unidadeId) }, null, null, AtendimentoDAO.KEY_ID , null);
        if(cc.getCount() > 0){
			cc.moveToFirst();
			do{
				Atendimento atendimento = new Atendimento();
				atendimento.setId(cc.getInt(0));
				atendimento.setUnidade(cc.getInt(1));
				atendimento.setCheckin(cc.getInt(2) == 1);
				atendimento.setAmbiente(cc.getInt(3));
				atendimento.setGarcon(cc.getInt(4));
				atendimentos.add(atendimento);
			} while (cc.moveToNext());
		}
		cc.close();
		cc.deactivate();
		return atendimentos;
    }

	public Atendimento getAtendimento(int id){
		int unidadeId = ConfiguracoesUtils.getConfig_Unidade(TabletApplication.getAppContext());
		Atendimento atendimento = null;
		// Both the ID and the configured unit must match, so an ID from another unit returns null.
		// If duplicate rows exist, only the first is used.
		Cursor cc = database.query(true, AtendimentoDAO.DATABASE_TABLE, AtendimentoDAO.COLUNAS, AtendimentoDAO.KEY_ID + " = ? AND " + AtendimentoDAO.KEY_UNIDADE + " = ? ", new String[] { String.valueOf(id), String.valueOf(unidadeId) }, null, null, null, null);
		if(cc.getCount() > 0){
			cc.moveToFirst();
			atendimento = new Atendimento();
			atendimento.setId(cc.getInt(0));
			atendimento.setUnidade(cc.getInt(1));
			atendimento.setCheckin(cc.getInt(2) == 1);
			atendimento.setAmbiente(cc.getInt(3));
			atendimento.setGarcon(cc.getInt(4));
		}
		cc.close();
		cc.deactivate();
		return atendimento;
	}

    /**
     * The unit is read from the application context, not from the context argument. This uses the
     * same waiter rule as listarPorGarcon, so a row with VENDEDOR 0 or NULL counts as belonging to
     * any waiter.
     */
    public boolean pertenceAoGarcon(Context context, int id, int garconId){
        boolean pertence = false;
        int unidadeId = ConfiguracoesUtils.getConfig_Unidade(TabletApplication.getAppContext());
        Cursor cc = database.query(true, AtendimentoDAO.DATABASE_TABLE, AtendimentoDAO.COLUNAS,
                " (" + AtendimentoDAO.KEY_ID + " = ? ) " +
                " AND " +
                " ( " + AtendimentoDAO.KEY_GARCON + " = 0 OR " + AtendimentoDAO.KEY_GARCON  + " IS NULL OR " + AtendimentoDAO.KEY_GARCON  + " = ? )" +
                " AND " +
                " ( " + AtendimentoDAO.KEY_UNIDADE + " = ? )", new String[] { String.valueOf(id), String.valueOf(garconId), String.valueOf(unidadeId) }, null, null, null, null);
        // Any matching row makes the result true; no match, including an unknown ID, gives false.
        if(cc.getCount() > 0) {
            pertence = true;
        }
		cc.close();
		cc.deactivate();
        return pertence;
    }

	/**
	 * A null context falls back to the application context. The table is emptied for every unit
	 * before the JSON records are inserted, and readAtendimentos must return a non-null list.
	 */
	public static void _carga(Context context){
        if(context == null) context = TabletApplication.getAppContext();
        AtendimentoDAO atendimentoDAO = new AtendimentoDAO(context);
		atendimentoDAO.deleteAll();
		ArrayList<Atendimento> atendimentos = JSONUtils.readAtendimentos(null);
        atendimentoDAO.insert(atendimentos);
        atendimentoDAO.finalize();
	}

	/**
	 * Opens a DAO, runs the waiter query and closes the DAO, so the returned list holds no
	 * database handle.
	 */
	public static ArrayList<Atendimento> _listaPorGarcon(Context context, int garconId){
		if(context == null) context = TabletApplication.getAppContext();
		AtendimentoDAO atendimentoDAO = new AtendimentoDAO(context);
		ArrayList<Atendimento> atendimentos = atendimentoDAO.listarPorGarcon(garconId);
		atendimentoDAO.finalize();
		return atendimentos;
	}

	public static ArrayList<Atendimento> _listaPorGarcon(int garconId){
		return AtendimentoDAO._listaPorGarcon(TabletApplication.getAppContext(), garconId);
	}

	public static boolean _pertenceAoGarcon(Context context, int id, int garconId){
		if(context == null) context = TabletApplication.getAppContext();
        AtendimentoDAO atendimentoDAO = new AtendimentoDAO(context);
        boolean pertence = atendimentoDAO.pertenceAoGarcon(context, id, garconId);
        atendimentoDAO.finalize();
        return pertence;
    }

    public static boolean _pertenceAoGarcon(Context context, int id){
		// The waiter id defaults to the user id stored in the configuration for the given context.
		return AtendimentoDAO._pertenceAoGarcon(context, id, ConfiguracoesUtils.getConfig_UsuarioID(context));
	}

	public static boolean _pertenceAoGarcon(int id){
		return AtendimentoDAO._pertenceAoGarcon(TabletApplication.getAppContext(), id, ConfiguracoesUtils.getConfig_UsuarioID(TabletApplication.getAppContext()));
	}

}
