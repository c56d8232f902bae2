/*
 * Keeps unit rows, each an id and a name, in the tb_unidade table of the same SSRestoTablet.db
 * file that ProdutoDAO uses. It opens one writable connection in the constructor and holds it
 * until finalize. Rows are written from Unidade objects and read back into them by position in
 * COLUNAS order.
 */
package net.norterel.restotablet.mvc.control;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.database.DatabaseHelper;
import app.database.DatabaseVersion;

import java.util.ArrayList;

import net.norterel.restotablet.mvc.model.Unidade;

public class UnidadeDAO implements InterfaceDAO
{
	private static final String TAG = "unidade";
	public static final String DATABASE_TABLE = "tb_unidade";
	private static final int DATABASE_VERSION = DatabaseVersion.getVersion();
    private static final String DATABASE_NAME = "SSRestoTablet.db";

    private static final String KEY_ID = "ID";
    private static final String KEY_NOME = "NOME";

    private static final String[] DROP_UNIDADES_TABLE = new String[]{
    	"DROP TABLE IF EXISTS " + DATABASE_TABLE + ";"
    };
    /**
     * ID is neither a primary key nor unique, so inserting the same id twice keeps both rows.
     * Update and delete by id then affect every row carrying that id.
     */
    private static final String[] CREATE_UNIDADES_TABLE = new String[]{
    	"CREATE TABLE " + DATABASE_TABLE + " (" +
    		KEY_ID + " INT NOT NULL, " + //DEPOIS FAZER UMA CHAVE PRIMARIA CONCATENADA COM O ALGO ENTRE PRODUTO E UNIDADE
    		KEY_NOME + " TEXT NOT NULL " +
    	");"
	};
    private static final String[] COLUNAS = {
    		KEY_ID,
    		KEY_NOME
    	};

    private DatabaseHelper helper;
	private SQLiteDatabase database;

	public UnidadeDAO(Context context)
	{
		helper = new DatabaseHelper(context, DATABASE_NAME, DATABASE_VERSION, CREATE_UNIDADES_TABLE, DROP_UNIDADES_TABLE);
		database = helper.getWritableDatabase();
	}

	public static UnidadeDAO create(Context context)
	{
		return new UnidadeDAO(context);
	}

	/**
	 * This closes the connection, then the helper, and nulls both, so any later query on this
	 * instance hits a null database.
	 */
	public void finalize() {
		if(database != null)
		{
			database.close();
		}
		if(helper != null)
		{
			helper.close();
		}
		database = null;
		helper = null;
	}

	public void recreate()
	{
		helper.onUpgrade(database, 1, 2); //Coloquei 1 e 2 de propósito pra forçar o upgrade
	}

	public void insert(Unidade unidade)
	{
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_ID, unidade.getId());
		initialValues.put(KEY_NOME, unidade.getNome());
		
		// A null name breaks NOT NULL, and SQLiteDatabase.insert then returns -1. That result is
		// ignored, so the row is skipped without an exception.
		database.insert(DATABASE_TABLE, null, initialValues);
	}

	public void insert(ArrayList<Unidade> unidades)
	{
		for(Unidade unidade : unidades)
		{
			ContentValues initialValues = new ContentValues();
			initialValues.put(KEY_ID, unidade.getId());
			initialValues.put(KEY_NOME, unidade.getNome());
			
			database.insert(DATABASE_TABLE, null, initialValues);
		}
	}

	public void update(Unidade unidade)
	{
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_ID, unidade.getId());
		initialValues.put(KEY_NOME, unidade.getNome());

		database.update(DATABASE_TABLE, initialValues, KEY_ID + " = ? ", new String[]{String.valueOf(unidade.getId())});
	}

	/**
	 * Only the object's id is used, so every row sharing that id is removed.
	 */
	public void delete(Unidade unidade)
	{
		database.delete(DATABASE_TABLE, KEY_ID + " = ? ", new String[]{String.valueOf(unidade.getId())});
	}

	public void deleteAll()
	{
		database.delete(DATABASE_TABLE, null, null);
	}

	public ArrayList<Unidade> listar()
	{
		ArrayList<Unidade> unidades = new ArrayList<Unidade>();
		// Rows are sorted by NOME, and distinct folds rows with equal id and name into one, which
		// can occur because ID is not unique.
		Cursor cursor = database.query(true, DATABASE_TABLE, COLUNAS, null, null, null, null, KEY_NOME, null);
		if (cursor.getCount() > 0)
		{
			cursor.moveToFirst();
			do 
			{
				Unidade unidade = new Unidade();
				unidade.setId(cursor.getInt(0));
				unidade.setNome(cursor.getString(1));
				unidades.add(unidade);
			}
			while(cursor.moveToNext());
		}
		cursor.close();
		cursor.deactivate();
		return unidades;
	}

	public Unidade getUnidade(int unidade_id)
	{
		Unidade unidade = null;
		// When an id is duplicated, ordering by NOME makes the alphabetically first name win. The
		// result is null when the id is absent.
		Cursor cursor = database.query(true, DATABASE_TABLE, COLUNAS, KEY_ID + " = ?", new String[] {String.valueOf(unidade_id)}, null, null, KEY_NOME, null);
		if (cursor.getCount() > 0)
		{
			unidade = new Unidade();
			cursor.moveToFirst();
			unidade.setId(cursor.getInt(0));
			unidade.setNome(cursor.getString(1));
		}
		cursor.close();
		cursor.deactivate();
		return unidade;
	}

	public Unidade getUnidadePorNome(String unidade_nome)
	{
		Unidade unidade = null;
		// The pattern is bound as given and there is no ORDER BY, so among several matches the one
		// returned is not fixed.
		Cursor cursor = database.query(true, DATABASE_TABLE, COLUNAS, KEY_NOME + " like ?", new String[] {unidade_nome}, null, null, null, null);
		if (cursor.getCount() > 0)
		{
			unidade = new Unidade();
			cursor.moveToFirst();
			unidade.setId(cursor.getInt(0));
			unidade.setNome(cursor.getString(1));
		}
		cursor.close();
		cursor.deactivate();
		return unidade;
	}
}
