/*
 * Adapts any list of InterfaceObj to a Spinner, labelling each item by filling a format template
 * with the object's describe() text and getId() value. Each view is a new TextView tagged with the
 * id and sized by screen size class. The dropdown reuses getView, and observers are not stored.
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
import net.norterel.restotablet.mvc.model.InterfaceObj;

public class InterfaceObjSpinnerAdapter
  implements SpinnerAdapter
{
  String labelFormat = "{name} - Cód.{id}";
  ArrayList<? extends InterfaceObj> items;
  Context context;

  public InterfaceObjSpinnerAdapter(ArrayList<? extends InterfaceObj> paramArrayList, Context paramContext, String lblFormat)
  {
    this.items = paramArrayList;
    this.context = paramContext;
    // An empty format keeps the default template; a null one throws at length().
    if (lblFormat.length() > 0) {
      this.labelFormat = lblFormat;
    }
  }

  public int getCount()
  {
    return this.items.size();
  }

  public View getDropDownView(int paramInt, View paramView, ViewGroup paramViewGroup)
  {
    return getView(paramInt, paramView, paramViewGroup);
  }

  public Object getItem(int paramInt)
  {
    return this.items.get(paramInt);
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
    int rowId = ((InterfaceObj)this.items.get(paramInt)).getId();
    String description = ((InterfaceObj)this.items.get(paramInt)).describe();
    String label = description;
    // {name} is replaced before {id}, so a description that itself contains "{id}" also receives
    // the id. Example: describe() "Bar" and id 12 with the default format give "Bar - Cód.12". A
    // format without placeholders is shown as written.
    if (this.labelFormat.length() > 0) {
      label = this.labelFormat.replace("{name}", ((InterfaceObj)this.items.get(paramInt)).describe()).replace("{id}", String.valueOf(((InterfaceObj)this.items.get(paramInt)).getId()));
    }
    TextView ifcobj = new TextView(this.context);
    ifcobj.setTextColor(-16777216);
    ifcobj.setText(label);
    // The tag holds the object id, so a caller can recover it whatever the label format is.
    ifcobj.setTag(Integer.valueOf(rowId));

    // Text size follows the screen size class
    if (TabletApplication.getScreenSizeClass() == 3){
      ifcobj.setTextSize(32.0F);
      return ifcobj;
    } else if(TabletApplication.getScreenSizeClass() == 2){
      ifcobj.setTextSize(20.0F);
      return ifcobj;
    } else if(TabletApplication.getScreenSizeClass() == 1){
      ifcobj.setTextSize(14.0F);
      return ifcobj;
    } else {
      return ifcobj;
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
