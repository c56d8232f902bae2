/*
 * Adapts a list of Unidade objects for a Spinner, drawing each unit as an "id - name" text line in
 * both the closed view and the drop-down. The list is held by reference, not copied, and no
 * data-set observers are kept, so the spinner is not told when the list changes.
 */
package app.database;

import android.content.Context;
import android.content.res.Configuration;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import app.ui.TabletApplication;
import net.norterel.restotablet.mvc.model.Unidade;

public class UnitSpinnerAdapter implements SpinnerAdapter
{
	// Properties
	
	Context context;
	ArrayList<Unidade> units;
	
	// Constructors
	
	public UnitSpinnerAdapter(ArrayList<Unidade> u, Context c)
	{
		units = u;
		context = c;
	}
	
	// Methods
	
	@Override
	public int getCount()
	{
		return units.size();
	}
	
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent)
	{
		return getView(position, convertView, parent);
	}
	
	@Override
	public Object getItem(int position)
	{
		return units.get(position);
	}
	
	@Override
	public long getItemId(int position)
	{
		// Ids are list positions, which is why hasStableIds returns false.
		return position;
	}
	
	@Override
	public int getItemViewType(int position)
	{
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// A new TextView is built on every call and convertView is ignored. The view's tag holds
		// the unit id.
		TextView text = new TextView(context);
		text.setTextColor(Color.BLACK);
		text.setText(units.get(position).getId() + " - " + units.get(position).getNome());
		text.setTag(units.get(position).getId());
		// Overrides the black set above: a unit with id 0 is shown in red.
		text.setTextColor(units.get(position).getId() == 0 ? Color.RED : Color.BLACK);
		
		// Large, normal and small screens get sizes 32, 20 and 14. Any other size class keeps the
		// TextView default.
		if (TabletApplication.getScreenSizeClass() == Configuration.SCREENLAYOUT_SIZE_LARGE)
			text.setTextSize(32);
		else
			if (TabletApplication.getScreenSizeClass() == Configuration.SCREENLAYOUT_SIZE_NORMAL)
				text.setTextSize(20);
			else
				if (TabletApplication.getScreenSizeClass() == Configuration.SCREENLAYOUT_SIZE_SMALL)
					text.setTextSize(14);
		
		return text;
	}
	
	@Override
	public int getViewTypeCount()
	{
		return 1;
	}
	
	@Override
	public boolean hasStableIds()
	{
		return false;
	}
	
	@Override
	public boolean isEmpty()
	{
		return getCount() == 0;
	}
	
	@Override
	public void registerDataSetObserver(DataSetObserver ob)
	{
		
	}
	
	@Override
	public void unregisterDataSetObserver(DataSetObserver ob)
	{
		
	}
}
