/*
 * A generic checklist: each row shows an item's description and a checkbox, and the item itself
 * carries its selected flag through ISimpleCheck. The adapter keeps selectedItems in step with
 * those flags. It seeds the list from the flags in the constructor, and each tap flips an item's
 * flag and adds or removes it. Callers read the result from getSelectedItems, which returns the
 * adapter's own list.
 */
package net.norterel.restotablet.tasks.adapter;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.norterel.restotablet.R;

public class SimpleCheckBoxRecyclerViewAdapter<T extends SimpleCheckBoxRecyclerViewAdapter.ISimpleCheck> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<T> list;
    private final List<T> selectedItems = new ArrayList<>();

    public SimpleCheckBoxRecyclerViewAdapter(@NonNull List<T> list) {
        this.list = list;
        populeSelectedItens(list);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.simple_check_card_holder, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Holder myHolder = (Holder) holder;
        myHolder.fill(list.get(position));
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    /**
     * Rebuilds selectedItems from the flags of the given items, so three items flagged true,
     * false, true leave the first and third selected. It changes only the selection; the rows
     * still come from the list given to the constructor.
     */
    public void populeSelectedItens(List<T> list) {
        selectedItems.clear();

        for (T check : list) {
            if (check.isSelected()) {
                selectedItems.add(check);
            }
        }
    }

    public List<T> getSelectedItems() {
        return selectedItems;
    }

    protected class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView labelDescription;
        private final CheckBox checkBox;

        private T item;

        public Holder(View itemView) {
            super(itemView);

            labelDescription = itemView.findViewById(R.id.labelDescription);
            checkBox = itemView.findViewById(R.id.checkbox);

            itemView.setOnClickListener(this);
        }

        private void fill(T item) {
            this.item = item;

            labelDescription.setText(item.getDescription());
            // The checkbox comes from the item's own flag, not from selectedItems.
            checkBox.setChecked(item.isSelected());
        }

        @Override
        public void onClick(View v) {
            addOrRemoveSelectedItem();
        }

        /**
         * The item's flag decides the direction, and the list and the flag are changed together so
         * they stay consistent with each other.
         */
        private void addOrRemoveSelectedItem() {
            boolean has = item.isSelected();
            checkBox.setChecked(!has);

            if (has) {
                selectedItems.remove(item);
                item.setSelected(false);
            } else {
                selectedItems.add(item);
                item.setSelected(true);
            }
        }
    }

    /**
     * Contract for a row: a label plus a mutable selected flag that the adapter reads on bind and
     * writes on tap.
     */
    public interface ISimpleCheck {
        String getDescription();

        boolean isSelected();

        void setSelected(boolean selected);
    }
}
