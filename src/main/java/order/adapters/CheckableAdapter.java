/*
 * Shows a list of items as titled check cards in a RecyclerView and keeps a side list of the
 * checked items. The constructor seeds that list from each item's own checked flag. Each holder
 * binds one item, and a tap on its card flips both the flag and the list membership together, so
 * getSelectedItems reflects taps without a rescan.
 */
package order.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.norterel.restotablet.R;

public class CheckableAdapter<T extends CheckableAdapter.CheckableItem> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Contract the adapter needs from each row: a title for the label and a checked flag that it
     * reads on bind and writes on tap.
     */
    public interface CheckableItem {

        boolean isChecked();
        void setChecked(boolean checked);
        String getTitle();
    }

    /**
     * Kept in step with the items' checked flags by updateSelection and toggle, and returned
     * directly by getSelectedItems rather than as a copy.
     */
    private final List<T> selectedItems;
    private final List<T> items;

    public CheckableAdapter(List<T> items) {
        this.selectedItems = new ArrayList<>();
        this.items = items;
        this.updateSelection(items);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.simple_check_card_holder, parent, false);

        return new CheckableViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((CheckableViewHolder) holder).bind(this.items.get(position));
    }

    @Override
    public int getItemCount() {
        return this.items == null ? 0 : this.items.size();
    }

    public List<T> getSelectedItems() {
        return this.selectedItems;
    }

    /**
     * Rebuilds the selection from scratch. If the same item appears twice in the list it is added
     * twice, and a null list throws NullPointerException.
     */
    public void updateSelection(List<T> items) {
        this.selectedItems.clear();
        for (T item : items) {
            if (item.isChecked()) this.selectedItems.add(item);
        }
    }

    protected class CheckableViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final TextView titleLabel;
        private final CheckBox checkBox;

        private T item;

        public CheckableViewHolder(View itemView) {
            super(itemView);
            this.titleLabel = itemView.findViewById(R.id.labelDescription);
            this.checkBox = itemView.findViewById(R.id.checkbox);
            itemView.setOnClickListener(this);
        }

        /**
         * Reads the item's own flag rather than list membership, so the model is the source of
         * truth. The box, the list and the flag are all moved to the opposite state.
         */
        private void toggle() {
            boolean isSelected = this.item.isChecked();
            this.checkBox.setChecked(!isSelected);

            if (isSelected) {
                selectedItems.remove(this.item);
                this.item.setChecked(false);
            } else {
                selectedItems.add(this.item);
                this.item.setChecked(true);
            }
        }

        private void bind(T item) {
            this.item = item;
            this.titleLabel.setText(this.item.getTitle());
            this.checkBox.setChecked(this.item.isChecked());
        }

        @Override
        public void onClick(View v) {
            this.toggle();
        }
    }
}
