/*
 * Shows the delete screen's orders grouped under sticky headers, so the user can select whole
 * orders as well as single items. showOrders keeps the loaded list and installs
 * OrderSectionAdapter. Mark-all and unmark-all set each item's flag and rebuild the adapter.
 * excludeOrders reads both the selected headers and the selected details, and buildOrderDto adds
 * the header IDs to the DTO the base class builds. fetchOrders clears the header selection
 * together with the base reset.
 */
package net.norterel.restotablet.tasks;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import java.util.List;

import net.norterel.restotablet.mvc.model.PedidoDetalhe;
import net.norterel.restotablet.mvc.model.request.PedidoDetalheDTO;

import order.adapters.OrderSectionAdapter;

import org.zakariya.stickyheaders.StickyHeaderLayoutManager;

@TargetApi(14)
public class ExcluirActivityV14 extends ExcluirActivity {

    /**
     * IDs of orders selected by header. excludeOrders fills it, buildOrderDto converts it, and
     * each fetch resets it to null.
     */
    private List<String> selectedItemIds;

    /**
     * The list last passed to showOrders, kept so mark and unmark can change each item's flag and
     * rebuild the adapter from it.
     */
    private List<PedidoDetalhe> orderList;

    @Override
    protected void unmarkAllItems() {
        // No list is shown while another attendance loads or after its load failed.
        if (ordersView.getAdapter() == null) return;
        // Each item is flagged and a new adapter is built with false, so both the data and the
        // adapter start unselected.
        for (final PedidoDetalhe order : orderList) {
            order.setOrderSelected(false);
        }
        ordersView.setAdapter(new OrderSectionAdapter(orderList, false));
    }

    @Override
    protected PedidoDetalheDTO buildOrderDto() {
        final PedidoDetalheDTO dto = super.buildOrderDto();
        // Replaces the base's empty order-ID list with the selected headers.
        dto.setPedidosID(PedidoDetalheDTO.toDetalhes(selectedItemIds));
        return dto;
    }

    @Override
    protected void markAllItems() {
        if (ordersView.getAdapter() == null) return;
        // Same as unmarking but with true, so every item and header appears selected.
        for (final PedidoDetalhe order : orderList) {
            order.setOrderSelected(true);
        }
        ordersView.setAdapter(new OrderSectionAdapter(orderList, true));
    }

    @Override
    protected void excludeOrders() {
        if (ordersView.getAdapter() == null) return;

        final OrderSectionAdapter adapter = (OrderSectionAdapter) ordersView.getAdapter();
        selectedItemIds = adapter.getSelectedHeaders();
        selectedOrders = adapter.getSelectedDetails();
        // The delete-all prompt appears only when neither a header nor a single item is selected.
        if (selectedItemIds.isEmpty() && selectedOrders.isEmpty()) {
            new AlertDialog.Builder(this)
                .setTitle("Exclusão")
                .setMessage("Não existe nenhum pedido/item selecionado.\nDeseja excluir todos os itens do atendimento ?")
                .setPositiveButton("Sim", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        requestPassword();
                    }
                })
                .setNegativeButton("Não", null)
                .show();

            return;
        } else {
            requestPassword();
        }
    }

    @Override
    protected void showOrders(final List<PedidoDetalhe> orderList) {
        // Stored before the empty check, so an empty load also drops the previous list.
        this.orderList = orderList;

        if (orderList == null || orderList.isEmpty()) return;

        excludeButton.setVisibility(View.VISIBLE);

        final StickyHeaderLayoutManager layoutManager = new StickyHeaderLayoutManager();
        ordersView.setLayoutManager(layoutManager);

        final OrderSectionAdapter adapter = new OrderSectionAdapter(orderList, false);
        ordersView.setAdapter(adapter);
    }

    @Override
    protected void fetchOrders(final String attendance, final String cashier) {
        // Cleared here together with the base reset of selectedOrders and the adapter.
        selectedItemIds = null;
        super.fetchOrders(attendance, cashier);
    }
}
