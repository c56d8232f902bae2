/*
 * Adds a checkout overload in which the caller supplies the merchant code (ec) instead of it being
 * read from settings. A check on ec runs first and can reject the call before anything is sent.
 * Otherwise the intent matches the v5 email checkout.
 */
package cielo.sdk.order.v5

import android.content.Context
import android.content.Intent

import cielo.orders.domain.Credentials
import cielo.sdk.order.payment.PaymentListener
import cielo.sdk.order.utils.checkMerchantCodeEnabled
import cielo.sdk.ordermanager.R

import java.security.InvalidParameterException

open class OrderManagerImplv6(credentials: Credentials, context: Context) : OrderManagerImplv5(credentials, context) {

    override fun checkoutOrder(orderId: String,
                               value: Long,
                               primaryCode: String,
                               secondaryCode: String,
                               installments: Long,
                               email: String,
                               ec: String,
                               paymentListener: PaymentListener) {
        // When checkMerchantCodeEnabled returns true for ec, checkout throws
        // InvalidParameterException with a string-resource message. No intent is sent and the
        // listener stays as it was.
        if (checkMerchantCodeEnabled(context, ec))
            // The !! throws NullPointerException if context is null at this point.
            throw InvalidParameterException(context!!.getString(R.string.invalid_ec_exception))

        // These parses only validate. A non-numeric code throws NumberFormatException after the ec
        // check passes.
        Integer.parseInt(primaryCode)
        Integer.parseInt(secondaryCode)

        val intent = Intent("cielo.launcher.CHECKOUT")
        intent.putExtra("ORDER_ID", orderId)
        intent.putExtra("AMOUNT", value)
        intent.putExtra("PRIMARY_CODE", primaryCode)
        intent.putExtra("SECONDARY_CODE", secondaryCode)
        intent.putExtra("INSTALLMENTS", installments)
        // MERCHANT_ID comes from the ec argument, not from settings.
        intent.putExtra("MERCHANT_ID", ec)
        intent.putExtra("EMAIL", email)
        intent.putExtra("TOKENIZE", true)

        // When context is null, the listener is stored but no checkout starts.
        this.paymentListener = paymentListener
        context?.let {
            intent.putExtra("CALLER_ID", it.packageName)
            intent.setPackage("cielo.launcher")
            it.startActivity(intent)
        }
    }
}
