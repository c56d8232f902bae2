package net.norterel.restotablet.integration.rede;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

import k.a.a.PaymentClient;
import k.a.a.a_2;
import k.a.a.c_2;

import net.norterel.restotablet.mvc.model.PedidoPagamento;
import net.norterel.restotablet.utils.NumberFormatUtil;

/**
 * Access to the Rede payment SDK for RedePaymentActivity: the payment types offered (keyed by
 * ordinal), the client that builds the payment request, and copying an authorized reply to the
 * order.
 */
public class RedeIntegration {

    private static RedeIntegration instance;

    private final PaymentClient client;

    private RedeIntegration(Context context) {
        this.client = new PaymentClient(context.getApplicationContext());
    }

    public static synchronized RedeIntegration getInstance(Context context) {
        if (instance == null) {
            instance = new RedeIntegration(context);
        }
        return instance;
    }

    public PaymentClient getClient() {
        return client;
    }

    /** The payment type whose ordinal is id, or null when there is none. */
    public static a_2 findPaymentType(int id) {
        a_2[] types = a_2.values();
        return id >= 0 && id < types.length ? types[id] : null;
    }

    public static Map<Long, String> getPaymentTypes() {
        Map<Long, String> types = new LinkedHashMap<>();
        types.put((long) a_2.CREDITO_A_VISTA.ordinal(), "Crédito à vista");
        types.put((long) a_2.CREDITO_PARCELADO.ordinal(), "Crédito parcelado");
        types.put((long) a_2.CREDITO_PARCELADO_EMISSOR.ordinal(), "Crédito parcelado emissor");
        types.put((long) a_2.DEBITO.ordinal(), "Débito");
        types.put((long) a_2.VOUCHER.ordinal(), "Voucher");
        return types;
    }

    /**
     * Copies the authorized reply (NSU, authorization code, amount paid) and the chosen type and
     * installments to the order.
     */
    public void registerPayment(PedidoPagamento order, c_2 response, String paymentType, int installments) {
        order.setNsu(response.getNsu());
        order.setCodAutorizacaoTrans(response.getAuthorizationCode());
        order.setValorPago(NumberFormatUtil.toDouble(response.getAmount()));
        order.setCodFormaPagamento(paymentType);
        order.setNumParcelas((long) installments);
    }
}
