/*
 * Feeds InterfaceObj items to a spinner-style widget, showing each one's describe() text in a
 * simple text row and using its id as the row id. findPositionById maps an id back to a list
 * position.
 */
package order.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import net.norterel.restotablet.R;
import net.norterel.restotablet.mvc.model.InterfaceObj;

public class SimpleSpinnerAdapter<Type extends InterfaceObj> extends BaseAdapter {

    private final Context context;
    private final List<Type> items;
    private final LayoutInflater inflater;

    public SimpleSpinnerAdapter(Context context, List<Type> items) {
        this.context = context;
        this.items = items;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * A linear scan comparing with equals, so an Integer id matches by value. It returns the first
     * match, or null when absent, and each item's getId must be non-null.
     */
    public Integer findPositionById(Integer id) {

        for (int index = 0; index < this.items.size(); index++) {
            InterfaceObj obj = this.items.get(index);

            if (obj.getId().equals(id)) return index;
        }

        return null;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.isEmpty() ? null : this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is narrowed to int before widening to long, and an empty list reports -1.
        return this.items.isEmpty() ? -1 : this.items.get(position).getId().intValue();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            // Inflated without a parent, so the root's layout parameters are not applied. Recycled
            // views skip inflation.
            convertView = this.inflater.inflate(R.layout.simple_text_item, null);
        }

        InterfaceObj item = this.items.get(position);

        TextView textView = convertView.findViewById(R.id.text);
        textView.setText(item.describe());

        return convertView;
    }
}
