/*
 * Adds a checkout overload that also sends the customer's email to the launcher app. The intent
 * carries the same extras as the v4 installment checkout, plus EMAIL.
 */
package cielo.sdk.order.v5

import android.content.Context
import android.content.Intent

import cielo.orders.domain.Credentials
import cielo.sdk.order.payment.PaymentListener
import cielo.sdk.order.v4.OrderManagerImplv4

open class OrderManagerImplv5(credentials: Credentials, context: Context) : OrderManagerImplv4(credentials, context) {

    override fun checkoutOrder(orderId: String,
                               value: Long,
                               primaryCode: String,
                               secondaryCode: String,
                               installments: Long,
                               email: String,
                               paymentListener: PaymentListener) {
        // A non-numeric code throws NumberFormatException before the intent is built or the
        // listener is replaced.
        Integer.parseInt(primaryCode)
        Integer.parseInt(secondaryCode)

        val intent = Intent("cielo.launcher.CHECKOUT")
        intent.putExtra("ORDER_ID", orderId)
        intent.putExtra("AMOUNT", value)
        intent.putExtra("PRIMARY_CODE", primaryCode)
        intent.putExtra("SECONDARY_CODE", secondaryCode)
        intent.putExtra("INSTALLMENTS", installments)
        // The email is passed as given, with no format check.
        intent.putExtra("EMAIL", email)
        intent.putExtra("MERCHANT_ID", settings?.merchantCode)
        intent.putExtra("TOKENIZE", true)

        this.paymentListener = paymentListener
        // When context is null, the listener is still stored but nothing is launched.
        context?.let {
            intent.putExtra("CALLER_ID", it.packageName)
            intent.setPackage("cielo.launcher")
            it.startActivity(intent)
        }
    }
}
