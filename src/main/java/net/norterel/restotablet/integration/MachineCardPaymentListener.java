/*
 * Callbacks a card-machine integration sends to its caller: four follow the payment service
 * binding, and four follow one payment to its result, cancellation or error.
 */
package net.norterel.restotablet.integration;

import net.norterel.restotablet.integration.exception.PaymentCardIntegrationException;
import net.norterel.restotablet.mvc.model.PedidoPagamento;

public interface MachineCardPaymentListener {

    void onStartServiceBind();
    void onServiceBound();
    void onServiceBoundError(PaymentCardIntegrationException e);
    void onServiceUnbound();

    void onPaymentStart();
    void onPayment(PedidoPagamento pagamento);
    void onPaymentCancel();
    void onPaymentError(PaymentCardIntegrationException e);

}
