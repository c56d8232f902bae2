/*
 * Connects a client app to a remote order service in another package: it first validates the
 * credentials over HTTP, then binds to the AIDL interface and passes payment and cancellation
 * results back through listeners. In bind, ApplicationInfo is fetched with Retrofit and RxJava,
 * and only on success is appInfo set and the service bound. The connection callback then registers
 * two broadcast receivers. Order calls turn domain Orders into parcelables and push them through
 * remoteOrderService, while checkout starts a launcher activity whose outcome comes back as
 * broadcasts. A successful bind must finish before any method that reads appInfo runs.
 */
package cielo.sdk.order.v1

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.os.IBinder
import android.os.Parcelable
import android.os.RemoteException
import android.util.Log

import cielo.orders.aidl.IRemoteOrderService
import cielo.orders.aidl.ParcelableItem
import cielo.orders.aidl.ParcelableOrder
import cielo.orders.aidl.ParcelableTransaction
import cielo.orders.domain.Credentials
import cielo.orders.domain.Order
import cielo.orders.domain.ResultOrders
import cielo.orders.domain.product.PrimaryProduct
import cielo.sdk.info.InfoManager
import cielo.sdk.order.BaseOrderManager
import cielo.sdk.order.ServiceBindListener
import cielo.sdk.order.cancellation.CancellationListener
import cielo.sdk.order.payment.Payment
import cielo.sdk.order.payment.PaymentCode
import cielo.sdk.order.payment.PaymentError
import cielo.sdk.order.payment.PaymentListener
import cielo.sdk.repository.remote.retrofit.AccessTokenManagementApi
import cielo.sdk.repository.remote.retrofit.entity.ApplicationInfo

