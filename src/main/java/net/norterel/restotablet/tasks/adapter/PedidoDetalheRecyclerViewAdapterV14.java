/*
 * Shows order line items grouped by order number under sticky section headers, using the
 * stickyheaders SectioningAdapter. The constructor splits the list once into Section objects, and
 * the bind callbacks then index into sections rather than the flat list. Selection works at two
 * levels: tapping a header adds the order number to selectedOrders and flags every item of that
 * order as selected, while tapping an item toggles it in selectedItems. An item flagged through
 * its order is shown checked and disabled, and is removed from selectedItems, so it counts under
 * its order rather than on its own. Callers read both lists through getSelectedOrders and
 * getSelectedOrderProducts.
 */
package net.norterel.restotablet.tasks.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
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
import net.norterel.restotablet.dialogs.ProductQuantityDialog;
import net.norterel.restotablet.mvc.model.PedidoDetalhe;

import org.zakariya.stickyheaders.SectioningAdapter;

public class PedidoDetalheRecyclerViewAdapterV14 extends SectioningAdapter {

    private final List<PedidoDetalhe> pedidoDetalhes;
    private final List<PedidoDetalhe> selectedItems = new ArrayList<>();
    private final List<String> selectedOrders = new ArrayList<>();
    /**
     * Built only in the constructor, so later changes to pedidoDetalhes are not reflected in the
     * sections.
     */
    private final List<Section> sections = new ArrayList<>();

    public PedidoDetalheRecyclerViewAdapterV14(@NonNull List<PedidoDetalhe> pedidoDetalhes) {
        this.pedidoDetalhes = pedidoDetalhes;

        appendSections(pedidoDetalhes);
    }

    /**
     * Groups consecutive items that share an order number; it does not sort. Order numbers A, A,
     * B, A yield three sections, A with 2 items, B with 1 and A with 1, at indexes 0, 1 and 2. The
     * section == null test forces a new section for the first item even when its order number
     * equals the initial empty orderId, and TextUtils.equals treats two null order numbers as
     * equal, so they join one section.
     */
    private void appendSections(List<PedidoDetalhe> pedidoDetalhes) {
        Section section = null;
        String orderId = "";
        int index = 0;

        for (PedidoDetalhe pedido : pedidoDetalhes) {
            if (section == null || !TextUtils.equals(pedido.getPedido(), orderId)) {
                section = new Section();
                orderId = pedido.getPedido();

                section.header = orderId;
                section.index = index;
                sections.add(section);
                index++;
            }

            section.items.add(pedido);
        }
    }

    @Override
    public boolean doesSectionHaveHeader(int sectionIndex) {
        // A section whose order number is null or empty is shown without a header row.
        return !TextUtils.isEmpty(sections.get(sectionIndex).header);
    }

    @Override
    public int getNumberOfSections() {
        return sections.size();
    }

    @Override
    public int getNumberOfItemsInSection(int sectionIndex) {
        return sections.get(sectionIndex) == null ? 0 : sections.get(sectionIndex).items.size();
    }

