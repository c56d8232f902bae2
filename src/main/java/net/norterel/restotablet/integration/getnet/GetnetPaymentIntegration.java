/*
 * Implements the card-machine payment contract by handing the amount to the Getnet app and
 * reporting its reply to a MachineCardPaymentListener. makePaymet stores the chosen
 * FormaPagamento, adds a UI-less Fragment to the host activity and launches the Getnet app from
 * it. The Fragment's onActivityResult removes the Fragment, parses the reply with GetnetHelper,
 * and calls either onPayment or onPaymentError. bind and unbind only forward their notifications
 * to the listener, and isConected always returns true.
 */
package net.norterel.restotablet.integration.getnet;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Log;

import net.norterel.restotablet.integration.MachineCardPaymentIntegration;
import net.norterel.restotablet.integration.MachineCardPaymentListener;
import net.norterel.restotablet.integration.exception.PaymentCardIntegrationException;
import net.norterel.restotablet.mvc.model.FormaPagamento;
import net.norterel.restotablet.mvc.model.PedidoPagamento;

public class GetnetPaymentIntegration implements MachineCardPaymentIntegration {

    /**
     * Set by makePaymet and read in the result callback to fill the internal payment form id; it
     * is cleared only after a successful payment.
     */
    protected FormaPagamento formaPagamento;

    protected final GetnetHelper getnetHelper;
    protected final MachineCardPaymentListener listener;
    protected final Context context;

    public GetnetPaymentIntegration(@NonNull final Context context, @NonNull final MachineCardPaymentListener listener) {
        this.context = context;
        this.listener = listener;
        this.getnetHelper = GetnetHelper.create();
    }

    @SuppressLint("ValidFragment")
    private Fragment createFragment() {
        // The Context given to the constructor must be an AppCompatActivity, or this cast throws
        // ClassCastException.
        final AppCompatActivity activity = (AppCompatActivity) this.context;
        final FragmentManager fm = activity.getSupportFragmentManager();
        final Fragment fragmentAux = new Fragment() {
            @Override
            public void onActivityResult(int requestCodeAux, int resultCodeAux, Intent dataAux) {
                // The fragment removes itself before anything else, so no auxiliary fragment is
                // left behind whichever branch follows.
                fm.beginTransaction().remove(this).commit();

                // A null data intent ends here and is reported to the listener as an error.
                if (dataAux == null) {
                    notifyPaymentError(new PaymentCardIntegrationException("Pagamento GETNET não concluído."));
                    return;
                }

                // The outcome is read from the data intent alone; resultCodeAux is not consulted.
                GetnetDTO getnetDTO = getnetHelper.parse(requestCodeAux, dataAux);
                if (!getnetDTO.isSuccess()) {
                    Log.w("SSResto", "Pagamento realizado via GETNET falhou !");
                    // Prefers the text the Getnet app sent. Without that text, it falls back to
                    // the fixed message of the decoded result code, so DENIED gives its refusal
                    // message.
                    String errorMessage = getnetDTO.getResultDetails() == null
                            ? getnetDTO.getResultActionCode().getResourceMessage()
                            : getnetDTO.getResultDetails();

                    notifyPaymentError(new PaymentCardIntegrationException(errorMessage));
                } else {
                    Log.i("SSResto", "Pagamento realizado via GETNET com sucesso.");
                    PedidoPagamento pedidoPagamento = GetnetHelper.parse(getnetDTO);
                    pedidoPagamento.setCodFormaPagamentoInterna(String.valueOf(formaPagamento.getId()));
                    notifyPaymentSuccess(pedidoPagamento);
                    formaPagamento = null;
                }
            }
        };
        fm.beginTransaction().add(fragmentAux, "GETNET_FRAGMENT_AUXILIARY").commit();
        // Running the add at once attaches the fragment before openPaymentView calls
        // startActivityForResult on it, which a detached Fragment cannot do.
        fm.executePendingTransactions();
        return fragmentAux;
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
     * Only the amount is sent; the Getnet app asks for the form and returns it in its reply.
     */
    @Override
    public String getPaymentFormsText() {
        return "Pagamento pelo aplicativo GETNET: a forma de pagamento é escolhida no próprio aplicativo.";
    }

    @Override
    public void makePaymet(FormaPagamento formaPagamento) {
        // Stored before launching because the asynchronous result callback reads it to set the
        // internal payment form id.
        this.formaPagamento = formaPagamento;
        final Fragment fragment = createFragment();
        try {
            this.getnetHelper.openPaymentView(fragment, formaPagamento.getValor());
        } catch (ActivityNotFoundException e) {
            Log.e("SSResto", "Error when start intent integration from GETNET.", e);
            ((AppCompatActivity) this.context).getSupportFragmentManager().beginTransaction().remove(fragment).commit();
            notifyPaymentError(new PaymentCardIntegrationException("Integradora(GETNET) não esta acessível,\nverifique com o suporte."));
        }
    }

    private void notifyStartServiceBind() {
        this.listener.onStartServiceBind();
    }

    private void notifyServiceUnbound() {
        this.listener.onServiceUnbound();
    }

    private void notifyPaymentSuccess(PedidoPagamento pedidoPagamento) {
        this.listener.onPayment(pedidoPagamento);
    }

    private void notifyPaymentError(PaymentCardIntegrationException exception) {
        this.listener.onPaymentError(exception);
    }

    @Override
    public boolean isConected() {
        return true;
    }
}
