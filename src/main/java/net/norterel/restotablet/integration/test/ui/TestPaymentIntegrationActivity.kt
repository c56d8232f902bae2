/*
 * Runs a manual check of the card payment integration, first offering a jump to the print tests
 * and then a choice between a test payment and the factory's extra functions. A chosen payment
 * goes through requestPayment, which either binds the service or pays at once. The listener then
 * reports progress back here by showing and dismissing a wait dialog and toasting the outcome.
 */
package net.norterel.restotablet.integration.test.ui

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import net.norterel.restotablet.integration.MachineCardPaymentFactory
import net.norterel.restotablet.integration.MachineCardPaymentIntegration
import net.norterel.restotablet.integration.MachineCardPaymentListener
import net.norterel.restotablet.integration.exception.PaymentCardIntegrationException
import net.norterel.restotablet.mvc.model.FormaPagamento
import net.norterel.restotablet.mvc.model.PedidoPagamento
import net.norterel.restotablet.parent.SSActivity
import net.norterel.restotablet.parent.SSToast

class TestPaymentIntegrationActivity : SSActivity() {

    /**
     * Holds a payment only while bind() is pending; a bind error clears it back to null.
     */
    private var selectedPayment: FormaPagamento? = null

    /**
     * Created on first use, which is safe despite paymentCallback being declared below because the
     * lazy body runs only after every property initializer has finished.
     */
    private val cardPaymentIntegration: MachineCardPaymentIntegration by lazy {
        MachineCardPaymentFactory.create(this, paymentCallback)
    }

    private val paymentCallback: MachineCardPaymentListener = object : MachineCardPaymentListener {
        // Set only by onPaymentStart; each of the three outcome callbacks dismisses it and nulls
        // it, and the safe call makes that a no-op when no dialog was ever shown.
        private var progressDialog: ProgressDialog? = null

        override fun onStartServiceBind() {
        }

        override fun onPaymentStart() {
            // The dialog is indeterminate and not cancelable, so it stays on screen until an
            // outcome callback arrives.
            progressDialog = ProgressDialog.show(this@TestPaymentIntegrationActivity, null, "Aguarde...", true, false)
        }

        override fun onServiceBound() {
        }

        override fun onServiceBoundError(e: PaymentCardIntegrationException) {
            selectedPayment = null
            Toast.makeText(this@TestPaymentIntegrationActivity, e.message ?: "Erro ao conectar ao serviço de pagamento.", Toast.LENGTH_LONG).show()
        }

        override fun onServiceUnbound() {
        }

        override fun onPayment(pagamento: PedidoPagamento) {
            progressDialog?.dismiss()
            progressDialog = null
            Toast.makeText(this@TestPaymentIntegrationActivity, "PAGAMENTO REALIZADO COM SUCESSO", Toast.LENGTH_SHORT).show()
        }

        override fun onPaymentCancel() {
            progressDialog?.dismiss()
            progressDialog = null
            SSToast.toastAtencao("Pagamento foi cancelado.", 1, this@TestPaymentIntegrationActivity)
        }

        override fun onPaymentError(e: PaymentCardIntegrationException) {
            progressDialog?.dismiss()
            progressDialog = null
            Toast.makeText(this@TestPaymentIntegrationActivity, e.message ?: "Erro no pagamento.", Toast.LENGTH_LONG).show()
        }
    }

    override fun onDestroy() {
        // Reading the lazy property here creates the integration if no payment was ever attempted,
        // so unbind() always runs against a real instance.
        cardPaymentIntegration.unbind()
        super.onDestroy()
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)

        // Both dialogs are shown back to back, so this one sits under the "Testar ?" dialog;
        // either of its buttons finishes the activity.
        AlertDialog.Builder(this)
            .setTitle("Testes de impressão ?")
            .setPositiveButton(android.R.string.ok) { _, _ ->
                startActivity(Intent(this@TestPaymentIntegrationActivity, TestPrintActivity::class.java))
                finish()
            }
            .setNegativeButton(android.R.string.cancel) { _, _ ->
                finish()
            }
            .show()

        AlertDialog.Builder(this)
            .setTitle("Testar ?")
            .setPositiveButton("Pagamento") { _, _ ->
                startRandomPayment()
            }
            .setNegativeButton("Funções Extras") { _, _ ->
                MachineCardPaymentFactory.initialize(this@TestPaymentIntegrationActivity)
            }
            .show()
    }

    private fun processPayment(pagamento: FormaPagamento) {
        cardPaymentIntegration.makePaymet(pagamento)
    }

    private fun requestPayment(pagamento: FormaPagamento) {
        // When the integration is not ready, the chosen payment is kept in selectedPayment while
        // bind() runs. Otherwise it is paid at once.
        if (!cardPaymentIntegration.isConected()) {
            selectedPayment = pagamento
            cardPaymentIntegration.bind()
        } else {
            processPayment(pagamento)
        }
    }

    private fun startRandomPayment() {
        // An integer from 1 to 5 divided by 100.0 gives an amount from 0.01 to 0.05; a roll of 3
        // gives 0.03.
        val valorAleatorio = (1..5).random() / 100.0
        val pagamento = FormaPagamento.create(3, "Credito")
        pagamento.valor = valorAleatorio
        requestPayment(pagamento)
    }
}
