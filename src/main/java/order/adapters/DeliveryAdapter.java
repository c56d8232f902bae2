/*
 * Lists delivery orders as cards showing customer name, entry id, phone and address, and passes
 * the tapped delivery to a listener supplied by the caller. replaceItems swaps the contents in
 * place and redraws every row.
 */
package order.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.norterel.restotablet.tasks.listerner.RecyclerViewAdapterListener;

import net.norterel.restotablet.R;
import net.norterel.restotablet.mvc.model.AtendimentoDelivery;

public class DeliveryAdapter extends RecyclerView.Adapter<DeliveryAdapter.DeliveryViewHolder> {

    /**
     * Changed in place by replaceItems, so the caller's list must support clear and addAll. A null
     * list shows no rows.
     */
    private final List<AtendimentoDelivery> deliveries;
    private final RecyclerViewAdapterListener<AtendimentoDelivery> listener;

    public DeliveryAdapter(List<AtendimentoDelivery> deliveries, RecyclerViewAdapterListener<AtendimentoDelivery> listener) {
        this.deliveries = deliveries;
        this.listener = listener;
    }

    @Override
    public DeliveryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.delivery_card_holder, parent, false);

        return new DeliveryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(DeliveryViewHolder holder, int position) {
        holder.bind(deliveries.get(position));
    }

    @Override
    public int getItemCount() {
        return this.deliveries == null ? 0 : this.deliveries.size();
    }

    class DeliveryViewHolder extends RecyclerView.ViewHolder {

        private final TextView nameLabel;
        private final TextView idLabel;
        private final TextView phoneLabel;
        private final TextView addressLabel;

        /**
         * Remembered at bind time so that the click handler reports the delivery this recycled
         * holder currently shows.
         */
        private AtendimentoDelivery delivery;

        public DeliveryViewHolder(View itemView) {
            super(itemView);

            nameLabel = itemView.findViewById(R.id.labelName);
            idLabel = itemView.findViewById(R.id.labelLancamentoId);
            phoneLabel = itemView.findViewById(R.id.labelPhone);
            addressLabel = itemView.findViewById(R.id.labelAddress);

            // One listener per holder, set once. The delivery it reports changes with each bind.
            itemView.setOnClickListener(this::onItemClick);
        }

        private void bind(AtendimentoDelivery delivery) {

            this.delivery = delivery;

            nameLabel.setText(delivery.getClienteNome());
            idLabel.setText(delivery.getLancamentoId());
            phoneLabel.setText(delivery.getEntregaTelefones());
            addressLabel.setText(delivery.getAddressLabel());
        }

        private void onItemClick(View view) {
            DeliveryAdapter.this.listener.gotItem(this.delivery);
        }
    }

    /**
     * A null argument leaves the list untouched. Otherwise the contents are replaced and
     * notifyDataSetChanged redraws all rows, since no finer change information is worked out.
     */
    public void replaceItems(List<AtendimentoDelivery> items) {
        if (items == null) return;

        this.deliveries.clear();
        this.deliveries.addAll(items);
        this.notifyDataSetChanged();
    }
}
