package app.printer

import android.content.Context
import app.receipt.ReceiptSettings
import app.receipt.ReceiptSettingsProvider
import app.support.JsonHelper

/**
 * Receipt settings the user edits (ReceiptConfigActivity), kept as JSON in the app's preferences.
 */
class ConfigurableReceiptSettings : ReceiptSettingsProvider() {

    /** The saved settings, or null when none were saved. */
    override fun load(context: Context): ReceiptSettings? {
        val json = preferences(context).getString(KEY, null)
        return if (json.isNullOrBlank()) null else JsonHelper.fromJson(json, ReceiptSettings::class.java)
    }

    fun save(context: Context, settings: ReceiptSettings) {
        preferences(context).edit().putString(KEY, JsonHelper.toJson(settings)).apply()
    }

    /** Saves the default settings over the current ones. */
    fun reset(context: Context) {
        save(context, ReceiptSettings())
    }

    /** Removes the saved settings, so load gives null again. */
    override fun clear(context: Context) {
        preferences(context).edit().remove(KEY).apply()
    }

    private fun preferences(context: Context) =
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)

    private companion object {
        const val PREFERENCES = "receipt-settings"
        const val KEY = "receipt-settings-key"
    }
}
