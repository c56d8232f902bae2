/*
 * Adapts a Categoria list to a Spinner by building a new TextView per entry that shows nome and
 * carries the id in its tag. The dropdown reuses getView, and item ids are list positions. Data
 * set observers are not stored, so later changes to the list are never announced to the Spinner.
 */
package app.database;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import app.ui.TabletApplication;
import net.norterel.restotablet.mvc.model.Categoria;

public class CategoriaSpinnerAdapter
  implements SpinnerAdapter
{
  ArrayList<Categoria> categorias;
  Context context;

  public CategoriaSpinnerAdapter(ArrayList<Categoria> paramArrayList, Context paramContext)
  {
    this.categorias = paramArrayList;
    this.context = paramContext;
  }

  public int getCount()
  {
    return this.categorias.size();
  }

  public View getDropDownView(int paramInt, View paramView, ViewGroup paramViewGroup)
  {
    return getView(paramInt, paramView, paramViewGroup);
  }

  public Object getItem(int paramInt)
  {
    return this.categorias.get(paramInt);
  }

  public long getItemId(int paramInt)
  {
    return paramInt;
  }

  public int getItemViewType(int paramInt)
  {
    return 0;
  }

  public View getView(int paramInt, View paramView, ViewGroup paramViewGroup)
  {
    TextView categoria = new TextView(this.context);
    categoria.setTextColor(-16777216);
    // The tag holds the Categoria id as an Integer, so a chosen view yields its record id, while
    // getItemId only gives the position.
    categoria.setText(((Categoria)this.categorias.get(paramInt)).nome);
    categoria.setTag(Integer.valueOf(((Categoria)this.categorias.get(paramInt)).id));

    // Text size follows the screen size class
    if (TabletApplication.getScreenSizeClass() == 3){
      categoria.setTextSize(32.0F);
      return categoria;
    } else if(TabletApplication.getScreenSizeClass() == 2){
      categoria.setTextSize(20.0F);
      return categoria;
    } else if(TabletApplication.getScreenSizeClass() == 1){
      categoria.setTextSize(14.0F);
      return categoria;
    } else {
      return categoria;
    }
  }

  public int getViewTypeCount()
  {
    return 1;
  }

  public boolean hasStableIds()
  {
    return false;
  }

  public boolean isEmpty()
  {
    return getCount() == 0;
  }

  public void registerDataSetObserver(DataSetObserver paramDataSetObserver)
  {
  }

  public void unregisterDataSetObserver(DataSetObserver paramDataSetObserver)
  {
  }
}
