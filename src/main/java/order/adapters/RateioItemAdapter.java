/*
 * Lists the items of a split as rows with a switch and lets the user pick which items take part. A
 * running selectedCount is kept beside each item's selected flag. After every tap or clear,
 * RateioItemSubAtendimento.distribute is called with the order, all items and that count, and then
 * every row is redrawn so it shows whatever distribute left on the items. Each row reads its
 * sub-entry, quantity, unit price and total from its item.
 */
package order.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.support.MoneyFormat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.norterel.restotablet.R;
import net.norterel.restotablet.mvc.model.PedidoAtendimentoDTO;
import net.norterel.restotablet.mvc.model.RateioItemSubAtendimento;

public class RateioItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final PedidoAtendimentoDTO order;
    private final List<RateioItemSubAtendimento> items;
    /**
     * Must match the number of items flagged selected. It is set at construction, moved by one per
     * tap and reset to zero by clearSelection.
     */
    private int selectedCount;

    public RateioItemAdapter(List<RateioItemSubAtendimento> items, PedidoAtendimentoDTO order) {
        this.items = items;
        this.order = order;
        countSelected();
    }

    /**
     * Adds to the field's existing value, so it relies on starting from zero and is run only from
     * the constructor.
     */
    private void countSelected() {
        for (RateioItemSubAtendimento item : this.items) {
            if (item.isSelected()) {
                this.selectedCount++;
            }
        }
    }

    public int getSelectedCount() {
        return selectedCount;
    }

    /**
     * Rescans the flags instead of relying on selectedCount and returns a new list. Null or empty
     * items give the shared empty list, which cannot be modified.
     */
    public List<RateioItemSubAtendimento> getSelectedItems() {

        if (this.items == null || this.items.isEmpty()) return Collections.emptyList();

        List<RateioItemSubAtendimento> list = new ArrayList<>();

        for (RateioItemSubAtendimento item : this.items) {
            if (item.isSelected()) list.add(item);
        }

        return list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rateio_item_card_holder, parent, false);

        return new RateioItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((RateioItemViewHolder) holder).bind(this.items.get(position));
    }

    @Override
    public int getItemCount() {
        return this.items == null ? 0 : this.items.size();
    }

    /**
     * The count is zeroed even when there are no items, but distribute and the redraw run only
     * when items exist.
     */
    public void clearSelection() {
        this.selectedCount = 0;
        if (this.items == null || this.items.isEmpty()) return;

        for (RateioItemSubAtendimento item : this.items) {
            item.setSelected(false);
        }

        RateioItemSubAtendimento.distribute(this.order, this.items, this.selectedCount);
        notifyDataSetChanged();
    }

    protected class RateioItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final TextView descriptionLabel;
        private final Switch itemSwitch;

        private RateioItemSubAtendimento item;

        public RateioItemViewHolder(View itemView) {
            super(itemView);

            descriptionLabel = itemView.findViewById(R.id.labelDescription);
            itemSwitch = itemView.findViewById(R.id.btnSwitch);

            itemView.setOnClickListener(this);
        }

        private void toggle() {
            boolean isSelected = this.item.isSelected();

            this.itemSwitch.setChecked(!isSelected);

            if (isSelected) {
                this.item.setSelected(false);
                RateioItemAdapter.this.selectedCount--;
            }
            else {
                this.item.setSelected(true);
                RateioItemAdapter.this.selectedCount++;
            }

            // Called after the flag and count change so that distribute sees the new selection.
            // The full redraw follows because distribute receives every item, not just this one.
            RateioItemSubAtendimento.distribute(RateioItemAdapter.this.order, RateioItemAdapter.this.items, RateioItemAdapter.this.selectedCount);
            RateioItemAdapter.this.notifyDataSetChanged();
        }

        private void bind(RateioItemSubAtendimento item) {
            this.item = item;

            // Reads as "<sub-entry>: <quantity> X <unit price> = <total>". getQde,
            // getValorUnitario and getValorTotal must return non-null numbers, since each is
            // unboxed here.
            descriptionLabel.setText(item.getSubAtendimento()+ ": " +
                    MoneyFormat.formatDecimal(item.getQde().floatValue()) + " X " +
                    MoneyFormat.formatRaw(item.getValorUnitario().doubleValue()) + " = " +
                    MoneyFormat.formatCurrency(item.getValorTotal().doubleValue())

            );

            this.itemSwitch.setChecked(item.isSelected());
        }

        @Override
        public void onClick(View view) {
            toggle();
        }
    }
}
