/*
 * Groups order lines into sticky-header sections, one per run of lines sharing an order number,
 * with a checkable header per section and a checkable row per line. Two selections are tracked:
 * selectedHeaders holds order numbers chosen as a whole, and selectedDetails holds lines chosen
 * one by one plus lines marked order-selected once they are bound. Header clicks mark or unmark
 * every line of each matching section and refresh those sections. A line marked order-selected
 * shows checked and its row is disabled. Long-pressing a line edits its quantity through a dialog,
 * and unselecting a line drops that edit.
 */
package order.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import net.norterel.restotablet.R;
import net.norterel.restotablet.mvc.model.PedidoDetalhe;

import org.zakariya.stickyheaders.SectioningAdapter;

import app.ui.dialogs.ProductQuantityDialog;

public class OrderSectionAdapter extends SectioningAdapter {

    /**
     * One run of consecutive lines. index is its position in sections and is used to refresh it.
     * allChecked starts from initChecked and is cleared only when its header is deselected.
     */
    private class Section {
        private int index;
        private String title;
        private final List<PedidoDetalhe> details;
        private boolean allChecked;

        Section() {
            this.details = new ArrayList<>();
        }
    }

    private final List<Section> sections;
    private final List<PedidoDetalhe> selectedDetails;
    private final List<String> selectedHeaders;
    private final List<PedidoDetalhe> details;

    /**
     * With initChecked, every section starts with its header selected, and the titles enter
     * selectedHeaders when the headers are first bound.
     */
    public OrderSectionAdapter(List<PedidoDetalhe> details, boolean initChecked) {
        this.selectedDetails = new ArrayList<>();
        this.selectedHeaders = new ArrayList<>();
        this.sections = new ArrayList<>();
        this.details = details;

        groupByOrder(details, initChecked);
    }

    // Consecutive details with the same order number form one section
    private void groupByOrder(List<PedidoDetalhe> details, boolean initChecked) {

        String previous = "";
        int counter = 0;
        Section section = null;

        for (PedidoDetalhe detail : details) {

            // The first line always opens a section because section is still null. After that, a
            // new section starts whenever the order number differs from the previous line's.
            // Example: order numbers A, A, B, A give three sections: A (index 0, two lines), B
            // (index 1) and A again (index 2). So one number can head several sections.
            if (section == null || !TextUtils.equals(detail.getOrderNumber(), previous)) {
                section = new Section();
                previous = detail.getOrderNumber();
                section.title = previous;
                section.index = counter;
                section.allChecked = initChecked;
                sections.add(section);
                counter++;
            }

            section.details.add(detail);
        }
    }

    @Override
    public int getNumberOfItemsInSection(int i1) {
        return this.sections.get(i1) == null ? 0 : this.sections.get(i1).details.size();
    }

    @Override
    public int getNumberOfSections() {
        return this.sections.size();
    }

