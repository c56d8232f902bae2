package app.notification

import android.app.Notification
import android.content.Context
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import net.norterel.restotablet.R

/**
 * Builds the notifications the app shows (the orders service's foreground notice and the
 * "order ready" alerts).
 */
object NotificationBuilder {

    @JvmStatic
    @JvmOverloads
    fun build(context: Context, title: String, text: String, channelId: String, autoCancel: Boolean,
              priority: Int = NotificationCompat.PRIORITY_DEFAULT): Notification {
        return NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.icone)
                .setContentTitle(title)
                .setContentText(text)
                .setStyle(NotificationCompat.BigTextStyle().bigText(text))
                .setPriority(priority)
                .setAutoCancel(autoCancel)
                .build()
    }

    /**
     * Whether the app may show notifications at all; without that the services that only
     * notify have nothing to do.
     */
    @JvmStatic
    fun isActive(context: Context): Boolean = NotificationManagerCompat.from(context).areNotificationsEnabled()
}
