package net.norterel.restotablet.tasks.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Spinner adapter over (id, label) options kept in their given order. getItemId gives the option's
 * id, so Spinner.getSelectedItemId() returns the chosen key.
 */
public class OptionsAdapter<K extends Number> extends BaseAdapter {

    private final LayoutInflater inflater;
    private final List<Map.Entry<K, String>> options;

    public OptionsAdapter(Context context, Map<K, String> options) {
        this.inflater = LayoutInflater.from(context);
        this.options = new ArrayList<>(options.entrySet());
    }

    @Override
    public int getCount() {
        return options.size();
    }

    @Override
    public String getItem(int position) {
        return options.get(position).getValue();
    }

    @Override
    public long getItemId(int position) {
        return options.get(position).getKey().longValue();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bind(position, convertView, parent, android.R.layout.simple_spinner_item);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bind(position, convertView, parent, android.R.layout.simple_spinner_dropdown_item);
    }

    private View bind(int position, View convertView, ViewGroup parent, int layout) {
        View view = convertView != null ? convertView : inflater.inflate(layout, parent, false);
        ((TextView) view.findViewById(android.R.id.text1)).setText(getItem(position));
        return view;
    }
}
