/*
 * Presents Checkable items as a single-choice list of radio cards. selectedButtons maps a chosen
 * item to the radio button showing it. toggle keeps it to one entry by removing the earlier one
 * first, while registerSelected adds every item already checked, each with a null button. Tapping
 * an unchecked item clears the previous choice, both its flag and its button, before checking the
 * new one. Tapping the checked item unchecks it.
 */
package order.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.norterel.restotablet.R;

public class RadioAdapter<T extends Checkable> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * A HashMap, so when several entries are present, which one counts as previous or selected
     * follows hash order. The button value is null for entries added by registerSelected.
     */
    private final HashMap<T, RadioButton> selectedButtons;
    private final List<T> items;

    public RadioAdapter(List<T> items) {
        this.selectedButtons = new HashMap<>();
        this.items = items;
        this.registerSelected(this.items);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.simple_radio_card_holder, parent, false);

        return new RadioViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((RadioViewHolder) holder).bind(this.items.get(position));
    }

    @Override
    public int getItemCount() {
        return this.items == null ? 0 : this.items.size();
    }

    /**
     * Unchecks the flag of only one entry, then empties the map. Buttons on screen keep their
     * state until the next bind.
     */
    public void clearSelection() {

        if (this.selectedButtons.size() > 0) {
            Map.Entry<T, RadioButton> entry = this.selectedButtons.entrySet().iterator().next();
            T item = entry.getKey();
            item.setChecked(false);
        }
        this.selectedButtons.clear();
    }

    /**
     * Returns null when nothing is chosen. With several entries it returns whichever one the map
     * yields first.
     */
    public T getSelected() {
        if (this.selectedButtons.size() == 0) return null;
        Map.Entry<T, RadioButton> entry = this.selectedButtons.entrySet().iterator().next();
        return entry.getKey();
    }

    public void registerSelected(List<T> items) {
        for (T item : items) {
            if (item.isChecked()) this.selectedButtons.put(item, null);
        }
    }

    protected class RadioViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final TextView descriptionLabel;
        private final RadioButton radioButton;

        private T item;

        public RadioViewHolder(View itemView) {
            super(itemView);
            this.descriptionLabel = itemView.findViewById(R.id.labelDescription);
            this.radioButton = itemView.findViewById(R.id.radioSelect);
            itemView.setOnClickListener(this);
        }

        private void toggle() {
            boolean isSelected = this.item.isChecked();
            this.radioButton.setChecked(!isSelected);

            if (isSelected) {
                this.item.setChecked(false);
                selectedButtons.remove(this.item);
            } else {

                // Only one item may be selected: clear the previous one first
                if (selectedButtons.size() > 0) {
                    Map.Entry<T, RadioButton> previous = selectedButtons.entrySet().iterator().next();
                    previous.getKey().setChecked(false);
                    // A button is stored only after a tap, so entries seeded by registerSelected
                    // have none. notifyDataSetChanged then rebinds every row so that each button
                    // again reflects its item's flag.
                    if (previous.getValue() != null) previous.getValue().setChecked(false);
                    selectedButtons.remove(previous.getKey());
                    notifyDataSetChanged();
                }

                this.item.setChecked(true);
                selectedButtons.put(this.item, this.radioButton);
            }
        }

        private void bind(T item) {
            this.item = item;
            this.descriptionLabel.setText(this.item.getTitle());
            this.radioButton.setChecked(this.item.isChecked());
        }

        @Override
        public void onClick(View v) {
            this.toggle();
        }
    }
}
