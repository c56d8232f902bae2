/*
 * Lists order line items, each showing product, quantity, order number and an optional changed
 * quantity, and lets the user pick items for a later action read through getSelectedItems. A tap
 * toggles an item in the adapter's own selectedItems list. A long press opens a
 * ProductQuantityDialog to set a new quantity, and confirming it also selects the item. The
 * checkbox is derived from selectedItems at bind time, so membership in that list, compared with
 * equals, decides what is shown as selected. Removing an item from the selection also clears its
 * changed quantity.
 */
package net.norterel.restotablet.tasks.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import net.norterel.restotablet.R;
import net.norterel.restotablet.dialogs.ProductQuantityDialog;
import net.norterel.restotablet.mvc.model.PedidoDetalhe;

public class PedidoDetalheRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<PedidoDetalhe> pedidoDetalhes;
    private final List<PedidoDetalhe> selectedItems = new ArrayList<>();

    public PedidoDetalheRecyclerViewAdapter(@NonNull List<PedidoDetalhe> pedidoDetalhes) {
        this.pedidoDetalhes = pedidoDetalhes;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.pedido_detalhe_list_holder, parent, false);

        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Holder myHolder = (Holder) holder;
        myHolder.fill(pedidoDetalhes.get(position));
    }

    @Override
    public int getItemCount() {
        return pedidoDetalhes == null ? 0 : pedidoDetalhes.size();
    }

    /**
     * Returns the adapter's own list, so later taps change what the caller holds.
     */
    public List<PedidoDetalhe> getSelectedItems() {
        return selectedItems;
    }

    protected class Holder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private final TextView productName;
        private final TextView productQuantity;
        private final TextView productQuantityChanged;
        private final TextView orderNumber;
        private final CheckBox selected;
        private final Context context;

        /**
         * Current bound item. Click handlers are attached once in the constructor and act on
         * whatever fill last stored here.
         */
        private PedidoDetalhe item;

        public Holder(View itemView) {
            super(itemView);

            context = itemView.getContext();
            selected = itemView.findViewById(R.id.selected);
            orderNumber = itemView.findViewById(R.id.orderNumber);
            productName = itemView.findViewById(R.id.productName);
            productQuantity = itemView.findViewById(R.id.productQuantity);
            productQuantityChanged = itemView.findViewById(R.id.productQuantityChanged);

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        private void fill(PedidoDetalhe item) {
            this.item = item;

            productName.setText(item.getDescricao());
            productQuantity.setText(item.getQuantidade());
            orderNumber.setText(item.getPedido());
            // Recomputed on every bind because a recycled holder may still show the checkbox state
            // of the row it displayed before.
            selected.setChecked(selectedItems.contains(item));

            fillQuantityChanged(item);
        }

        @Override
        public void onClick(View v) {
            addOrRemoveSelectedItem();
        }

        @Override
        public boolean onLongClick(View v) {
            // The dialog opens with the item's current quantity and uses its description as the
            // title.
            new ProductQuantityDialog(context) {
                @Override
                public void onConfirm(Float quantity) {
                    Toast.makeText(context, quantity.toString(), Toast.LENGTH_SHORT).show();

                    // Confirming only ever adds to the selection: a new quantity on an unselected
                    // item selects it, while on an already selected item it just updates the shown
                    // value.
                    item.setQuantidadeChanged(quantity);
                    fillQuantityChanged(item);

                    if (!selectedItems.contains(item)) {
                        addOrRemoveSelectedItem();
                    }
                }

                @Override
                public void onCancel() {
                    // nothing here
                }
            }.setQuantity(item.getQuantidadeAsFloat()).setTitle(item.getDescricao()).show();

            // Returning true consumes the long press, so the ordinary click handler does not also
            // toggle the selection.
            return true;
        }

        /**
         * Toggles membership and updates the checkbox directly for immediate feedback. Deselecting
         * resets the changed quantity to null, so a dropped item keeps no pending edit: an item
         * selected with a changed quantity of 2.0 shows an empty label after one more tap.
         */
        private void addOrRemoveSelectedItem() {
            boolean has = selectedItems.contains(item);
            selected.setChecked(!has);

            if (has) {
                selectedItems.remove(item);

                item.setQuantidadeChanged(null);
                fillQuantityChanged(item);
            } else {
                selectedItems.add(item);
            }
        }

        /**
         * Null means no change was requested and shows an empty label; otherwise the Float's
         * toString is shown, so 1.5 appears as "1.5".
         */
        private void fillQuantityChanged(PedidoDetalhe item) {
            Float quantity = item.getQuantidadeChanged();

            if (quantity == null) {
                productQuantityChanged.setText("");
            } else {
                productQuantityChanged.setText(quantity.toString());
            }
        }
    }
}
