/*
 * Lists order lines with a check box, product name, quantity, order number and an optional changed
 * quantity. A tap toggles a line in the adapter's selection list. A long press opens a quantity
 * dialog whose confirmed value is stored on the line and also selects it. Deselecting a line
 * discards its changed quantity, so a line loses any edit when it is unselected. Selection lives
 * only in the adapter's list, not on the line objects, and the caller reads it through
 * getSelectedItems.
 */
package order.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.norterel.restotablet.R;
import net.norterel.restotablet.mvc.model.PedidoDetalhe;

import app.ui.dialogs.ProductQuantityDialog;

public class OrderDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<PedidoDetalhe> items;
    /**
     * Membership is tested with contains, so PedidoDetalhe equality decides whether a rebound line
     * shows as checked. The list starts empty on every construction.
     */
    private final List<PedidoDetalhe> selectedItems;

    public OrderDetailAdapter(List<PedidoDetalhe> items) {
        this.selectedItems = new ArrayList<>();
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.pedido_detalhe_list_holder, parent, false);

        return new OrderDetailViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        OrderDetailViewHolder detailViewHolder = (OrderDetailViewHolder) holder;
        detailViewHolder.bind(this.items.get(position));
    }

    @Override
    public int getItemCount() {
        return this.items == null ? 0 : this.items.size();
    }

    public List<PedidoDetalhe> getSelectedItems() {
        return this.selectedItems;
    }

    protected class OrderDetailViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        private final Context context;
        private final CheckBox checkBox;
        private final TextView orderLabel;
        private final TextView nameLabel;
        private final TextView quantityLabel;
        private final TextView changedQuantityLabel;

        private PedidoDetalhe detail;

        public OrderDetailViewHolder(View itemView) {
            super(itemView);

            this.context = itemView.getContext();
            this.checkBox = itemView.findViewById(R.id.selected);
            this.orderLabel = itemView.findViewById(R.id.orderNumber);
            this.nameLabel = itemView.findViewById(R.id.productName);
            this.quantityLabel = itemView.findViewById(R.id.productQuantity);
            this.changedQuantityLabel = itemView.findViewById(R.id.productQuantityChanged);

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        /**
         * Deselecting also resets the changed quantity to null and clears its label, so unselected
         * lines never keep an edited quantity. Selecting leaves in place any quantity set by the
         * dialog.
         */
        private void toggleSelection() {
            boolean isSelected = OrderDetailAdapter.this.selectedItems.contains(this.detail);

            this.checkBox.setChecked(!isSelected);
            if (isSelected) {
                OrderDetailAdapter.this.selectedItems.remove(this.detail);
                this.detail.setChangedQuantity(null);
                this.bindPrice(this.detail);
            }
            else OrderDetailAdapter.this.selectedItems.add(this.detail);
        }

        private void bind(PedidoDetalhe detail) {
            this.detail = detail;
            nameLabel.setText(detail.getProductName());
            quantityLabel.setText(detail.getFormattedQuantity());
            orderLabel.setText(detail.getOrderNumber());
            // The checked state comes from the adapter's list because holders are recycled, and
            // the previous line's state must not carry over into this row.
            checkBox.setChecked(OrderDetailAdapter.this.selectedItems.contains(detail));
            bindPrice(detail);
        }

        /**
         * Despite its name, this shows the changed quantity; an empty label means no change was
         * entered.
         */
        private void bindPrice(PedidoDetalhe detail) {

            Float quantidadeAlterada = detail.getChangedQuantity();
            if (quantidadeAlterada == null) changedQuantityLabel.setText("");

            else changedQuantityLabel.setText(quantidadeAlterada.toString());
        }

        @Override
        public void onClick(View view) {
            toggleSelection();
        }

        @Override
        public boolean onLongClick(View view) {

            // The dialog starts from the line's current quantity with the product name as title,
            // and cancelling does nothing. Returning true consumes the long press so the
            // short-click toggle does not also fire.
            new ProductQuantityDialog(context) {

                @Override
                public void onQuantityConfirmed(Float quantity) {
                    // The confirmed value is echoed in a toast, stored and shown before the
                    // selection check. An already selected line therefore keeps its selection
                    // instead of being toggled off.
                    Toast.makeText(context, quantity.toString(), Toast.LENGTH_SHORT).show();
                    detail.setChangedQuantity(quantity);
                    bindPrice(detail);

                    // A changed quantity selects the item
                    if (!selectedItems.contains(detail)) toggleSelection();
                }

                @Override
                public void onCancelled() {

                }

            }.
                    setQuantity(this.detail.getQuantity()).
                    setTitle(this.detail.getProductName()).
                    show();

            return true;
        }
    }
}
