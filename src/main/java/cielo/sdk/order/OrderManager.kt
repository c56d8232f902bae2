/*
 * Chooses one versioned implementation at construction by reading the installed launcher package's
 * version code, then forwards every BaseOrderManager call to it with its arguments unchanged. The
 * version code is also stored in a companion property shared across the process. No method adds
 * logic of its own: results, exceptions and listener callbacks all come from the chosen
 * implementation. When the launcher's code is below every threshold, no implementation is chosen
 * and each call does nothing, returning null or, for payment types, an empty list.
 */
package cielo.sdk.order

import android.app.Activity
import android.content.Context
import android.os.RemoteException

import cielo.orders.domain.Credentials
import cielo.orders.domain.LauncherVersionCode
import cielo.orders.domain.Order
import cielo.orders.domain.ResultOrders
import cielo.orders.domain.product.PrimaryProduct
import cielo.sdk.order.cancellation.CancellationListener
import cielo.sdk.order.payment.Payment
import cielo.sdk.order.payment.PaymentCode
import cielo.sdk.order.payment.PaymentListener
import cielo.sdk.order.v1.OrderManagerImplv1
import cielo.sdk.order.v2.OrderManagerImplv2
import cielo.sdk.order.v3.OrderManagerImplv3
import cielo.sdk.order.v4.OrderManagerImplv4
import cielo.sdk.order.v5.OrderManagerImplv5
import cielo.sdk.order.v5.OrderManagerImplv6
import cielo.sdk.order.v7.OrderManagerImplv7

/**
 * @param credentials [Credentials] to access OrderManager
 * @param context [Context]
 */
class OrderManager(val credentials: Credentials, var context: Context) : BaseOrderManager {

    /**
     * Set only in init. When null, every forwarding method skips the call through the safe call
     * operator.
     */
    private var orderManagerImpl: BaseOrderManager? = null

    /**
     * Runs during construction, so the launcher must be installed then; otherwise getPackageInfo
     * throws PackageManager.NameNotFoundException out of the constructor. context is a var, but
     * the implementation gets the value held at this point, and reassigning the property later
     * does not reach it.
     */
    init {
        // Writes the companion property, so the stored code is process-wide and reflects the most
        // recently built OrderManager.
        versionCode = this.context.packageManager.getPackageInfo("cielo.launcher", 0).versionCode
        // Pick the implementation matching the installed launcher version
        orderManagerImpl = when {
            // Branches are tried top to bottom and the first threshold met wins, so a code meeting
            // several thresholds gets the class of the earliest listed one.
            versionCode >= LauncherVersionCode.paymentCodes -> OrderManagerImplv7(this.credentials, this.context)
            versionCode >= LauncherVersionCode.multiMerchantCode -> OrderManagerImplv6(this.credentials, this.context)
            versionCode >= LauncherVersionCode.checkoutWithEmail -> OrderManagerImplv5(this.credentials, this.context)
            versionCode >= LauncherVersionCode.cieloIntegration -> OrderManagerImplv4(this.credentials, this.context)
            versionCode >= LauncherVersionCode.getOrdersRelease -> OrderManagerImplv3(this.credentials, this.context)
            versionCode >= LauncherVersionCode.newPaymentTypesRelease -> OrderManagerImplv2(this.credentials, this.context)
            // Below sdkRelease nothing matches, and the else branch leaves orderManagerImpl null.
            versionCode >= LauncherVersionCode.sdkRelease -> OrderManagerImplv1(this.credentials, this.context)
            else -> null
        }
    }

    /**
     * @param reference [String] reference for the order
     */
    override fun createDraftOrder(reference: String): Order? = orderManagerImpl?.createDraftOrder(reference)

    /**
     * The Activity passed here is the one forwarded, not the constructor's context. With no
     * implementation, bindListener is never called.
     */
    override fun bind(context: Activity, bindListener: ServiceBindListener?) {
        orderManagerImpl?.bind(context, bindListener)
    }

    override fun unbind() {
        orderManagerImpl?.unbind()
    }

    /**
     * @param order you have reference of Order Object
     *
     * @return [Boolean] true for success or false if not
     */
    override fun updateOrder(order: Order): Boolean? = orderManagerImpl?.updateOrder(order)

    /**
     * @param order [Order]
     *
     * @return [Boolean] true for success or null
     */
    override fun placeOrder(order: Order): Boolean? = orderManagerImpl?.placeOrder(order)

    /**
     * Each checkout overload forwards to the implementation overload with the same parameter list;
     * if there is no implementation, paymentListener receives no callback at all.
     */
    override fun checkoutOrder(orderId: String, paymentListener: PaymentListener) {
        orderManagerImpl?.checkoutOrder(orderId, paymentListener)
    }

    override fun checkoutOrder(orderId: String, value: Long, paymentListener: PaymentListener) {
        orderManagerImpl?.checkoutOrder(orderId, value, paymentListener)
    }

    @Deprecated(
            message = "Este método será descontinuado nas próximas versões do SDK",
            level = DeprecationLevel.WARNING,
            replaceWith = ReplaceWith("checkoutOrder(orderId: String, value: Long, paymentCode: PaymentCode, paymentListener: PaymentListener)")
    )
    @Throws(UnsupportedOperationException::class)
    override fun checkoutOrder(orderId: String, value: Long, primaryCode: String, secondaryCode: String, paymentListener: PaymentListener) {
        orderManagerImpl?.checkoutOrder(orderId, value, primaryCode, secondaryCode, paymentListener)
    }

