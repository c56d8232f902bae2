/*
 * Static helpers around the Cielo OrderManager. They obtain a shared manager, turn an amount into
 * a one-item draft order, convert a paid Order into a PedidoPagamento, and list the terminal's
 * payment types as text. The manager is held only through a WeakReference and is rebuilt from the
 * fixed credentials once it has been collected. Callers that need the same manager across calls
 * must therefore keep their own strong reference.
 */
package net.norterel.restotablet.integration.cielo;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import cielo.orders.domain.Credentials;
import cielo.orders.domain.Order;
import cielo.orders.domain.product.PrimaryProduct;
import cielo.orders.domain.product.SecondaryProduct;
import cielo.sdk.order.OrderManager;
import cielo.sdk.order.payment.Payment;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import net.norterel.restotablet.mvc.model.PedidoPagamento;
import net.norterel.restotablet.utils.NumberFormatUtil;

public class CieloHelper {

    private static final String CLIENT_ID = "YOUR_CLIENT_ID";
    private static final String TOKEN = "YOUR_ACCESS_TOKEN";
    private static final String UNIT_OF_MEASURE = "CURRENCY";

    private static final String CIELO_TIPO_INTEGRADORA = "CIELO";

    /**
     * Weak, so the manager can be garbage collected once no caller holds it; getOrderManager then
     * builds a new one.
     */
    private static WeakReference<OrderManager> orderManagerWeakReference;

    public static OrderManager getOrderManager( @NonNull Context context){

        if( (orderManagerWeakReference == null) || (orderManagerWeakReference.get() == null) ){
            orderManagerWeakReference = new WeakReference<OrderManager>( createOrderManager(context) );
        }

        return orderManagerWeakReference.get();
    }

    private static OrderManager createOrderManager(@NonNull Context context) {
        Credentials credentials = new Credentials(CLIENT_ID, TOKEN);
        OrderManager orderManager = new OrderManager(credentials, context);
        return orderManager;
    }

    public static Order createOrder(@NonNull OrderManager cieloOrderManager, @NonNull Double valor) {
        // Each order gets a fresh random UUID as its reference name.
        Order cieloOrder = cieloOrderManager.createDraftOrder( generateOrderReferenceName() );

        // The amount is converted by NumberFormatUtil.toLong and added as a single item with
        // quantity 1.
        long price = NumberFormatUtil.toLong( valor );
        cieloOrder.addItem("payment" , "Pagamento" , price, 1, UNIT_OF_MEASURE);

        return cieloOrder;
    }

    private static String generateOrderReferenceName() {
        return UUID.randomUUID().toString();
    }

    public static PedidoPagamento parse(@NonNull Order cieloOrder) {

        PedidoPagamento pedPag = new PedidoPagamento();
        // The paid amount comes back as a long and is divided by 100; for example, 1599 becomes
        // 15.99.
        pedPag.setValorPago(Long.valueOf(cieloOrder.getPaidAmount()).doubleValue() / 100.0);

        List<Payment> payments = cieloOrder.getPayments();
        // An order with no payments cannot be mapped, so the caller gets an
        // IllegalArgumentException instead of an empty record.
        if ((payments == null) || payments.isEmpty())
            throw new IllegalArgumentException("Erro: Pedido sem pagamento." );


        // Apenas o primeiro pagamento do pedido e considerado
        Payment payment = payments.get(0);

        pedPag.setIntegradoraId( payment.getId() );

        HashMap<String, String> paymentFields = payment.getPaymentFields();
        pedPag.setCodAutorizacaoTrans(payment.getAuthCode());
        pedPag.setBandeira(payment.getBrand());
        pedPag.setMaskNumCartao( payment.getMask());

        pedPag.setNumTerminal(payment.getTerminal());
        pedPag.setCodFormaPagamento( payment.getPrimaryCode() );
        // Product names and the transaction id come from the payment's field map, while the codes,
        // brand, mask and NSU come from Payment getters. A key missing from the map gives null.
        pedPag.setFormaPagamento( paymentFields.get("primaryProductName") );

        pedPag.setCodTipoFormaPagamento( payment.getSecondaryCode() );
        pedPag.setTipoFormaPagamento( paymentFields.get("secondaryProductName") );

        pedPag.setPagamentoTransId( paymentFields.get("paymentTransactionId"));

        pedPag.setNumParcelas( payment.getInstallments() );
        // Marks the record as coming from this integration with the fixed value CIELO.
        pedPag.setTipoIntegradora( CieloHelper.CIELO_TIPO_INTEGRADORA );
        pedPag.setNsu( payment.getCieloCode());
        return pedPag;
    }


    public static String getPaymentTypesToOutput(Context context) {

        OrderManager cieloOrderManager = getOrderManager( context );
        if( cieloOrderManager == null ){
            String msg = "Nao foi possivel criar uma instancia de OrderManager.\nMotivo desconhecido...";
            Log.w("SSResto", msg);
            // When no manager can be had, the warning text itself is returned, so that string goes
            // back where the list would.
            return msg;
        }

        Log.d("SSRESTO", "Cielo Codes");

        List<PrimaryProduct> paymentTypes = cieloOrderManager.retrievePaymentType(context);

        StringBuilder builder = new StringBuilder();
        for ( PrimaryProduct primaryProduct : paymentTypes ){

            // Each primary product gives one "name: code" line, then one "-- name: code" line per
            // secondary product and a dashed separator line.
            builder.append(primaryProduct.getName()).append(": ").append(primaryProduct.getCode());
            List<SecondaryProduct> secondaryProducts = primaryProduct.getSecondaryProducts();
            for ( SecondaryProduct secondaryProduct : secondaryProducts ){
                builder.append("\n").append("-- ").append(secondaryProduct.getName()).append(": ").append(secondaryProduct.getCode());
            }

            builder.append("\n------------------");
            builder.append("\n");

        }

        return builder.toString();
    }

    public static boolean isLIO(Context context) {
        boolean connected = false;
        try {
            OrderManager cieloOrderManager = getOrderManager( context );
            // True when a manager was obtained; any Throwable raised while getting it is logged
            // and yields false.
            connected = cieloOrderManager != null;
        } catch (Throwable e) {
            Log.e("SSResto", "Error when test is Cielo LIO integration.", e);
        }
        return connected;
    }
}
