/*
 * Serves as the shared screen where the user picks how an already-created payment will be charged,
 * and hands the result back to the activity that started it. The incoming FormaPagamento drives
 * the spinners and the remaining-amount label. Choosing the pay action writes the picked method
 * into that payment and then calls the subclass's startPayment. A reply that reaches this activity
 * as a new intent goes through the subclass's parseResponse and returns as RESULT_OK; leaving with
 * the home button returns RESULT_CANCELED with a message.
 */
package net.norterel.restotablet.integration.ui

import order.adapters.SimpleSpinnerAdapter
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.NumberPicker
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import net.norterel.restotablet.R
import net.norterel.restotablet.helper.BundleKey
import net.norterel.restotablet.mvc.model.FormaPagamento
import net.norterel.restotablet.mvc.model.PedidoPagamento
import net.norterel.restotablet.mvc.model.integration.IPaymentMethod
import net.norterel.restotablet.mvc.model.integration.PaymentMethod
import net.norterel.restotablet.parent.SSActivity

abstract class PaymentMethodActivity : SSActivity() {

    private val toolbar: Toolbar by lazy { findViewById<Toolbar>(R.id.toolbar) }
    private val labelRemainingToPay: TextView by lazy { findViewById<TextView>(R.id.labelRemainingToPay) }
    private val spinnerPaymentTypes: Spinner by lazy { findViewById<Spinner>(R.id.spinnerPaymentTypes) }
    private val spinnerPaymentSecondaryTypes: Spinner by lazy { findViewById<Spinner>(R.id.spinnerPaymentSecondaryTypes) }
    private val numberPickerInstallments: NumberPicker by lazy { findViewById<NumberPicker>(R.id.numberPickerInstallments) }
    private val containerInstallments: View by lazy { findViewById<View>(R.id.containerInstallments) }

    /**
     * Filled only by readIntentExtras; anything read through formaPagamento before then, or when
     * the extra is missing or has another type, throws.
     */
    private var selectedPayment: FormaPagamento? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment_method)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_integration_payment, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finishWithError("Pagamento cancelado, favor tente novamente.")
                true
            }
            R.id.actionPay -> {
                if (submitPaymentMethod()) {
                    startPayment()
                }
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * parseResponse must be overridden by any subclass that receives new intents, since the
     * default throws NotImplementedError.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        finishWithResult(parseResponse(formaPagamento, intent))
    }

    override fun readIntentExtras() {
        super.readIntentExtras()
        intent.extras?.let {
            selectedPayment = it.getSerializable(BundleKey.FORMA_PAGAMENTO.name) as? FormaPagamento
        }
    }

    override fun setupToolbar() {
        super.setupToolbar()
        setSupportActionBar(toolbar)
    }

    override fun setupContent() {
        super.setupContent()
        val paymentMethods = formaPagamento.paymentMethodTypes
        setAdapterItems(paymentMethods, spinnerPaymentTypes)
        // The remaining amount is formatted into a string resource, so its exact appearance
        // depends on that resource's placeholder.
        labelRemainingToPay.text = getString(R.string.remaining_to_pay, formaPagamento.remainingAmount)
        // The installment range is 1 to 12, and wrapping lets the wheel go from 12 straight to 1.
        numberPickerInstallments.apply {
            minValue = 1
            maxValue = 12
            wrapSelectorWheel = true
        }
    }

    override fun setupListeners() {
        super.setupListeners()
        spinnerPaymentTypes.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                // Items that are not a PaymentMethod leave both the secondary spinner and the
                // installments container exactly as they were.
                val item = parent.getItemAtPosition(position) as? PaymentMethod ?: return

                // When secondary types exist, the installments container is not touched here; the
                // secondary spinner's own listener decides it for whichever secondary item becomes
                // selected.
                if (!item.secondaryTypes.isNullOrEmpty()) {
                    spinnerPaymentSecondaryTypes.visibility = View.VISIBLE
                    setAdapterItems(item.secondaryTypes, spinnerPaymentSecondaryTypes)
                } else {
                    if (item.canInstallments) {
                        containerInstallments.visibility = View.VISIBLE
                    } else {
                        containerInstallments.visibility = View.GONE
                    }
                    spinnerPaymentSecondaryTypes.visibility = View.GONE
                    // Clearing the adapter matters as well as hiding the spinner, because
                    // submitPaymentMethod reads the secondary selection only while the spinner is
                    // visible.
                    spinnerPaymentSecondaryTypes.adapter = null
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>) {
            }
        }

        spinnerPaymentSecondaryTypes.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                // Each secondary selection first hides the container and resets the picker to 1,
                // so a stale installment count never carries over, even when the item turns out
                // not to be a PaymentMethod.
                containerInstallments.visibility = View.GONE
                numberPickerInstallments.value = 1
                val item = parent.getItemAtPosition(position) as? PaymentMethod ?: return
                if (item.canInstallments) {
                    containerInstallments.visibility = View.VISIBLE
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>) {
            }
        }
    }

    protected abstract fun startPayment()

    /**
     * Turns the intent returned by the payment flow into the PedidoPagamento that finishWithResult
     * sends back.
     */
    protected open fun parseResponse(formaPagamento: FormaPagamento, intent: Intent): PedidoPagamento {
        throw NotImplementedError("Método parseResponse deve ser implementado na subclasse.")
    }

    /**
     * Throws IllegalStateException instead of returning null, so callers can use the payment
     * without null checks.
     */
    protected val formaPagamento: FormaPagamento
        get() = selectedPayment ?: throw IllegalStateException("Forma de pagamento não inicializada.")

    private fun setAdapterItems(items: List<IPaymentMethod>, spinner: Spinner) {
        spinner.adapter = SimpleSpinnerAdapter(this, items)
    }

    private fun submitPaymentMethod(): Boolean {
        // Returns false when nothing suitable is selected, and then startPayment is not called.
        val primaryPaymentMethod = spinnerPaymentTypes.selectedItem as? PaymentMethod ?: return false
        val secondaryPaymentMethod = if (spinnerPaymentSecondaryTypes.visibility == View.VISIBLE) {
            spinnerPaymentSecondaryTypes.selectedItem as? PaymentMethod
        } else null
        // The installment count is 0 when the container is hidden and otherwise the picker value;
        // for example, a picker set to 3 on a visible container gives 3.
        val paymentMethod = primaryPaymentMethod.copy(
            selectedSecondaryType = secondaryPaymentMethod,
            installments = if(containerInstallments.visibility == View.VISIBLE) numberPickerInstallments.value else 0
        )
        // Modifies the shared FormaPagamento that startPayment and parseResponse later read.
        formaPagamento.setPaymentMethod(paymentMethod)
        return true
    }

    /**
     * The caller receives RESULT_CANCELED and the message under the ERROR_MESSAGE key; a null
     * message is put as a null extra.
     */
    protected fun finishWithError(responseMessage: String?) {
        val data = Intent()
        data.putExtra(BundleKey.ERROR_MESSAGE.name, responseMessage)
        setResult(Activity.RESULT_CANCELED, data)
        finish()
    }

    /**
     * The caller receives RESULT_OK with the parsed order payment under the PEDIDO_PAGAMENTO key.
     */
    protected fun finishWithResult(pedidoPagamento: PedidoPagamento) {
        val data = Intent()
        data.putExtra(BundleKey.PEDIDO_PAGAMENTO.name, pedidoPagamento)
        setResult(Activity.RESULT_OK, data)
        finish()
    }
}