import com.google.gson.GsonBuilder

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.net.SocketTimeoutException
import java.util.Date

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class OrderManagerImplv1 constructor(val credentials: Credentials, context: Context) : BaseOrderManager {
    /**
     * Assigned only in bind's success callback, so createDraftOrder, checkoutOrder and the
     * broadcast handlers that read clientId throw UninitializedPropertyAccessException if they run
     * before validation completes.
     */
    lateinit var appInfo: ApplicationInfo

    /**
     * Null until onServiceConnected and again after a disconnect; every use goes through ?., so
     * while unbound the remote calls are skipped and their results come back null.
     */
    protected var remoteOrderService: IRemoteOrderService? = null

    protected var cancellationListener: CancellationListener? = null
    /**
     * Set by checkoutOrder and cleared by removeReferences; payment broadcasts go to whichever
     * listener was passed most recently.
     */
    protected var paymentListener: PaymentListener? = null
    protected var bindListener: ServiceBindListener? = null

    val OPERATION_TIMED_OUT = "OPERATION_TIMED_OUT"

    /**
     * Inner instances kept as fields so the handlers can reach the listeners and appInfo, and so
     * that unregisterReceiver gets the same object that was registered.
     */
    private var paymentBroadcastReceiver = PaymentBroadcastReceiver()
    private var cancellationBroadcastReceiver = CancellationBroadcastReceiver()


    /**
     * Replaced by the Activity given to bind; binding, unbinding and receiver registration all use
     * this field, so they act on the same context.
     */
    protected var context: Context = context
    protected val settings = InfoManager().getSettings(context)
    private var isBound = false
    /**
     * Guards against a second registration, since both onServiceConnected and placeOrder call
     * registerPaymentReceiver.
     */
    private var isPaymentReceiverRegistered = false

    private val serviceConnection = object : ServiceConnection {
        // The binder is wrapped first, so a bind listener that calls back into this manager
        // already finds remoteOrderService set; the receivers are registered after that.
        override fun onServiceConnected(componentName: ComponentName, iBinder: IBinder) {
            remoteOrderService = IRemoteOrderService.Stub.asInterface(iBinder)
            bindListener?.onServiceBound()
            registerCancellationReceiver()
            registerPaymentReceiver()
        }

        // Drops the remote interface and the listeners; the receivers stay registered until
        // unbind.
        override fun onServiceDisconnected(componentName: ComponentName) {
            remoteOrderService = null
            bindListener?.onServiceUnbound()
            removeReferences()
        }
    }

    /**
     * The remote side creates the draft, this copy is stamped with the client id and access token,
     * and update sends it back so the stored draft holds both keys; returns null when unbound.
     */
    override fun createDraftOrder(reference: String): Order? {
        val parcelableOrder = remoteOrderService?.createDraftOrder(reference)
        parcelableOrder?.apply{ setAccessKey(appInfo.clientId) }
        parcelableOrder?.apply{ setSecretAccessKey(credentials.accessToken) }
        remoteOrderService?.update(parcelableOrder)
        return parcelableOrder?.let { Order(it) }
    }

    /**
     * Returns at once; the binding happens later, on the main thread, once the token check
     * succeeds. A timeout and any other failure each reach onServiceBoundError with a different
     * message.
     */
    override fun bind(context: Activity, bindListener: ServiceBindListener?) {
        validateCredentials({
            appInfo = it
            this.context = context
            this.bindListener = bindListener
            val intent = Intent("cielo.launcher.REMOTE_ORDER")
            intent.`package` = "cielo.launcher"
            // bindService returns false when no matching service is found in the launcher package,
            // and then unbind skips unbindService.
            isBound = context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
        }, {
            val message  = when(it) {
                is SocketTimeoutException -> "java.net.SocketTimeoutException: failed to connect to sensedia API"
                else -> "Make sure you have the right credentials and the INTERNET permission"
            }

            bindListener?.onServiceBoundError(Throwable(message))
        })

    }

    /**
     * Any exception, such as the IllegalArgumentException unregisterReceiver raises for a receiver
     * that isn't registered, is logged, and the rest of the block is skipped.
     */
    override fun unbind() {
        try {
            if (isBound) {
                context?.unbindService(serviceConnection)
                isBound = false
            }
            context?.unregisterReceiver(paymentBroadcastReceiver)
            isPaymentReceiverRegistered = false
            context?.unregisterReceiver(cancellationBroadcastReceiver)
        } catch (e: Exception) {
            Log.e("OrderManager", "Error -> ${e.message}")
        }
    }

    /**
     * Builds a fresh ParcelableOrder from the domain order, using this manager's credentials
     * rather than any keys on the order. It also sets updatedAt on the caller's object to the
     * current time.
     */
    override fun updateOrder(order: Order): Boolean? {
        val (items, transactions) = prepareOrderToUpdate(order)
        order.updatedAt = Date()
        val parcelableOrder =
            ParcelableOrder(
                order.id,
                order.number,
                order.reference,
                order.status,
                credentials.clientID,
                credentials.accessToken,
                order.createdAt,
                order.releaseDate,
                order.updatedAt,
                items,
                order.notes,
                transactions,
                order.price,
                order.pendingAmount,
                order.paidAmount,
                order.type)
        return remoteOrderService?.update(parcelableOrder)
    }

    /**
     * place() changes the order's state locally, the payment receiver is made ready to catch
     * checkout broadcasts, and only then is the order persisted; a null result from an unbound
     * service becomes false.
     */
    override fun placeOrder(order: Order): Boolean? {
        order.place()
        registerPaymentReceiver()
        return updateOrder(order) ?: false
    }

    override fun checkoutOrder(orderId: String, paymentListener: PaymentListener) {
        // Delegates with an amount of 0.
        checkoutOrder(orderId, 0, paymentListener)
    }

    /**
     * Starts the launcher's checkout activity. Its result comes back as payment broadcasts, so the
     * listener is stored before startActivity. merchantCode is sent as null when settings is null.
     */
    override fun checkoutOrder(orderId: String, value: Long, paymentListener: PaymentListener) {
        val intent = Intent("cielo.launcher.CHECKOUT")
        intent.putExtra("ORDER_ID", orderId)
        intent.putExtra("AMOUNT", value)
        intent.putExtra("CLIENT_ID", appInfo.clientId)
        intent.putExtra("MERCHANT_ID", settings?.merchantCode)
        intent.putExtra("TOKENIZE", true)
        this.paymentListener = paymentListener
        context?.let {
            intent.putExtra("CALLER_ID", it.packageName)
        }
        intent.`package` = "cielo.launcher"
        context?.startActivity(intent)
    }
    
    override fun checkoutOrder(orderId: String, value: Long, primaryCode: String, secondaryCode: String, paymentListener: PaymentListener) {
        throw UnsupportedOperationException()
    }

    override fun checkoutOrder(orderId: String, value: Long, primaryCode: String, secondaryCode: String, installments: Long, paymentListener: PaymentListener) {
        throw UnsupportedOperationException()
    }

    override fun checkoutOrder(orderId: String, value: Long, primaryCode: String, secondaryCode: String, installments: Long, email: String, paymentListener: PaymentListener) {
        throw UnsupportedOperationException()
    }

    override fun checkoutOrder(orderId: String, value: Long, primaryCode: String, secondaryCode: String, installments: Long, email: String, ec: String, paymentListener: PaymentListener) {
        throw UnsupportedOperationException()
    }

    override fun checkoutOrder(orderId: String, value: Long, paymentCode: PaymentCode, installments: Long, email: String, ec: String, paymentListener: PaymentListener) {
        throw UnsupportedOperationException()
    }

    override fun checkoutOrder(orderId: String, value: Long, paymentCode: PaymentCode, paymentListener: PaymentListener) {
        throw UnsupportedOperationException()
    }

    override fun checkoutOrderStore(orderId: String, value: Long, installments: Long, paymentListener: PaymentListener) {
        throw UnsupportedOperationException()
    }

    override fun checkoutOrderAdm(orderId: String, value: Long, installments: Long, paymentListener: PaymentListener) {
        throw UnsupportedOperationException()
    }

    override fun cancelOrder(
        context: Context,
        orderId: String,
        payment: Payment,
        cancellationListener: CancellationListener
    ) {
        throw UnsupportedOperationException()
    }

    override fun cancelOrder(
        context: Context,
        orderId: String,
        payment: Payment,
        value: Long,
        cancellationListener: CancellationListener
    ) {
        throw UnsupportedOperationException()
    }

    override fun retrievePaymentType(context: Context): MutableList<PrimaryProduct> {
        throw UnsupportedOperationException()
    }

    @Throws(RemoteException::class)
    override fun retrieveOrders(pageSize: Int, page: Int): ResultOrders? {
        throw UnsupportedOperationException()
    }

    /**
     * Called on disconnect so that late broadcasts find no listener and are dropped.
     */
    private fun removeReferences() {
        paymentListener = null
        cancellationListener = null
    }

    private fun registerCancellationReceiver() {
        val intentFilter = IntentFilter()
        intentFilter.addAction("cielo.sdk.cancel.ON_SUCCESS")
        intentFilter.addAction("cielo.sdk.cancel.ON_CANCELED")
        intentFilter.addAction("cielo.sdk.cancel.ON_FAILED")
        context?.apply {
            this.registerReceiver(cancellationBroadcastReceiver, intentFilter)
        }
        this.context = this.context
    }

    /**
     * The flag is set only after registration actually runs, so repeated calls from
     * onServiceConnected and placeOrder register the receiver at most once.
     */
    private fun registerPaymentReceiver() {
        if (isPaymentReceiverRegistered) return
        val intentFilter = IntentFilter()
        intentFilter.addAction("cielo.sdk.PAYMENT_STARTED")
        intentFilter.addAction("cielo.sdk.PAYMENT_FAILED")
        intentFilter.addAction("cielo.sdk.PAYMENT_CANCELED")
        intentFilter.addAction("cielo.sdk.ON_PAYMENT")
        intentFilter.addAction("cielo.sdk.ORDER_CANCELED")
        context?.apply {
            this.registerReceiver(paymentBroadcastReceiver, intentFilter)
            isPaymentReceiverRegistered = true
        }
    }

    /**
     * Maps each payment broadcast to one listener callback; actions with no matching branch are
     * ignored.
     */
    inner class PaymentBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                "cielo.sdk.PAYMENT_STARTED" -> {
                    paymentListener?.onStart()
                }
                "cielo.sdk.PAYMENT_FAILED" -> {
                    // A default message is used when the broadcast carries no MESSAGE extra.
                    val message = intent.getStringExtra("MESSAGE") ?: "Não foi possível concluir o processo de pagamento"
                    val paymentError = PaymentError(message)
                    paymentListener?.onError(paymentError)
                }
                "cielo.sdk.PAYMENT_CANCELED" -> {
                    paymentListener?.onCancel()
                }
                "cielo.sdk.ON_PAYMENT" -> {
                    // Before the listener sees the paid order, the newest transaction is stamped
                    // with the client id and the order is sent back to the remote service.
                    val orderResponse: ParcelableOrder = intent.getParcelableExtra("PAYMENT")
                    updateLastTransactionWithAccessKey(orderResponse)
                    val order = Order(orderResponse)
                    paymentListener?.onPayment(order)
                }
            }
        }
    }

    inner class CancellationBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                "cielo.sdk.cancel.ON_SUCCESS" -> {
                    // The cancelled order gets the same transaction stamping as a payment before
                    // it reaches the listener.
                    val order = Order((intent.getParcelableExtra<Parcelable>("CANCELLATION") as ParcelableOrder).apply { updateLastTransactionWithAccessKey(this) })
                    cancellationListener?.onSuccess(order)
                }
                "cielo.sdk.cancel.ON_CANCELED" -> {
                    cancellationListener?.onCancel()
                }
                "cielo.sdk.cancel.ON_FAILED" -> {
                    val message = intent.getStringExtra("MESSAGE") ?: "Não foi possível concluir o processo de cancelamento"
                    val paymentError = PaymentError(message)
                    cancellationListener?.onError(paymentError)
                }
            }
        }
    }

    /**
     * Converts items and payments one by one in their original order; empty lists give empty
     * lists. Each transaction is sent with no requestDate and type 0, and keeps the payment's own
     * accessKey.
     */
    private fun prepareOrderToUpdate(order: Order): Pair<MutableList<ParcelableItem>, MutableList<ParcelableTransaction>> {
        val listParcelableItem = mutableListOf<ParcelableItem>()
        val listParcelableTransaction = mutableListOf<ParcelableTransaction>()

        for (item in order.items) {
            val parcelableItem = ParcelableItem(
                item.id,
                item.sku,
                item.name,
                item.description,
                item.unitPrice,
                item.amount,
                item.quantity,
                item.unitOfMeasure,
                item.details,
                item.reference
            )
            listParcelableItem.add(parcelableItem)
        }
        for (payment in order.payments) {
            val parcelableTransaction = ParcelableTransaction(
                payment.id,
                payment.externalId,
                description = payment.description,
                cieloCode = payment.cieloCode,
                authCode = payment.authCode,
                brand = payment.brand,
                mask = payment.mask,
                terminal = payment.terminal,
                amount = payment.amount,
                requestDate = null,
                type = 0,
                accessKey = payment.accessKey
            )
            listParcelableTransaction.add(parcelableTransaction)
        }
        return Pair(listParcelableItem, listParcelableTransaction)
    }

    /**
     * Adds the caller's access token as the Access-Token header on every validation request.
     */
    private fun defaultHeaderInterceptor(): Interceptor {
        return Interceptor { chain: Interceptor.Chain ->
            val request: Request = chain.request()
                .newBuilder()
                .addHeader("Access-Token", credentials.accessToken)
                .build()
            chain.proceed(request)
        }
    }

    /**
     * Builds a new Gson, OkHttp and Retrofit stack on each call. Dates parse as UTC timestamps
     * with milliseconds and a literal Z suffix.
     */
    private fun validateCredentials(callbackSuccess: (body: ApplicationInfo) -> Unit, callbackError: (throwable: Throwable) -> Unit) {
        val gson = GsonBuilder()
            .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
            .create()

        // The logging interceptor is added after the header interceptor, so it sees and logs the
        // header; redactHeader masks that value in the log.
        val httpLoggingInterceptor = HttpLoggingInterceptor().also {
            it.level = HttpLoggingInterceptor.Level.BODY
            it.redactHeader("Access-Token")
        }

        val okHttpClient = OkHttpClient
            .Builder()
            .addInterceptor(defaultHeaderInterceptor())
            .addInterceptor(httpLoggingInterceptor)
            .build()

        val retrofit = Retrofit.Builder()
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create(gson))
            .client(okHttpClient)
            .baseUrl("https://api.cielo.com.br/order-management-SDK/v1/")
            .build()
            .create(AccessTokenManagementApi::class.java)

        // The request runs on the IO scheduler and both callbacks run on the main thread, where
        // bind's success path calls bindService.
        retrofit.accessTokenValidation()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<ApplicationInfo> {
                override fun accept(it: ApplicationInfo?) {
                    // The client id comes from the local credentials, not the response, and is
                    // written onto the returned info before the success callback.
                    it?.apply{ setClientId(credentials.clientID) }
                    callbackSuccess(it!!)
                }
            }, Consumer<Throwable> { callbackError(it) })
    }

    /**
     * Chooses the transaction with the latest requestDate, where a null date sorts last. For
     * example, with dates A before B and one null, B is chosen. The sorted copy holds the same
     * objects, so setAccessKey changes the order's own transaction. The order is sent to the
     * remote service even when it has no transactions.
     */
    private fun updateLastTransactionWithAccessKey(parcelableOrder: ParcelableOrder) {
        orderTransactionsByRequestDate(parcelableOrder)

        if (parcelableOrder.transactions.isNotEmpty()) {
            val lastTransaction = parcelableOrder.transactions.sortedByDescending { it.requestDate }[0]
            lastTransaction.setAccessKey(appInfo.clientId)
        }

        remoteOrderService?.update(parcelableOrder)
    }

    private fun orderTransactionsByRequestDate(parcelableOrder: ParcelableOrder) {
        parcelableOrder.transactions.sortedByDescending { it.requestDate }
    }
}