    /**
     * The suggested replacements take installments but no primary and secondary codes.
     */
    @Deprecated(
            message = "Este método será descontinuado nas próximas versões do SDK",
            level = DeprecationLevel.WARNING,
            replaceWith = ReplaceWith("checkoutOrderStore(orderId: String, value: Long, installments: Long, paymentListener: PaymentListener) ou " +
                    "checkoutOrderAdm(orderId: String, value: Long, installments: Long, paymentListener: PaymentListener)")
    )
    @Throws(UnsupportedOperationException::class)
    override fun checkoutOrder(orderId: String, value: Long, primaryCode: String, secondaryCode: String, installments: Long, paymentListener: PaymentListener) {
        orderManagerImpl?.checkoutOrder(orderId, value, primaryCode, secondaryCode, installments, paymentListener)
    }

    @Deprecated(
            message = "Este método será descontinuado nas próximas versões do SDK",
            level = DeprecationLevel.WARNING,
            replaceWith = ReplaceWith("checkoutOrder(orderId: String, value: Long, paymentCode: PaymentCode, installments: Long, email: String, ec: String, paymentListener: PaymentListener)")
    )
    @Throws(UnsupportedOperationException::class)
    override fun checkoutOrder(orderId: String, value: Long, primaryCode: String, secondaryCode: String, installments: Long, email: String, paymentListener: PaymentListener) {
        orderManagerImpl?.checkoutOrder(orderId, value, primaryCode, secondaryCode, installments, email, paymentListener)
    }

    @Deprecated(
            message = "Este método será descontinuado nas próximas versões do SDK",
            level = DeprecationLevel.WARNING,
            replaceWith = ReplaceWith("checkoutOrder(orderId: String, value: Long, paymentCode: PaymentCode, installments: Long, email: String, ec: String, paymentListener: PaymentListener)")
    )
    override fun checkoutOrder(orderId: String, value: Long, primaryCode: String, secondaryCode: String, installments: Long, email: String, ec: String, paymentListener: PaymentListener) {
        orderManagerImpl?.checkoutOrder(orderId, value, primaryCode, secondaryCode, installments, email, ec, paymentListener)
    }

    /**
     * The PaymentCode form is the replacement named by the deprecated string-code overloads above.
     */
    override fun checkoutOrder(orderId: String, value: Long, paymentCode: PaymentCode, installments: Long, email: String, ec: String, paymentListener: PaymentListener) {
        orderManagerImpl?.checkoutOrder(orderId, value, paymentCode, installments, email, ec, paymentListener)
    }

    override fun checkoutOrder(orderId: String, value: Long, paymentCode: PaymentCode, paymentListener: PaymentListener) {
        orderManagerImpl?.checkoutOrder(orderId, value, paymentCode, paymentListener)
    }

    override fun checkoutOrderStore(orderId: String, value: Long, installments: Long, paymentListener: PaymentListener) {
        orderManagerImpl?.checkoutOrderStore(orderId, value, installments, paymentListener)
    }

    override fun checkoutOrderAdm(orderId: String, value: Long, installments: Long, paymentListener: PaymentListener) {
        orderManagerImpl?.checkoutOrderAdm(orderId, value, installments, paymentListener)
    }

    /**
     * The implementation's return type is non-null, so the Elvis fallback applies only when no
     * implementation exists, and callers never see null here.
     */
    @Throws(UnsupportedOperationException::class)
    override fun retrievePaymentType(context: Context): List<PrimaryProduct> =
            orderManagerImpl?.retrievePaymentType(context) ?: emptyList()

    /**
     * Unlike retrievePaymentType, null is passed through both when there is no implementation and
     * when the implementation returns null.
     */
    @Throws(UnsupportedOperationException::class, RemoteException::class)
    override fun retrieveOrders(pageSize: Int, page: Int): ResultOrders? =
            orderManagerImpl?.retrieveOrders(pageSize, page)

    /**
     * Cancela uma venda usando o payment retornado no método checkouOrder.
     *
     * @param context parâmetro context
     * @param orderId uuid do Order
     * @param payment objeto retornado no método checkout
     * @param cancellationListener [CancellationListener] listener para receber o callback
     */
    @Throws(UnsupportedOperationException::class)
    override fun cancelOrder(context: Context, orderId: String, payment: Payment, cancellationListener: CancellationListener) {
        // Uses the context argument rather than the constructor's context property.
        orderManagerImpl?.cancelOrder(context, orderId, payment, cancellationListener)
    }

    /**
     * Cancela uma venda usando o payment retornado no método checkouOrder.
     *
     * @param context parâmetro context
     * @param orderId uuid do Order
     * @param payment objeto retornado no método checkout
     * @param value verifica o valor da venda
     * @param cancellationListener [CancellationListener] listener para receber o callback
     */
    @Throws(UnsupportedOperationException::class)
    override fun cancelOrder(context: Context, orderId: String, payment: Payment, value: Long, cancellationListener: CancellationListener) {
        orderManagerImpl?.cancelOrder(context, orderId, payment, value, cancellationListener)
    }

    /**
     * Holds state shared by every OrderManager instance rather than per object.
     */
    companion object {
        @JvmStatic
        var versionCode: Int = 0
    }
}
