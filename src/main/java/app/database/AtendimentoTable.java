/*
 * Stores atendimento rows in tb_atendimento of SSRestoTablet.db and answers whether one is pending
 * for a vendedor. Each instance opens a writable database through its own DatabaseHelper. After
 * finalize, db and helper are null and any further call fails. checkPendingAtendimento wraps the
 * open, query and release cycle, and hasPendingAtendimento adds the application context and the
 * user id from AppSettings.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import app.support.AppSettings;
import app.ui.TabletApplication;
import net.norterel.restotablet.mvc.model.Atendimento;

public class AtendimentoTable
  implements Releasable
{
  private DatabaseHelper helper;
  private SQLiteDatabase db;
  private static final int version = DatabaseVersion.getVersion();

  public static boolean hasPendingAtendimento(int paramInt)
  {
    return checkPendingAtendimento(TabletApplication.getAppContext(), paramInt, AppSettings.getUsuarioId(TabletApplication.getAppContext()));
  }

  public static boolean checkPendingAtendimento(Context paramContext, int paramInt1, int paramInt2)
  {
    // A null context is replaced by the application context before the table is opened.
    if (paramContext == null) {
      paramContext = TabletApplication.getAppContext();
    }
    AtendimentoTable at = new AtendimentoTable(paramContext);
    // paramInt1 is the atendimento ID and paramInt2 the vendedor that exists matches against.
    boolean flag = at.exists(paramContext, paramInt1, paramInt2);
    at.finalize();
    return flag;
  }

  public AtendimentoTable(Context paramContext)
  {
    this.helper = new DatabaseHelper(paramContext, "SSRestoTablet.db", version, createSql, dropSql);
    this.db = this.helper.getWritableDatabase();
  }

  public void saveAll(ArrayList<Atendimento> paramArrayList)
  {
    // Each element is inserted on its own with no transaction. tb_atendimento has no primary key,
    // so a repeated ID adds another row, and a -1 failure result from insert is ignored.
    for (Atendimento at : paramArrayList)
    {
      ContentValues cv = new ContentValues();
      cv.put("ID", at.getId());
      cv.put("UNIDADE", Integer.valueOf(at.getUnidade()));
      // CHECKIN is stored as 1 or 0, and the model's garcon value goes into the VENDEDOR column.
      cv.put("CHECKIN", Integer.valueOf(at.isCheckin() ? 1 : 0));
      cv.put("AMBIENTE", Integer.valueOf(at.getAmbiente()));
      cv.put("VENDEDOR", Integer.valueOf(at.getGarcon()));
      this.db.insert("tb_atendimento", null, cv);
    }
  }

  public void save(Atendimento paramAtendimento)
  {
    ContentValues cv = new ContentValues();
    cv.put("ID", paramAtendimento.getId());
    cv.put("UNIDADE", Integer.valueOf(paramAtendimento.getUnidade()));
    cv.put("CHECKIN", Integer.valueOf(paramAtendimento.isCheckin() ? 1 : 0));
    cv.put("AMBIENTE", Integer.valueOf(paramAtendimento.getAmbiente()));
    cv.put("VENDEDOR", Integer.valueOf(paramAtendimento.getGarcon()));
    this.db.insert("tb_atendimento", null, cv);
  }

  // Matches the atendimento in the current unidade when it is unassigned or assigned to the given vendedor.
  public boolean exists(Context c, int id, int vendedor)
  {
    // The unidade comes from app settings read through the application context. Example: id 5,
    // vendedor 7 and unidade 2 bind {"5","7","2"}. A row with ID 5, UNIDADE 2 and VENDEDOR NULL, 0
    // or 7 matches; one with VENDEDOR 8 does not.
    int unidade = AppSettings.getUnidade(TabletApplication.getAppContext());
    String where = " ( ID = ?  )  AND  ( VENDEDOR = 0 OR VENDEDOR IS NULL OR VENDEDOR = ? )  AND  ( UNIDADE = ? ) ";
    String[] whereArgs = { String.valueOf(id), String.valueOf(vendedor), String.valueOf(unidade) };
    Cursor c2 = this.db.query(true, "tb_atendimento", columns, where, whereArgs, null, null, null, null);
    boolean hasData = false;
    // Only the row count decides the result; no column values are read.
    if (c2.getCount() > 0)
    {
      hasData = true;
    }
    c2.close();
    c2.deactivate();
    return hasData;
  }

  public void upgrade()
  {
    // Calls the helper's onUpgrade directly with fixed versions 1 and 2, whatever the version
    // field holds.
    this.helper.onUpgrade(this.db, 1, 2);
  }

  public void finalize()
  {
    // The null checks let finalize run a second time without error.
    if (this.db != null) {
      this.db.close();
    }
    if (this.helper != null) {
      this.helper.close();
    }
    this.db = null;
    this.helper = null;
  }

  private static final String[] columns = { "ID", "UNIDADE", "CHECKIN", "AMBIENTE" };
  private static final String[] createSql = { "CREATE TABLE tb_atendimento (ID INTEGER NOT NULL, UNIDADE INTEGER NOT NULL, CHECKIN BOOL NULL, AMBIENTE INTEGER NULL, VENDEDOR INTEGER NULL );" };
  private static final String[] dropSql = { "DROP TABLE IF EXISTS tb_atendimento;" };
}
