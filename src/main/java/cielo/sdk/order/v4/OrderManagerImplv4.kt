/*
 * Adds three things to v3: checkout with installments, cancellation through a launcher intent, and
 * order updates. Checkout and cancel each store their listener before the intent starts, so the
 * launcher's answer has a listener to reach. An update turns the domain order, its items and its
 * payments into parcelable forms. It then sends the result to the remote order service together
 * with the stored credentials.
 */
package cielo.sdk.order.v4

import android.content.Context
import android.content.Intent

import cielo.orders.aidl.ParcelableItem
import cielo.orders.aidl.ParcelableOrder
import cielo.orders.aidl.ParcelableTransaction
import cielo.orders.domain.Credentials
import cielo.orders.domain.Order
import cielo.sdk.order.cancellation.CancellationListener
import cielo.sdk.order.payment.Payment
import cielo.sdk.order.payment.PaymentListener
import cielo.sdk.order.v3.OrderManagerImplv3

import com.google.gson.Gson

import java.util.Date

open class OrderManagerImplv4(credentials: Credentials, context: Context) : OrderManagerImplv3(credentials, context) {

    override fun checkoutOrder(orderId: String, value: Long, primaryCode: String, secondaryCode: String, installments: Long, paymentListener: PaymentListener) {
        // Both parses only validate the codes. A non-numeric code throws NumberFormatException
        // before the listener is replaced.
        Integer.parseInt(primaryCode)
        Integer.parseInt(secondaryCode)

        val intent = Intent("cielo.launcher.CHECKOUT")
        intent.putExtra("ORDER_ID", orderId)
        intent.putExtra("AMOUNT", value)
        intent.putExtra("PRIMARY_CODE", primaryCode)
        intent.putExtra("SECONDARY_CODE", secondaryCode)
        // INSTALLMENTS is the extra this overload adds to the v2 checkout.
        intent.putExtra("INSTALLMENTS", installments)
        intent.putExtra("MERCHANT_ID", settings?.merchantCode)
        intent.putExtra("TOKENIZE", true)

        this.paymentListener = paymentListener
        // When context is null, the listener is stored but no checkout starts.
        context?.let {
            intent.putExtra("CALLER_ID", it.packageName)
            intent.setPackage("cielo.launcher")
            it.startActivity(intent)
        }
    }

    /**
     * A full cancel is the partial overload with the payment's whole amount. For example, a
     * payment with amount 1500 sends AMOUNT 1500.
     */
    override fun cancelOrder(context: Context, orderId: String, payment: Payment, cancellationListener: CancellationListener) {
        cancelOrder(context, orderId, payment, payment.amount, cancellationListener)
    }

    /**
     * The launcher finds the transaction to cancel from cieloCode and authCode. AMOUNT is the
     * caller's value, not the payment's amount.
     */
    override fun cancelOrder(context: Context, orderId: String, payment: Payment, value: Long, cancellationListener: CancellationListener) {
        val intent = Intent("cielo.launcher.CANCEL")
        intent.putExtra("ORDER_ID", orderId)
        intent.putExtra("CIELO_CODE", payment.cieloCode)
        intent.putExtra("AUTH_CODE", payment.authCode)
        intent.putExtra("AMOUNT", value)
        // This is null when settings is null.
        intent.putExtra("MERCHANT_ID", settings?.merchantCode)

        this.cancellationListener = cancellationListener

        // context is non-null here, so this block always runs.
        context.let {
            intent.putExtra("CALLER_ID", context.packageName)
            intent.setPackage("cielo.launcher")
            context.startActivity(intent)
        }
    }

    override fun updateOrder(order: Order): Boolean? {
        // The items are copied field by field into ParcelableItem, in the order they appear in the
        // list.
        val itemsToParcelableList = order.items.map {
            ParcelableItem(
                    it.id,
                    it.sku,
                    it.name,
                    it.description,
                    it.unitPrice,
                    it.amount,
                    it.quantity,
                    it.unitOfMeasure,
                    it.details,
                    it.reference)
        }.toMutableList()

        val parcelableTransactions = order.payments.map { it ->

            val paymentFieldJson = Gson().toJson(it.paymentFields)
            ParcelableTransaction(
                    it.id,
                    it.externalId,
                    it.description,
                    it.cieloCode,
                    it.authCode,
                    it.brand,
                    it.mask,
                    it.terminal,
                    it.amount,
                    paymentFieldJson,
                    0L,
                    it.accessKey)
        }.toMutableList()


        // A single timestamp serves both the parcel and any later write to order.updatedAt, so the
        // two values match.
        val updatedAt = Date()
        val parcelableOrder = ParcelableOrder(order.id,
                order.number,
                order.reference,
                order.status,
                credentials.clientID,
                credentials.accessToken,
                order.createdAt,
                order.releaseDate,
                updatedAt,
                itemsToParcelableList,
                order.notes,
                parcelableTransactions,
                order.price,
                order.pendingAmount,
                order.paidAmount,
                order.type)
        // The parcel carries the new updatedAt. The caller's order gets the new time only when
        // the update returns true.
        // Returns null when remoteOrderService is null.
        val result = remoteOrderService?.update(parcelableOrder)
        // The comparison with true covers both a false result and a null one.
        if (result == true) {
            order.updatedAt = updatedAt
        }
        return result

    }

}
