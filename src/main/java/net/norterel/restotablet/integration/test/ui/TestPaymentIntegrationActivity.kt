package net.norterel.restotablet.integration.test.ui

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import helper.ToastHelper
import net.norterel.restotablet.integration.MachineCardPaymentFactory
import net.norterel.restotablet.mvc.model.FormaPagamento
import net.norterel.restotablet.mvc.model.PedidoPagamento
import org.jetbrains.anko.alert
import payment.CardPayment
import payment.CardPaymentListener
import ui.BaseActivity

class TestPaymentIntegrationActivity : BaseActivity() {

    private var selectedPayment: FormaPagamento? = null

    /**
     * lazy keeps creation until first use, by which point paymentCallback (declared below) is
     * initialised. An eager initialiser would pass the factory a null listener.
     */
    private val cardPaymentIntegration: CardPayment by lazy {
        MachineCardPaymentFactory.create(this, paymentCallback)
    }

    private val paymentCallback: CardPaymentListener = object : CardPaymentListener {
        private var progressDialog: ProgressDialog? = null

        override fun showLoading() {
            // Indeterminate and not cancelable, so Back cannot dismiss it. Only this callback's
            // own code can close it.
            progressDialog = ProgressDialog.show(this@TestPaymentIntegrationActivity, null, "Aguarde...", true, false)
        }

        override fun hideLoading() {
        }

        override fun onSuccess(pagamento: PedidoPagamento) {
            Toast.makeText(this@TestPaymentIntegrationActivity, "PAGAMENTO REALIZADO COM SUCESSO", Toast.LENGTH_SHORT).show()
        }

        override fun onCancel() {
            ToastHelper.show("Pagamento foi cancelado.", 1, this@TestPaymentIntegrationActivity)
        }
    }

    override fun onDestroy() {
        cardPaymentIntegration.release()
        super.onDestroy()
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)

        alert {
            title = "Testes de impressão ?"
            positiveButton(android.R.string.ok) {
                startActivity(Intent(this@TestPaymentIntegrationActivity, TestPrintActivity::class.java))
                finish()
            }
            negativeButton(android.R.string.cancel) {
                finish()
            }
        }.show()

        alert {
            title = "Testar ?"
            positiveButton("Pagamento") {
                startRandomPayment()
            }
            negativeButton("Funções Extras") {
                MachineCardPaymentFactory.initialize(this@TestPaymentIntegrationActivity)
            }
        }.show()

        alert {
            title = "Testar ?"
            positiveButton("Pagamento") {
                startRandomPayment()
            }
            negativeButton("Funções Extras") {
                MachineCardPaymentFactory.initialize(this@TestPaymentIntegrationActivity)
            }
        }.show()
    }

    private fun processPayment(pagamento: FormaPagamento) {
        cardPaymentIntegration.pay(pagamento)
    }

    private fun requestPayment(pagamento: FormaPagamento) {
        // When the integration is not ready, the chosen payment is kept in selectedPayment while
        // initialize() runs. Otherwise it is paid at once.
        if (!cardPaymentIntegration.isReady()) {
            selectedPayment = pagamento
            cardPaymentIntegration.initialize()
        } else {
            processPayment(pagamento)
        }
    }

    private fun startRandomPayment() {
        // Random amount between 0.01 and 0.05, for example 3 / 100.0 = 0.03.
        val valorAleatorio = (1..5).random() / 100.0
        val pagamento = FormaPagamento.create(3, "Credito")
        pagamento.valor = valorAleatorio
        requestPayment(pagamento)
    }
}