    @Override
    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup viewGroup, int i) {
        LayoutInflater li = LayoutInflater.from(viewGroup.getContext());
        View view = li.inflate(R.layout.pedido_detalhe_list_header_holder_v14, viewGroup, false);

        return new SectionViewHolder(view);
    }

    @Override
    public ItemViewHolder onCreateItemViewHolder(ViewGroup viewGroup, int i) {
        LayoutInflater li = LayoutInflater.from(viewGroup.getContext());
        View view = li.inflate(R.layout.pedido_detalhe_list_holder_v14, viewGroup, false);

        return new DetailViewHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(HeaderViewHolder d, int i, int i1) {
        SectionViewHolder holder = (SectionViewHolder) d;
        holder.bind(this.sections.get(i));
    }

    @Override
    public void onBindItemViewHolder(ItemViewHolder e, int i, int i1, int i2) {
        DetailViewHolder holder = (DetailViewHolder) e;
        holder.bind(this.sections.get(i).details.get(i1));
    }

    @Override
    public boolean doesSectionHaveHeader(int i) {
        // A section whose order number is null or empty gets no header, so its lines cannot be
        // selected as a group.
        return !TextUtils.isEmpty(this.sections.get(i).title);
    }

    public List<PedidoDetalhe> getSelectedDetails() {
        return this.selectedDetails;
    }

    public List<String> getSelectedHeaders() {
        return this.selectedHeaders;
    }

    private class SectionViewHolder extends HeaderViewHolder implements View.OnClickListener {

        private final CheckBox checkBox;
        private final TextView orderLabel;
        private Section section;

        public SectionViewHolder(View itemView) {
            super(itemView);

            this.checkBox = itemView.findViewById(R.id.selected);
            this.orderLabel = itemView.findViewById(R.id.orderNumber);

            itemView.setOnClickListener(this);
        }

        private void bind(Section section) {
            this.orderLabel.setText(section.title);

            // Shows checked if the title is already selected or the section started all-checked.
            // Because matching is by title, a repeated order number shows the same state in each
            // of its sections.
            this.checkBox.setChecked(OrderSectionAdapter.this.selectedHeaders.contains(section.title) || section.allChecked);

            this.section = section;

            // For an all-checked section, binding registers the title once and removes its lines
            // from selectedDetails, so header selection takes the place of per-line selection for
            // those lines.
            if (section.allChecked) {

                if (!selectedHeaders.contains(this.section.title)) selectedHeaders.add(this.section.title);
                for (PedidoDetalhe detail : this.section.details) {
                    selectedDetails.remove(detail);
                }
            }
        }

        @Override
        public void onClick(View view) {

            // Header selection is keyed by title, so two sections with the same order number share
            // one selected state, and the click applies to the details of both.
            boolean isSelected = OrderSectionAdapter.this.selectedHeaders.contains(section.title);

            this.checkBox.setChecked(!isSelected);

            // Selecting a header marks every detail order-selected and removes it from
            // selectedDetails. Deselecting clears the marks and removes the details from selectedDetails.
            if (isSelected) {
                selectedHeaders.remove(this.section.title);
            }
            else {
                selectedHeaders.add(this.section.title);
            }
            // Runs after the header list is updated. allChecked is cleared only on deselect, so a
            // later rebind does not add the title back.
            for (Section other : sections) {
                if (!TextUtils.equals(other.title, this.section.title)) continue;
                if (isSelected) other.allChecked = false;

                for (PedidoDetalhe detail : other.details) {
                    detail.setOrderSelected(!isSelected);
                    selectedDetails.remove(detail);
                }
                // Each matching section is refreshed so that its rows rebind and pick up the new
                // order-selected marks and enabled state.
                notifySectionDataSetChanged(other.index);
            }
        }
    }

    private class DetailViewHolder extends ItemViewHolder implements View.OnClickListener, View.OnLongClickListener {

        private final Context context;
        private final CheckBox checkBox;
        private final TextView nameLabel;
        private final TextView quantityLabel;
        private final TextView changedQuantityLabel;
        private final View itemView;

        private PedidoDetalhe detail;

        public DetailViewHolder(View itemView) {
            super(itemView);

            this.context = itemView.getContext();
            this.itemView = itemView;
            this.checkBox = itemView.findViewById(R.id.selected);
            this.nameLabel = itemView.findViewById(R.id.productName);
            this.quantityLabel = itemView.findViewById(R.id.productQuantity);
            this.changedQuantityLabel = itemView.findViewById(R.id.productQuantityChanged);

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        /**
         * Membership here is by selectedDetails, not by the order-selected mark. Deselecting also
         * drops the changed quantity and clears its label.
         */
        private void toggleSelection() {
            boolean isSelected = OrderSectionAdapter.this.selectedDetails.contains(this.detail);

            this.checkBox.setChecked(!isSelected);

            if (isSelected) {
                OrderSectionAdapter.this.selectedDetails.remove(this.detail);
                this.detail.setChangedQuantity(null);
                this.bindPrice(this.detail);
            }
            else OrderSectionAdapter.this.selectedDetails.add(this.detail);
        }

        private void bind(PedidoDetalhe detail) {
            this.detail = detail;
            nameLabel.setText(detail.getProductName());
            quantityLabel.setText(detail.getFormattedQuantity());
            // A line shows checked if its whole order is selected or it was picked alone. The row
            // is disabled while its order is selected.
            checkBox.setChecked(this.detail.isOrderSelected() || OrderSectionAdapter.this.selectedDetails.contains(this.detail));
            itemView.setEnabled(!detail.isOrderSelected());
            bindPrice(this.detail);

            // Binding adds order-selected lines to selectedDetails, so they are counted there only
            // after they have been shown at least once. A header click removes them again before
            // the rebind.
            if (detail.isOrderSelected() && !OrderSectionAdapter.this.selectedDetails.contains(this.detail)) OrderSectionAdapter.this.selectedDetails.add(this.detail);
        }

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

            // The dialog starts from the line's quantity. A confirmed value is stored and shown,
            // then selects the line if it is not yet in selectedDetails. Cancelling changes
            // nothing, and returning true consumes the long press.
            new ProductQuantityDialog(context) {

                @Override
                public void onQuantityConfirmed(Float quantity) {
                    Toast.makeText(context, quantity.toString(), Toast.LENGTH_SHORT).show();
                    detail.setChangedQuantity(quantity);

                    bindPrice(detail);

                    // A changed quantity selects the item
                    if (!selectedDetails.contains(detail)) toggleSelection();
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
