/*
 * Persists Garcon records (ID, NOME, SENHA) in tb_garcon and lists them back. loadAll is the
 * one-shot path: it opens a table and reads every row. It releases the connection in a finally
 * block, so finalize runs even if getAll throws. Instances built directly must be finalized by the
 * caller.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import net.norterel.restotablet.mvc.model.Garcon;

public class GarconTable
  implements Releasable
{
  private DatabaseHelper helper;
  private SQLiteDatabase db;
  private static final int version = DatabaseVersion.getVersion();

  public static ArrayList<Garcon> loadAll(Context paramContext)
  {
    GarconTable gt = new GarconTable(paramContext);
    ArrayList<Garcon> ret2;
    try {
      ret2 = gt.getAll();
    } finally {
      gt.finalize();
    }

    return ret2;
  }

  public GarconTable(Context paramContext)
  {
    this.helper = new DatabaseHelper(paramContext, "SSRestoTablet.db", version, createSql, dropSql);
    this.db = this.helper.getWritableDatabase();
  }

  public void saveAll(ArrayList<Garcon> paramArrayList)
  {
    // Each element is inserted on its own with no transaction. A duplicate ID violates the primary
    // key, insert returns an unchecked -1, and the loop moves on to the next element.
    for (Garcon g : paramArrayList)
    {
      ContentValues cv = new ContentValues();
      cv.put("ID", g.getId());
      cv.put("NOME", g.getNome());
      cv.put("SENHA", g.getSenha());
      this.db.insert("tb_garcon", null, cv);
    }
  }

  public void save(Garcon g)
  {
    ContentValues cv = new ContentValues();
    cv.put("ID", g.getId());
    cv.put("NOME", g.getNome());
    cv.put("SENHA", g.getSenha());
    this.db.insert("tb_garcon", null, cv);
  }

  public ArrayList<Garcon> getAll()
  {
    ArrayList<Garcon> ret = new ArrayList();

    // No orderBy is given, so rows come back in whatever order SQLite returns them, unlike the
    // NOME ordering in CategoriaTable.
    Cursor c = this.db.query(true, "tb_garcon", columns, null, null, null, null, null, null);
    if (c.getCount() > 0)
    {
      c.moveToFirst();
      do
      {
        Garcon g = new Garcon();
        // Column indices 0 to 2 match the order of the columns array.
        g.setId(c.getInt(0));
        g.setNome(c.getString(1));
        g.setSenha(c.getString(2));
        ret.add(g);
      } while (c.moveToNext());
    }
    c.close();
    c.deactivate();
    return ret;
  }

  public void upgrade()
  {
    this.helper.onUpgrade(this.db, 1, 2);
  }

  public void finalize()
  {
    if (this.db != null) {
      this.db.close();
    }
    if (this.helper != null) {
      this.helper.close();
    }
    this.db = null;
    this.helper = null;
  }

  private static final String[] columns = { "ID", "NOME", "SENHA" };
  private static final String[] createSql = { "CREATE TABLE tb_garcon (ID INTEGER PRIMARY KEY, NOME TEXT NOT NULL, SENHA TEXT NOT NULL );" };
  private static final String[] dropSql = { "DROP TABLE IF EXISTS tb_garcon;" };
}
