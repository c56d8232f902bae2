package net.norterel.restotablet.integration.pagseguro;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

import br.com.uol.pagseguro.plugpagservice.wrapper.PlugPag;
import br.com.uol.pagseguro.plugpagservice.wrapper.PlugPagPaymentData;
import br.com.uol.pagseguro.plugpagservice.wrapper.PlugPagTransactionResult;

import net.norterel.restotablet.mvc.model.PedidoPagamento;

/**
 * Access to the PagSeguro terminal (PlugPag) for PagSeguroPaymentActivity: the payment and
 * installment types offered on screen, the payment itself, and copying its result to the order.
 */
public class PagSeguroGateway {

    private static PagSeguroGateway instance;

    private final PlugPag plugPag;

    private PagSeguroGateway(Context context) {
        this.plugPag = new PlugPag(context.getApplicationContext());
    }

    public static synchronized PagSeguroGateway getInstance(Context context) {
        if (instance == null) {
            instance = new PagSeguroGateway(context);
        }
        return instance;
    }

    public PlugPag getPaymentHandler() {
        return plugPag;
    }

    /**
     * Blocks until the terminal answers, so it must run off the main thread.
     */
    public PlugPagTransactionResult doPayment(PlugPagPaymentData paymentData) {
        return plugPag.doPayment(paymentData);
    }

    /** Payment types by PlugPag type id; credit (1) is the one with installment types. */
    public static Map<Long, String> getPaymentTypes() {
        Map<Long, String> types = new LinkedHashMap<>();
        types.put((long) PlugPag.TYPE_CREDITO, "Crédito");
        types.put((long) PlugPag.TYPE_DEBITO, "Débito");
        types.put((long) PlugPag.TYPE_VOUCHER, "Voucher");
        return types;
    }

    /** Installment types by PlugPag id; the two parcelled ones (2, 3) take a number of installments. */
    public static Map<Long, String> getSecondaryPaymentTypes() {
        Map<Long, String> types = new LinkedHashMap<>();
        types.put((long) PlugPag.INSTALLMENT_TYPE_A_VISTA, "À vista");
        types.put((long) PlugPag.INSTALLMENT_TYPE_PARC_VENDEDOR, "Parcelado vendedor");
        types.put((long) PlugPag.INSTALLMENT_TYPE_PARC_COMPRADOR, "Parcelado comprador");
        return types;
    }

    public static void applyTransactionResult(PedidoPagamento pedidoPagamento, PlugPagTransactionResult result) {
        pedidoPagamento.setNsu(result.getNsu());
        pedidoPagamento.setCodAutorizacaoTrans(result.getAutoCode());
    }
}
