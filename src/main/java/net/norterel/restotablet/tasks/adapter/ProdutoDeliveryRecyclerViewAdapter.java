/*
 * Displays the products of one delivery as read-only rows, each with id, name, quantity and price.
 * The adapter creates one holder per row and binds the ProdutoDelivery at that position. Quantity
 * and price text is built through string resources using the Context given to the constructor
 * rather than the parent view's context.
 */
package net.norterel.restotablet.tasks.adapter;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import net.norterel.restotablet.R;
import net.norterel.restotablet.mvc.model.ProdutoDelivery;

public class ProdutoDeliveryRecyclerViewAdapter extends RecyclerView.Adapter<ProdutoDeliveryRecyclerViewAdapter.ViewHolder> {

    private final Context context;
    private final List<ProdutoDelivery> produtoDeliveries;

    public ProdutoDeliveryRecyclerViewAdapter(@NonNull Context context, @NonNull List<ProdutoDelivery> produtoDeliveries) {
        this.context = context;
        this.produtoDeliveries = produtoDeliveries;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.produto_delivery_holder, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.fill(produtoDeliveries.get(position));
    }

    @Override
    public int getItemCount() {
        return produtoDeliveries == null ? 0 : produtoDeliveries.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView labelProdId;
        private final TextView labelProdName;
        private final TextView labelProdQuantity;
        private final TextView labelProdPrice;

        public ViewHolder(View itemView) {
            super(itemView);

            labelProdId = itemView.findViewById(R.id.labelProdId);
            labelProdName = itemView.findViewById(R.id.labelProdName);
            labelProdQuantity = itemView.findViewById(R.id.labelProdQuantity);
            labelProdPrice = itemView.findViewById(R.id.labelProdPrice);
        }

        private void fill(ProdutoDelivery dto) {
            // Converted with String.valueOf so the number is shown as text; passing an int to
            // setText would instead be taken as a string resource id.
            labelProdId.setText(String.valueOf(dto.getProductId()));
            labelProdName.setText(dto.getName());
            // The quantity_formatted resource receives the quantity as its single format argument.
            labelProdQuantity.setText(context.getString(R.string.quantity_formatted, dto.getQuantity()));
            // The price_formatted resource receives the unit price and then the total, in that
            // order, as its two format arguments.
            labelProdPrice.setText(context.getString(R.string.price_formatted, dto.getPrice(), dto.getTotal()));
        }
    }
}
