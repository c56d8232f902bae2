/*
 * Declares the order operations the SDK exposes: binding, creating, updating and placing orders,
 * checking them out with a value and payment details, listing orders in pages and cancelling
 * payments. OrderManager implements it by forwarding each call to a versioned implementation that
 * is itself a BaseOrderManager, so both sides keep this one contract. Operations that finish
 * asynchronously report through listeners rather than return values.
 */
package cielo.sdk.order

import android.app.Activity
import android.content.Context
import android.os.RemoteException

import cielo.orders.domain.Order
import cielo.orders.domain.ResultOrders
import cielo.orders.domain.product.PrimaryProduct
import cielo.sdk.order.cancellation.CancellationListener
import cielo.sdk.order.payment.Payment
import cielo.sdk.order.payment.PaymentCode
import cielo.sdk.order.payment.PaymentListener

interface BaseOrderManager {

    /**
     * The null default for bindListener is declared here; Kotlin overrides inherit it and cannot
     * redeclare it, so callers of any implementation may omit the listener.
     */
    fun bind(context: Activity, bindListener: ServiceBindListener? = null)

    fun unbind()

    /**
     * @param reference [String] reference for the order
     */
    fun createDraftOrder(reference: String = "Pedido Externo"): Order?

    /**
     * @param order you have reference of Order Object
     *
     * @return [Boolean] true for success or false if not
     */
    fun updateOrder(order: Order): Boolean?

    /**
     * @param order [Order]
     *
     * @return [Boolean] true for success or null
     */
    fun placeOrder(order: Order): Boolean?

    fun checkoutOrder(orderId: String, paymentListener: PaymentListener)

    /**
     * The checkoutOrder overloads differ only in how much payment detail they carry; none returns
     * a result, so the outcome reaches the caller only through paymentListener.
     */
    fun checkoutOrder(orderId: String, value: Long, paymentListener: PaymentListener)

    fun checkoutOrder(orderId: String, value: Long, paymentCode: PaymentCode, paymentListener: PaymentListener)

    fun checkoutOrder(orderId: String, value: Long, primaryCode: String, secondaryCode: String, paymentListener: PaymentListener)

    fun checkoutOrder(orderId: String, value: Long, primaryCode: String, secondaryCode: String, installments: Long, paymentListener: PaymentListener)

    fun checkoutOrder(orderId: String, value: Long, primaryCode: String, secondaryCode: String, installments: Long, email: String, paymentListener: PaymentListener)

    fun checkoutOrder(orderId: String, value: Long, primaryCode: String, secondaryCode: String, installments: Long, email: String, ec: String, paymentListener: PaymentListener)

    fun checkoutOrder(orderId: String, value: Long, paymentCode: PaymentCode, installments: Long, email: String, ec: String, paymentListener: PaymentListener)

    fun checkoutOrderStore(orderId: String, value: Long, installments: Long, paymentListener: PaymentListener)

    fun checkoutOrderAdm(orderId: String, value: Long, installments: Long, paymentListener: PaymentListener)

    fun retrievePaymentType(context: Context): List<PrimaryProduct>

    @Throws(RemoteException::class)
    fun retrieveOrders(pageSize: Int, page: Int): ResultOrders?

    fun cancelOrder(context: Context, orderId: String, payment: Payment, cancellationListener: CancellationListener)

    /**
     * Same as the four-argument cancelOrder, plus the sale value to check against.
     */
    fun cancelOrder(context: Context, orderId: String, payment: Payment, value: Long, cancellationListener: CancellationListener)


}
