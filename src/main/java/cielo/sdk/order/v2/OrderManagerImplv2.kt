/*
 * Extends the v1 order manager so that checkout is handed to the launcher app through an explicit
 * intent, and payment types come from a shared lookup. The payment listener is stored on the
 * manager, so the launcher's answer can reach the caller after the activity returns.
 */
package cielo.sdk.order.v2

import android.content.Context
import android.content.Intent

import cielo.orders.domain.Credentials
import cielo.orders.domain.product.PrimaryProduct
import cielo.sdk.order.payment.PaymentListener
import cielo.sdk.order.utils.getPaymentTypes
import cielo.sdk.order.v1.OrderManagerImplv1

open class OrderManagerImplv2(credentials: Credentials, context: Context) : OrderManagerImplv1(credentials, context) {

    override fun checkoutOrder(orderId: String, value: Long, primaryCode: String, secondaryCode: String, paymentListener: PaymentListener) {

        // These parses only validate. A non-numeric code throws NumberFormatException before the
        // intent is built or the stored listener is replaced.
        Integer.parseInt(primaryCode)
        Integer.parseInt(secondaryCode)

        val intent = Intent("cielo.launcher.CHECKOUT")
        intent.putExtra("ORDER_ID", orderId)
        intent.putExtra("AMOUNT", value)
        intent.putExtra("PRIMARY_CODE", primaryCode)
        intent.putExtra("SECONDARY_CODE", secondaryCode)
        // This is null when settings is null.
        intent.putExtra("MERCHANT_ID", settings?.merchantCode)
        intent.putExtra("TOKENIZE", true)

        // The listener is replaced even when context is null and no activity is started.
        this.paymentListener = paymentListener
        context?.let {
            intent.putExtra("CALLER_ID", it.packageName)
            intent.setPackage("cielo.launcher")
            it.startActivity(intent)
        }
    }


    override fun retrievePaymentType(context: Context): MutableList<PrimaryProduct> {
        return getPaymentTypes(context)
    }
}
