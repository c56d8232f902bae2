package app.notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat

/**
 * Starts / stops the app's foreground services and posts their notifications on a channel.
 */
object NotificationSender {

    /** Creates the channel (Android 8+) and starts the service in the foreground. */
    @JvmStatic
    fun startService(context: Context, serviceClass: Class<out Service>, channelId: String,
                     channelName: String, channelDescription: String) {
        createChannel(context, channelId, channelName, channelDescription)
        ContextCompat.startForegroundService(context, Intent(context, serviceClass))
    }

    @JvmStatic
    fun stopService(context: Context, serviceClass: Class<out Service>) {
        context.stopService(Intent(context, serviceClass))
    }

    /**
     * Posts a notification under [notificationId]; [pedidoID], when given, is the tag, so each
     * order keeps its own notification.
     */
    @JvmStatic
    @JvmOverloads
    fun sendNotification(context: Context, title: String, text: String, notificationId: Int,
                         channelId: String, priority: Int = 0, pedidoID: String? = null) {
        val notification = NotificationBuilder.build(context, title, text, channelId, true, priority)
        val manager = NotificationManagerCompat.from(context)
        manager.notify(pedidoID, notificationId, notification)
    }

    private fun createChannel(context: Context, channelId: String, channelName: String, channelDescription: String) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return
        }
        val channel = NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT)
        channel.description = channelDescription
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.createNotificationChannel(channel)
    }
}
