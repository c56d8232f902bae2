/*
 * Shows the products of a delivery order as read-only rows with id, name, quantity, and unit price
 * with total. The values are formatted through string resources of the context passed in, and rows
 * have no click handling.
 */
package order.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.norterel.restotablet.R;
import net.norterel.restotablet.mvc.model.ProdutoDelivery;

public class ProductDeliveryAdapter extends RecyclerView.Adapter<ProductDeliveryAdapter.ProductViewHolder> {

    private final List<ProdutoDelivery> products;
    /**
     * Used only for string formatting in bind; the layout inflater takes its context from the
     * parent view instead.
     */
    private final Context context;

    public ProductDeliveryAdapter(Context context, List<ProdutoDelivery> products) {
        this.context = context;
        this.products = products;
    }

    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.produto_delivery_holder, parent, false);

        return new ProductViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ProductViewHolder holder, int position) {
        holder.bind(products.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return this.products == null ? 0 : this.products.size();
    }

    class ProductViewHolder extends RecyclerView.ViewHolder {

        private final TextView idLabel;
        private final TextView nameLabel;
        private final TextView quantityLabel;
        private final TextView priceLabel;

        public ProductViewHolder(View itemView) {
            super(itemView);

            idLabel = itemView.findViewById(R.id.labelProdId);
            nameLabel = itemView.findViewById(R.id.labelProdName);
            quantityLabel = itemView.findViewById(R.id.labelProdQuantity);
            priceLabel = itemView.findViewById(R.id.labelProdPrice);
        }

        private void bind(ProdutoDelivery product) {

            // Converting to text first matters if the id is numeric, since setText(int) would look
            // it up as a string resource.
            idLabel.setText(String.valueOf(product.getProductId()));
            nameLabel.setText(product.getName());
            quantityLabel.setText(context.getString(R.string.quantity_formatted, product.getQuantity()));
            // price_formatted takes two arguments, unit price then total, in that order;
            // quantity_formatted takes one.
            priceLabel.setText(context.getString(R.string.price_formatted, product.getPrice(), product.getTotal()));
        }
    }
}
