/*
 * Card payment integration that talks to no payment device: the operator types the receipt data
 * into StandAlonePaymentCardDialog, and the listener gets the outcome. It reports itself connected
 * at all times, and bind and unbind only forward the matching listener callbacks, so callers
 * follow the same lifecycle as with a device integration.
 */
package net.norterel.restotablet.integration.standalone;

import android.content.Context;
import androidx.annotation.NonNull;

import net.norterel.restotablet.integration.MachineCardPaymentIntegration;
import net.norterel.restotablet.integration.MachineCardPaymentListener;
import net.norterel.restotablet.integration.exception.PaymentCardIntegrationException;
import net.norterel.restotablet.mvc.model.FormaPagamento;
import net.norterel.restotablet.mvc.model.PedidoPagamento;

public class StandAlonePaymentIntegrantion implements MachineCardPaymentIntegration {

    protected final Context context;
    protected final MachineCardPaymentListener listener;

    public StandAlonePaymentIntegrantion(@NonNull Context context, @NonNull MachineCardPaymentListener listener) {

        this.context = context;
        this.listener = listener;

    }

    @Override
    public boolean isConected() {
        // No device or service has to be reached, so there is nothing that could be disconnected.
        return true;
    }

    @Override
    public void bind() {
        notifyStartServiceBind();
    }

    @Override
    public void unbind() {
        notifyServiceUnbound();
    }

    /**
     * The card data is typed by hand, so any card form the server offers can be taken.
     */
    @Override
    public String getPaymentFormsText() {
        return "Pagamento com cartão sem integração: informe o NSU e o código de autorização do comprovante.";
    }

    @Override
    public void makePaymet(FormaPagamento formaPagamento) {

        // Confirmation always returns true, so the dialog closes right after the listener receives
        // the payment; cancelling by button, back or outside touch reaches onPaymentCancel.
        new StandAlonePaymentCardDialog(context, formaPagamento){
            @Override
            public boolean onConfirm(PedidoPagamento pagamento) {
                notifyPaymentSuccess(pagamento);
                return true;
            }

            @Override
            public void onCancel() {
                notifyPaymentCancel();
            }
        }.show();

    }

    private void notifyStartServiceBind() {
        listener.onStartServiceBind();
    }

    private void notifyServiceUnbound() {
        listener.onServiceUnbound();
    }

    private void notifyPaymentSuccess(PedidoPagamento pagamento) {
        listener.onPayment(pagamento);
    }

    private void notifyPaymentError(PaymentCardIntegrationException exception) {
        listener.onPaymentError(exception);
    }

    private void notifyPaymentCancel() {
        listener.onPaymentCancel();
    }
}
