/*
 * Persists Categoria records in tb_categoria of SSRestoTablet.db and reads them all back sorted by
 * NOME. The constructor opens a writable database through its own DatabaseHelper. insert and
 * getAll use that connection, and finalize closes it, after which the instance cannot be used.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import net.norterel.restotablet.mvc.model.Categoria;

public class CategoriaTable
  implements Releasable
{
  private DatabaseHelper helper;
  private SQLiteDatabase db;
  private static final int version = DatabaseVersion.getVersion();

  public CategoriaTable(Context paramContext)
  {
    this.helper = new DatabaseHelper(paramContext, "SSRestoTablet.db", version, createSql, dropSql);
    this.db = this.helper.getWritableDatabase();
  }

  public void insert(Categoria paramCategoria)
  {
    ContentValues cv = new ContentValues();
    cv.put("ID", paramCategoria.getId());
    cv.put("NOME", paramCategoria.getNome());
    cv.put("APELIDO", paramCategoria.getApelido());
    cv.put("COR", Integer.valueOf(paramCategoria.getCor()));
    cv.put("PRIORIDADE", Integer.valueOf(paramCategoria.getPrioridade()));
    // ID is the table's INTEGER PRIMARY KEY, so inserting an existing ID fails inside insert. The
    // -1 it returns is not checked, and the old row stays in place.
    this.db.insert("tb_categoria", null, cv);
  }

  public ArrayList<Categoria> getAll()
  {
    ArrayList<Categoria> ret = new ArrayList();

    Cursor c = this.db.query(true, "tb_categoria", columns, null, null, null, null, "NOME", null);
    // An empty result skips the loop and returns an empty list. The do-while depends on
    // moveToFirst having landed on a row.
    if (c.getCount() > 0)
    {
      c.moveToFirst();
      do
      {
        Categoria cat = new Categoria();
        // Indices 0 to 4 follow the order of the columns array, so both must change together.
        cat.setId(c.getInt(0));
        cat.setNome(c.getString(1));
        cat.setApelido(c.getString(2));
        cat.setCor(c.getInt(3));
        cat.setPrioridade(c.getInt(4));

        ret.add(cat);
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

  private static final String[] columns = { "ID", "NOME", "APELIDO", "COR", "PRIORIDADE" };
  private static final String[] createSql = { "CREATE TABLE tb_categoria (ID INTEGER PRIMARY KEY, NOME TEXT NOT NULL, APELIDO TEXT NOT NULL, COR INTEGER NOT NULL, PRIORIDADE INTEGER NOT NULL );" };
  private static final String[] dropSql = { "DROP TABLE IF EXISTS tb_categoria;" };
}