    @Override
    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerType) {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.pedido_detalhe_list_header_holder_v14, parent, false);
        return new HeaderHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(HeaderViewHolder viewHolder, int sectionIndex, int headerType) {
        final HeaderHolder myHolder = (HeaderHolder) viewHolder;
        myHolder.fill(sections.get(sectionIndex));
    }

    @Override
    public ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int itemType) {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.pedido_detalhe_list_holder_v14, parent, false);
        return new ItemHolder(view);
    }

    @Override
    public void onBindItemViewHolder(ItemViewHolder viewHolder, int sectionIndex, int itemIndex, int itemType) {
        final ItemHolder myHolder = (ItemHolder) viewHolder;
        myHolder.fill(sections.get(sectionIndex).items.get(itemIndex));
    }

    public List<String> getSelectedOrders() {
        return selectedOrders;
    }

    public List<PedidoDetalhe> getSelectedOrderProducts() {
        return selectedItems;
    }

    private class ItemHolder extends ItemViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private final TextView productName;
        private final TextView productQuantity;
        private final TextView productQuantityChanged;
        private final View rootView;
        private final CheckBox selected;
        private final Context context;

        private PedidoDetalhe item;

        public ItemHolder(View itemView) {
            super(itemView);

            context = itemView.getContext();
            rootView = itemView;
            selected = rootView.findViewById(R.id.selected);
            productName = rootView.findViewById(R.id.productName);
            productQuantity = rootView.findViewById(R.id.productQuantity);
            productQuantityChanged = rootView.findViewById(R.id.productQuantityChanged);

            rootView.setOnClickListener(this);
            rootView.setOnLongClickListener(this);
        }

        private void fill(PedidoDetalhe item) {
            this.item = item;

            productName.setText(item.getDescricao());
            productQuantity.setText(item.getQuantidade());
            // Checked when the item is selected through its order or individually.
            selected.setChecked(item.isSelected() || selectedItems.contains(item));
            // Disables the row for items covered by a selected order. A disabled view does not
            // deliver clicks, so such items cannot be toggled or edited on their own until the
            // order is deselected.
            rootView.setEnabled(!item.isSelected());

            fillQuantityChanged(item);
        }

        private void fillQuantityChanged(PedidoDetalhe item) {
            Float quantity = item.getQuantidadeChanged();

            if (quantity == null) {
                productQuantityChanged.setText("");
            } else {
                productQuantityChanged.setText(quantity.toString());
            }
        }

        @Override
        public void onClick(View v) {
            addOrRemoveSelectedItem();
        }

        @Override
        public boolean onLongClick(View v) {
            new ProductQuantityDialog(context) {
                @Override
                public void onConfirm(Float quantity) {
                    Toast.makeText(context, quantity.toString(), Toast.LENGTH_SHORT).show();

                    item.setQuantidadeChanged(quantity);
                    fillQuantityChanged(item);

                    // As in the plain adapter, confirming a quantity selects an unselected item
                    // and never deselects one.
                    if (!selectedItems.contains(item)) {
                        addOrRemoveSelectedItem();
                    }
                }

                @Override
                public void onCancel() {
                    // nothing here
                }
            }.setQuantity(item.getQuantidadeAsFloat()).setTitle(item.getDescricao()).show();

            return true;
        }

        /**
         * Deselecting drops the item from selectedItems and clears its changed quantity; selecting
         * adds it.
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
    }

    private class HeaderHolder extends HeaderViewHolder implements View.OnClickListener {
        private final TextView orderNumber;
        private final CheckBox selected;
        /**
         * Section last bound to this header, read by onClick.
         */
        private Section item;

        public HeaderHolder(View itemView) {
            super(itemView);

            selected = itemView.findViewById(R.id.selected);
            orderNumber = itemView.findViewById(R.id.orderNumber);
            itemView.setOnClickListener(this);
        }

        private void fill(Section item) {
            orderNumber.setText(item.header);
            selected.setChecked(selectedOrders.contains(item.header));
            this.item = item;
        }

        /**
         * Loops over all sections rather than only the bound one, because non-adjacent runs of the
         * same order become separate sections and each needs its items updated and rebound.
         */
        @Override
        public void onClick(View v) {
            boolean has = selectedOrders.contains(item.header);
            selected.setChecked(!has);

            if (has) {
                // Deselecting clears the per-item flags but does not put the items back into
                // selectedItems, so they return to unchecked and enabled.
                selectedOrders.remove(item.header);

                // unselect products because order has unselected
                for (Section section : sections) {
                    if (!TextUtils.equals(section.header, item.header)) {
                        continue;
                    }
                    for (PedidoDetalhe detalhe : section.items) {
                        detalhe.setSelected(false);
                    }

                    // Rebinding the section refreshes each item's checkbox and enabled state from
                    // the new flags.
                    notifySectionDataSetChanged(section.index);
                }
            } else {
                selectedOrders.add(item.header);

                // select products because order has been selected
                for (Section section : sections) {
                    if (!TextUtils.equals(section.header, item.header)) {
                        continue;
                    }
                    for (PedidoDetalhe detalhe : section.items) {
                        detalhe.setSelected(true);
                        // Taken out of the individual selection because the order now covers them;
                        // any changed quantity stays on the item.
                        selectedItems.remove(detalhe);
                    }

                    notifySectionDataSetChanged(section.index);
                }
            }
        }
    }

    /**
     * One run of consecutive items sharing an order number. index is this section's position in
     * sections and is the value passed to notifySectionDataSetChanged.
     */
    private class Section {
        private String header;
        private int index;
        private final List<PedidoDetalhe> items = new ArrayList<>();
    }
}
