/*
 * Reads device information: a Settings object built from a content provider row, a device model
 * picked by isLioV2, and the battery charge as a fraction taken from the sticky battery broadcast.
 */
package cielo.sdk.info

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.BatteryManager.EXTRA_LEVEL
import android.os.BatteryManager.EXTRA_SCALE

import cielo.orders.domain.DeviceModel
import cielo.orders.domain.Settings
import cielo.orders.domain.extension.build
import cielo.sdk.order.utils.isLioV2

class InfoManager {

    /**
     * Builds Settings from the cursor's first row only and closes the cursor before returning;
     * returns null when the query yields no cursor.
     */
    fun getSettings(context: Context): Settings? {
        val uri = Uri.parse("content://com.m4u.cielomobile.provider/aplicativo")
        val contentResolver = context.contentResolver
        val cursor = contentResolver.query(uri, null, null, null, null)
        cursor?.apply {
            this.moveToFirst()
            val settings = Settings()
            settings.build(this)
            while (this.moveToNext()) {
            }
            this.close()
            return settings
        }
        return null
    }

    fun getDeviceModel(): DeviceModel = if (isLioV2()) DeviceModel.LIO_V2 else DeviceModel.LIO_V1

    fun getBatteryLevel(context: Context): Float {
        val ifilter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
        // Registering a null receiver registers nothing and just returns the last sticky
        // ACTION_BATTERY_CHANGED intent.
        val batteryStatus = context.registerReceiver(null, ifilter)
        val level = batteryStatus!!.getIntExtra(EXTRA_LEVEL, -1)
        val scale = batteryStatus.getIntExtra(EXTRA_SCALE, -1)
        // Gives a fraction, not a percentage: level 45 with scale 100 returns 0.45.
        return level / scale.toFloat()
    }

}
