package app.receipt

import android.content.Context
import app.printer.ConfigurableReceiptSettings
import app.support.AppSettings
import net.norterel.restotablet.integration.print.Printer
import net.norterel.restotablet.integration.print.PrinterElginRM22
import standin.printer.TextFilePrinter

/**
 * Source of the receipt layout settings. The active source is chosen once by init
 * (TabletApplication) and kept in instance; the companion also hands out the printer receipts go to.
 */
abstract class ReceiptSettingsProvider {

    /** The settings this source holds, or null when it holds none. */
    abstract fun load(context: Context): ReceiptSettings?

    /** Forgets the settings this source holds. */
    abstract fun clear(context: Context)

    companion object {
        @JvmField
        var instance: ReceiptSettingsProvider? = null

        fun init(context: Context) {
            instance = ConfigurableReceiptSettings()
        }

        /** The editable source; init makes it the active one. */
        val store: ConfigurableReceiptSettings
            get() = instance as ConfigurableReceiptSettings

        fun provide(context: Context): ReceiptSettings? = instance?.load(context)

        fun clear(context: Context) {
            instance?.clear(context)
        }

        /**
         * The Bluetooth printer chosen in PairedDevicesActivity, if one was saved; otherwise the
         * device's own printer, laid out with the current settings (defaults when none are saved).
         */
        @JvmStatic
        fun getPrinter(context: Context): Printer {
            val bluetoothPrinter = AppSettings.getPrinterConfig(context)
            if (bluetoothPrinter != null) {
                return PrinterElginRM22(context, bluetoothPrinter)
            }
            return TextFilePrinter(context, provide(context) ?: ReceiptSettings())
        }
    }
}
