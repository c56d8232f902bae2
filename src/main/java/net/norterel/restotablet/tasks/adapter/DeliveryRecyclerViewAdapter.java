/*
 * Shows a list of delivery attendances as cards and reports a tapped card to the supplied
 * listener. onCreateViewHolder inflates a card and wires its click once, and onBindViewHolder
 * fills it from the item at that position. The holder keeps the bound item, so a tap sends
 * whatever the card currently shows. The list given to the constructor is the one held and later
 * refilled by redraw, so the caller and the adapter share the same list object.
 */
package net.norterel.restotablet.tasks.adapter;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import net.norterel.restotablet.R;
import net.norterel.restotablet.mvc.model.AtendimentoDelivery;
import net.norterel.restotablet.tasks.listerner.RecyclerViewAdapterListener;

public class DeliveryRecyclerViewAdapter extends RecyclerView.Adapter<DeliveryRecyclerViewAdapter.ViewHolder> {

    private final List<AtendimentoDelivery> deliveries;
    private final RecyclerViewAdapterListener<AtendimentoDelivery> listener;

    public DeliveryRecyclerViewAdapter(@NonNull List<AtendimentoDelivery> deliveries, @NonNull RecyclerViewAdapterListener<AtendimentoDelivery> listener) {
        this.deliveries = deliveries;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.delivery_card_holder, parent, false);

        return new DeliveryRecyclerViewAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.fill(deliveries.get(position));
    }

    @Override
    public int getItemCount() {
        return deliveries == null ? 0 : deliveries.size();
    }

    /**
     * Replaces the contents in place and refreshes every row. A null or empty argument is ignored,
     * so the previous rows stay on screen rather than being cleared.
     */
    public void redraw(List<AtendimentoDelivery> deliveries) {
        if (deliveries != null && !deliveries.isEmpty()) {
            this.deliveries.clear();
            this.deliveries.addAll(deliveries);
            notifyDataSetChanged();
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView labelName;
        private final TextView labelLancamentoId;
        private final TextView labelPhone;
        private final TextView labelAddress;

        /**
         * Last item bound to this holder. Holders are reused across positions, so fill updates
         * this on every bind and the click handler reads it when the card is tapped.
         */
        private AtendimentoDelivery dto;

        public ViewHolder(View itemView) {
            super(itemView);

            labelName = itemView.findViewById(R.id.labelName);
            labelLancamentoId = itemView.findViewById(R.id.labelLancamentoId);
            labelPhone = itemView.findViewById(R.id.labelPhone);
            labelAddress = itemView.findViewById(R.id.labelAddress);

            // Reads dto at tap time rather than capturing an item here; it stays null until the
            // first bind.
            itemView.setOnClickListener(v -> listener.gotItem(dto));
        }

        private void fill(AtendimentoDelivery dto) {
            this.dto = dto;

            labelName.setText(dto.getClienteNome());
            labelLancamentoId.setText(dto.getLancamentoId());
            labelPhone.setText(dto.getEntregaTelefones());
            labelAddress.setText(dto.getAddressLabel());
        }
    }
}
