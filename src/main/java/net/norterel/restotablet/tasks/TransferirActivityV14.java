/*
 * Shows the transfer screen's orders grouped under sticky headers, so whole orders (headers) or
 * single items can be selected. It keeps the loaded list so the mark-all actions can rebuild the
 * adapter, and sends the selected header ids as the request's order IDs alongside the selected
 * items.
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

// supports only API-Level 14 or greater
// supports sticky headers
@TargetApi(14)
public class TransferirActivityV14 extends TransferirActivity {

    /**
     * List last shown by showOrders; the mark-all methods change its selection flags and rebuild
     * the adapter from it.
     */
    private List<PedidoDetalhe> orders;
    /**
     * Header ids captured at confirmation; reset on each reload.
     */
    private List<String> selectedRequestIds;

    @Override
    protected void unselectAll(){
        // No list is shown while another attendance loads or after its load failed.
        if (itemList.getAdapter() == null) return;

        for( PedidoDetalhe detail : orders )
            detail.setOrderSelected(false);

        // A new adapter is built from the updated list rather than changing the existing one.
        itemList.setAdapter(new OrderSectionAdapter(orders, false));
    }

    @Override
    protected void selectAll(){
        if (itemList.getAdapter() == null) return;

        for( PedidoDetalhe detail : orders )
            detail.setOrderSelected(true);

        itemList.setAdapter(new OrderSectionAdapter(orders, true));
    }

    @Override
    protected PedidoDetalheDTO buildTransferRequest() {

        PedidoDetalheDTO request = super.buildTransferRequest();
        // Replaces the empty order-ID list of the base request with the selected headers.
        request.setPedidosID(PedidoDetalheDTO.toDetalhes(selectedRequestIds));

        return request;
    }

    @Override
    protected void confirmTransfer(){

        if( !validateTargetNotEmpty() )
            return;

        if( !validateTargetDifferent() )
            return;

        if( itemList.getAdapter() == null )
            return;

        OrderSectionAdapter adapter = (OrderSectionAdapter) itemList.getAdapter();
        selectedRequestIds = adapter.getSelectedHeaders();
        selectedOrders = adapter.getSelectedDetails();

        targetAttendance = targetTable.getText().toString().trim();
        // Asks about transferring everything only when both headers and items are empty.
        if( selectedRequestIds.isEmpty() && selectedOrders.isEmpty() ){

            new AlertDialog.Builder(TransferirActivityV14.this)
                  .setTitle("Transferência")
                  .setMessage("Não existe nenhum pedido/item selecionado.\nDeseja transferir todos os itens do atendimento ?")
                  .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                      public void onClick(DialogInterface dialog, int which) {

                          askAuthorization();
                      }
                  })
                  .setNegativeButton("Não", null)
                  .show();

            return;
        }

        askAuthorization();
    }

    @Override
    protected void showOrders(List<PedidoDetalhe> orders){

        if( orders == null || orders.isEmpty() )
            return;

        this.orders = orders;

        transferButton.setVisibility(View.VISIBLE);

        // The sticky header manager takes the place of the base class's linear layout to suit the
        // sectioned adapter.
        itemList.setLayoutManager(new StickyHeaderLayoutManager());
        itemList.setAdapter(new OrderSectionAdapter(orders, false));
    }

    @Override
    protected void loadOrders(String attendance, String cashier){

        // Cleared before the base reset so neither kind of selection survives a reload.
        this.selectedRequestIds = null;

        super.loadOrders(attendance, cashier);
    }
}
