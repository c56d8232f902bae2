/*
 * Polls on a background thread for orders ready for delivery while the request-orders setting is
 * on, posting one notification per order. The companion's startService has NotificationSender
 * start the service with this channel's details. onStartCommand either stops at once when the
 * setting is off or goes foreground and starts one MonitorThread. Each loop pass rechecks the
 * setting and NotificationBuilder.isActive, fetches this device's notifications through OrderApi,
 * notifies, then sleeps. onDestroy interrupts the sleep, which ends the thread.
 */
package net.norterel.restotablet.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import android.util.Log
import app.api.OrderApi
import app.notification.NotificationBuilder
import app.notification.NotificationSender
import app.support.AndroidDeviceIdProvider
import app.support.AppSettings
import net.norterel.restotablet.R
import net.norterel.restotablet.mvc.model.PedidoNotificationDTO

/**
 * Foreground service that periodically polls for orders ready for delivery and
 * shows a notification for each. A single background thread does the polling
 * while the setting is enabled.
 */
class RequestOrdersFromDeviceService : Service() {

    private var monitorthread: MonitorThread? = null
    /**
     * Resolved once on first use, falling back to androidId when deviceId is null.
     */
    private val deviceId: String by lazy {
        val deviceProvider = AndroidDeviceIdProvider.getInstance(applicationContext)
        deviceProvider.deviceId ?: deviceProvider.androidId
    }

    private inner class MonitorThread : Thread() {
        override fun run() {
            // The setting is re-read on every pass, so disabling it ends the loop after the
            // current sleep.
            while (isMonitoringActive) {
                // Stops the service without polling once NotificationBuilder reports it inactive.
                if (isServiceInactive) {
                    stopSelfNow()
                    return
                }

                // A null OrderApi instance or a null or empty result posts nothing for this pass.
                val orderNotifications = pedidoBusinessInstance?.getNotifications(deviceId)
                orderNotifications?.apply {
                    if (this.isNotEmpty()) {
                        sendOrderNotifications(this)
                    }
                }

                try {
                    // The interval is read in seconds on every pass, so a setting of 30 sleeps
                    // 30000 ms.
                    sleep(pollIntervalMillis)
                } catch (e: InterruptedException) {
                    Log.e("SSResto", "Request orders from device service(daemon) was interrupt", e)
                    return
                }
            }

            // Reached only when the setting was turned off between passes.
            stopSelfNow()
        }
    }

    override fun onBind(intent: Intent): IBinder? = throw UnsupportedOperationException("Not yet implemented")

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (!this.isMonitoringActive) {
            Log.w("SSResto", "Configuração desativada. Serviço será encerrado.")
            // START_NOT_STICKY keeps the system from recreating a service whose setting is
            // disabled.
            stopForeground(Service.STOP_FOREGROUND_REMOVE)
            stopSelfNow()
            return START_NOT_STICKY
        }

        val notification = NotificationBuilder.build(this, "Monitoramento de Pedidos Ativo",
                "O serviço está em execução, monitorando os pedidos prontos para entrega. Você receberá uma notificação quando houver um novo pedido para entregar.",
                CHANNEL_ID, false)
        // Uses a string resource id as the foreground notification id.
        startForeground(foregroundId, notification)

        startMonitorThread()
        // Repeated start commands reuse the running thread, because startMonitorThread ignores
        // calls once one exists.
        return START_STICKY
    }

    override fun onDestroy() {
        // Clearing the reference lets the thread's loop end without being restarted by this
        // instance.
        this.monitorthread?.takeIf { it.isAlive }?.interrupt()
        this.monitorthread = null
        super.onDestroy()
    }

    companion object {
        private val CHANNEL_ID by lazy { "notification_channel_order_done" }
        private val CHANNEL_NAME by lazy { "Monitoramento de Pedidos" }
        private val CHANNEL_DESCRIPTION by lazy { "Canal utilizado para notificações do serviço de monitoramento de pedidos prontos para entrega" }

        @JvmStatic
        fun startService(context: Context) {
            // Does nothing while the setting is disabled.
            if (!AppSettings.isEnableRequestOrders(context)) {
                return
            }

            NotificationSender.startService(context, RequestOrdersFromDeviceService::class.java, CHANNEL_ID,
                    CHANNEL_NAME, CHANNEL_DESCRIPTION)
        }

        @JvmStatic
        fun stopService(context: Context) {
            if (!AppSettings.isEnableRequestOrders(context)) {
                return
            }

            NotificationSender.stopService(context, RequestOrdersFromDeviceService::class.java)
        }
    }

    private val foregroundId by lazy { R.string.notification_channel_order_done }
    private val pedidoBusinessInstance: OrderApi? by lazy { OrderApi.getInstance() }
    private val pollIntervalMillis: Long
        get() = AppSettings.getIntervalTime(applicationContext) * 1000L

    private val isMonitoringActive: Boolean
        get() = AppSettings.isEnableRequestOrders(applicationContext)

    private val isServiceInactive: Boolean
        get() = !NotificationBuilder.isActive(this)

    /**
     * Each order gets its own notification carrying its pedidoID.
     */
    private fun showOrderNotifications(orders: List<PedidoNotificationDTO>) {
        orders.forEach {
            NotificationSender.sendNotification(this, "O pedido: ${it.pedidoID}, está pronto.",
                    "Atendimento: ${it.atendimento}", R.string.app_name, CHANNEL_ID, priority = 1,
                    pedidoID = it.pedidoID)
        }
    }

    private fun sendOrderNotifications(orders: List<PedidoNotificationDTO>) = showOrderNotifications(orders)

    private fun startMonitorThread() {
        // Keeps at most one polling thread per service instance.
        if (this.monitorthread != null) {
            return
        }

        this.monitorthread = MonitorThread()
        this.monitorthread!!.start()
    }

    private fun stopSelfNow() = this.stopSelf()
}
