/*
 * Implements MachineCardPaymentIntegration over the Cielo OrderManager and passes each SDK
 * callback on to a MachineCardPaymentListener. bind fetches the shared manager and starts the
 * service bind. The bind listener then sets isBindingWithCielo, which isConected reports and
 * unbind checks. makePaymet stores the FormaPagamento, then places and checks out a one-item
 * order. The payment listener turns the paid order into a PedidoPagamento for the caller. Keeping
 * the manager in a field also keeps CieloHelper's weakly cached instance alive between bind and
 * payment.
 */
package net.norterel.restotablet.integration.cielo;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import cielo.orders.domain.Order;
import cielo.sdk.order.OrderManager;
import cielo.sdk.order.ServiceBindListener;
import cielo.sdk.order.payment.PaymentError;
import cielo.sdk.order.payment.PaymentListener;

import net.norterel.restotablet.integration.MachineCardPaymentIntegration;
import net.norterel.restotablet.integration.MachineCardPaymentListener;
import net.norterel.restotablet.integration.exception.PaymentCardIntegrationException;
import net.norterel.restotablet.mvc.model.FormaPagamento;
import net.norterel.restotablet.mvc.model.PedidoPagamento;

import org.jetbrains.annotations.NotNull;

public class CieloPaymentIntegration implements MachineCardPaymentIntegration {

    protected final Context context;
    protected final MachineCardPaymentListener listener;

    /**
     * In this class only the service bind callbacks change this flag: it becomes true after
     * onServiceBound and false after a bind error or an unbind.
     */
    protected boolean isBindingWithCielo;
    /**
     * Set by bind; makePaymet dereferences it, so bind must come first.
     */
    protected OrderManager cieloOrderManager;
    /**
     * Kept so that onPayment can copy its id into the result; it is cleared only after a
     * successful payment.
     */
    protected FormaPagamento formaPagamento;


    public CieloPaymentIntegration(@NonNull Context context, @NonNull MachineCardPaymentListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void bind(){
        bindCieloOrderManager();
        // The start notice is sent after the bind call is issued. When no manager can be created,
        // the listener therefore sees onServiceBoundError before onStartServiceBind.
        notifyStartServiceBind();
    }

    @Override
    public void unbind() {
        unbindCielo();
        // The listener is told the service is unbound right away, whether or not a bind was
        // active.
        notifyServiceUnbound();
    }

    @Override
    public boolean isConected() {
        return isBindingWithCielo;
    }

    @Override
    public void makePaymet(FormaPagamento formaPagamento){

        this.formaPagamento = formaPagamento;

        Order cieloOrder = CieloHelper.createOrder(cieloOrderManager , formaPagamento.getValor());
        cieloOrderManager.placeOrder(cieloOrder);
        // Checkout uses the order's own id and price and reports through cieloPaymentListener.
        cieloOrderManager.checkoutOrder(cieloOrder.getId(), cieloOrder.getPrice(), cieloPaymentListener);
    }

    private final PaymentListener cieloPaymentListener = new PaymentListener() {
        public void onStart() {
            Log.i("SSResto", "Iniciando pagamento integrado com a Cielo LIO...");
            notifyPaymentStart();
        }
        public void onPayment(@NotNull Order cieloOrder) {

            Log.i("SSResto", "Pagamento realizado via Cielo LIO.");

            PedidoPagamento pagamento = CieloHelper.parse( cieloOrder );
            // Links the card payment to the app's own payment method by storing the FormaPagamento
            // id as text.
            pagamento.setCodFormaPagamentoInterna( String.valueOf( formaPagamento.getId() ) );
            notifyPaymentSuccess(pagamento);

            CieloPaymentIntegration.this.formaPagamento = null;
        }
        public void onCancel() {
            Log.e("SSResto", "Pagamento cancelado.");
            notifyPaymentCancel();
        }

        public void onError(@NotNull PaymentError paymentError) {
            String msg = "Erro ao tentar realizar o pagamento.\n" + paymentError.getDescription();
            Log.e("SSResto", msg);
            notifyPaymentError( new PaymentCardIntegrationException(msg) );
        }
    };

    private final ServiceBindListener cieloServiceBindListener = new ServiceBindListener() {
        public void onServiceBound() {
            Log.i("SSResto", "Conectado/Bind ao service da Cielo");
            isBindingWithCielo = true;
            notifyServiceBound();
        }
        public void onServiceBoundError(@NotNull Throwable throwable) {
            Log.e("SSResto", "Erro ao conectar no service da Cielo LIO", throwable);
            isBindingWithCielo = false;
            notifyServiceBoundError( new PaymentCardIntegrationException("Erro ao conectar no serviço da Cielo LIO", throwable) );
        }
        public void onServiceUnbound() {
            Log.i("SSResto", "Desconectado/UnBind do service da Cielo");
            isBindingWithCielo = false;
            notifyServiceUnbound();
        }
    };

    private void bindCieloOrderManager() {
        cieloOrderManager = CieloHelper.getOrderManager( context );
        if( cieloOrderManager == null ){
            String msg = "Nao foi possivel criar uma instancia de OrderManager.\nMotivo desconhecido...";
            Log.w("SSResto", msg);
            notifyServiceBoundError(new PaymentCardIntegrationException(msg));
            return;
        }
        // The context is cast to Activity here, so this integration needs an Activity as its
        // context.
        cieloOrderManager.bind((Activity)context, cieloServiceBindListener);
    }

    private void unbindCielo() {
        // Skips the SDK unbind when no bind succeeded, since the manager may be null then.
        if (isBindingWithCielo) {
            cieloOrderManager.unbind();
        }
    }

    private void notifyStartServiceBind() {
        listener.onStartServiceBind();
    }

    private void notifyServiceBound() {
        listener.onServiceBound();
    }

    private void notifyServiceBoundError(PaymentCardIntegrationException e) {
        listener.onServiceBoundError(e);
    }

    private void notifyServiceUnbound() {
        listener.onServiceUnbound();
    }

    private void notifyPaymentStart() {
        listener.onPaymentStart();
    }

    private void notifyPaymentSuccess(PedidoPagamento pagamento) {
        listener.onPayment(pagamento);
    }

    private void notifyPaymentCancel() {
        listener.onPaymentCancel();
    }

    private void notifyPaymentError(PaymentCardIntegrationException paymentCardIntegrationException) {
        listener.onPaymentError( paymentCardIntegrationException );
    }
}
