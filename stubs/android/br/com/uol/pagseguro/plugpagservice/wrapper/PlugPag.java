// Stand-in for PagSeguro's PlugPagService wrapper (PlugPag), which no registry serves: a terminal that checks the request and approves it.
package br.com.uol.pagseguro.plugpagservice.wrapper;

import android.content.Context;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

/**
 * doPayment checks the request (type, amount, installments), reports progress events to the
 * listener, then answers RET_OK with a new NSU and authorization code, or RET_ERROR with the reason.
 */
public class PlugPag {

    public static final int RET_OK = 0;
    public static final int RET_ERROR = -1;

    public static final int TYPE_CREDITO = 1;
    public static final int TYPE_DEBITO = 2;
    public static final int TYPE_VOUCHER = 3;

    public static final int INSTALLMENT_TYPE_A_VISTA = 1;
    public static final int INSTALLMENT_TYPE_PARC_VENDEDOR = 2;
    public static final int INSTALLMENT_TYPE_PARC_COMPRADOR = 3;

    private static final AtomicLong NSU = new AtomicLong(System.currentTimeMillis() % 1000000L);

    private final Context context;
    private PlugPagEventListener eventListener;

    public PlugPag(Context context) {
        this.context = context;
    }

    public void setEventListener(PlugPagEventListener listener) {
        this.eventListener = listener;
    }

    /**
     * Unlike PagSeguro's service, which runs the payment on the card terminal, this stub approves
     * at once any request that passes validate, with no card, and ignores the context, user
     * reference and receipt flag.
     */
    public PlugPagTransactionResult doPayment(PlugPagPaymentData paymentData) {
        String amount = String.valueOf(paymentData.getAmount());
        String error = validate(paymentData);
        if (error != null) {
            notifyEvent(0, error);
            return new PlugPagTransactionResult(RET_ERROR, error, amount, null, null);
        }
        notifyEvent(0, "PROCESSANDO");
        long nsu = NSU.incrementAndGet();
        String autoCode = String.format(Locale.US, "%06d", (nsu * 7919L) % 1000000L);
        notifyEvent(0, "APROVADO");
        return new PlugPagTransactionResult(RET_OK, "Transação aprovada", amount,
                String.format(Locale.US, "%09d", nsu), autoCode);
    }

    private static String validate(PlugPagPaymentData data) {
        if (data.getAmount() <= 0) {
            return "Valor inválido.";
        }
        if (data.getType() < TYPE_CREDITO || data.getType() > TYPE_VOUCHER) {
            return "Tipo de pagamento inválido.";
        }
        boolean parcelado = data.getInstallmentType() == INSTALLMENT_TYPE_PARC_VENDEDOR
                || data.getInstallmentType() == INSTALLMENT_TYPE_PARC_COMPRADOR;
        if (parcelado && data.getType() != TYPE_CREDITO) {
            return "Parcelamento só no crédito.";
        }
        if (data.getInstallments() < 1 || (!parcelado && data.getInstallments() != 1)) {
            return "Quantidade de parcelas inválida.";
        }
        return null;
    }

    private void notifyEvent(int code, String message) {
        PlugPagEventListener listener = eventListener;
        if (listener != null) {
            listener.onEvent(new PlugPagEventData(code, message));
        }
    }
}
