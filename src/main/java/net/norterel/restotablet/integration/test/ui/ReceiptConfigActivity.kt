/*
 * Provides an editing screen for the receipt layout values held by ReceiptSettingsProvider.store.
 * On creation it binds the inputs, then fills them from the stored settings, or from
 * ReceiptSettings() defaults when load returns null. Save parses each field over the stored
 * settings, writes the result, shows a toast and finishes the activity. Reset calls the store's
 * reset, then refills the inputs from whatever load yields afterwards.
 */
package net.norterel.restotablet.integration.test.ui

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import net.norterel.restotablet.R
import app.receipt.ReceiptSettings
import app.receipt.ReceiptSettingsProvider

class ReceiptConfigActivity : AppCompatActivity() {

    /**
     * Every lateinit view below is assigned only in bindViews, so reading one before that call
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var editReceiptWidth: EditText
    private lateinit var editFontSizeSmall: EditText
    private lateinit var editFontSizeMedium: EditText
    private lateinit var editFontSizeLarge: EditText
    private lateinit var editLengthLineSmall: EditText
    private lateinit var editLengthLineMedium: EditText
    private lateinit var editLengthLineBig: EditText
    private lateinit var editMarginTop: EditText
    private lateinit var editMarginBottom: EditText
    private lateinit var editMarginLeft: EditText
    private lateinit var editMarginRight: EditText
    private lateinit var editStepMultiplier: EditText
    private lateinit var editQrCodeWidth: EditText
    private lateinit var editQrCodeHeight: EditText
    private lateinit var editBarCodeWidth: EditText
    private lateinit var editBarCodeHeight: EditText
    private lateinit var btnSave: Button
    private lateinit var btnReset: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_receipt_config)

        // bindViews must follow setContentView because findViewById searches the inflated layout,
        // and fillFields must follow bindViews because it writes into the bound fields.
        bindViews()
        fillFields()

        btnSave.setOnClickListener {
            // The toast and finish run right after saveSettings, so the success message appears
            // even when some fields were not parsed and kept their stored values.
            saveSettings()
            Toast.makeText(this, "Configurações salvas!", Toast.LENGTH_SHORT).show()
            finish()
        }

        btnReset.setOnClickListener {
            // The fields are refilled after the reset so the screen shows what the store now
            // returns instead of the values typed before.
            ReceiptSettingsProvider.store.reset(this)
            fillFields()
            Toast.makeText(this, "Configurações restauradas para o padrão!", Toast.LENGTH_SHORT).show()
        }
    }

    private fun bindViews() {
        editReceiptWidth = findViewById(R.id.editReceiptWidth)
        editFontSizeSmall = findViewById(R.id.editFontSizeSmall)
        editFontSizeMedium = findViewById(R.id.editFontSizeMedium)
        editFontSizeLarge = findViewById(R.id.editFontSizeLarge)
        editLengthLineSmall = findViewById(R.id.editLengthLineSmall)
        editLengthLineMedium = findViewById(R.id.editLengthLineMedium)
        editLengthLineBig = findViewById(R.id.editLengthLineBig)
        editMarginTop = findViewById(R.id.editMarginTop)
        editMarginBottom = findViewById(R.id.editMarginBottom)
        editMarginLeft = findViewById(R.id.editMarginLeft)
        editMarginRight = findViewById(R.id.editMarginRight)
        editStepMultiplier = findViewById(R.id.editStepMultiplier)
        editQrCodeWidth = findViewById(R.id.editQrCodeWidth)
        editQrCodeHeight = findViewById(R.id.editQrCodeHeight)
        editBarCodeWidth = findViewById(R.id.editBarCodeWidth)
        editBarCodeHeight = findViewById(R.id.editBarCodeHeight)
        btnSave = findViewById(R.id.btnSave)
        btnReset = findViewById(R.id.btnReset)
    }

    private fun fillFields() {
        // Each value is shown through toString, so a Float such as 12 appears as "12.0", and
        // saving parses it back unchanged.
        val s = ReceiptSettingsProvider.store.load(this) ?: ReceiptSettings()
        editReceiptWidth.setText(s.receiptWidth.toString())
        editFontSizeSmall.setText(s.fontSizeSmall.toString())
        editFontSizeMedium.setText(s.fontSizeMedium.toString())
        editFontSizeLarge.setText(s.fontSizeLarge.toString())
        editLengthLineSmall.setText(s.lengthLineSmall.toString())
        editLengthLineMedium.setText(s.lengthLineMedium.toString())
        editLengthLineBig.setText(s.lengthLineBig.toString())
        editMarginTop.setText(s.marginTop.toString())
        editMarginBottom.setText(s.marginBottom.toString())
        editMarginLeft.setText(s.marginLeft.toString())
        editMarginRight.setText(s.marginRight.toString())
        editStepMultiplier.setText(s.stepMultiplier.toString())
        editQrCodeWidth.setText(s.qrCodeWidth.toString())
        editQrCodeHeight.setText(s.qrCodeHeight.toString())
        editBarCodeWidth.setText(s.barCodeWidth.toString())
        editBarCodeHeight.setText(s.barCodeHeight.toString())
    }

    // Fields that cannot be parsed keep their currently stored value.
    private fun saveSettings() {
        // The stored settings are loaded again here instead of reusing what fillFields displayed,
        // so each fallback comes from the store at save time.
        val store = ReceiptSettingsProvider.store
        // copy keeps any ReceiptSettings property that is not named below, so only these sixteen
        // values can change from this screen.
        val current = store.load(this) ?: ReceiptSettings()
        // Parsing has no range check and does not trim: "-5" in marginTop is stored as -5, while "
        // 42" with a leading space gives null from toIntOrNull and keeps the stored margin. An
        // empty field also gives null and keeps its value. Integer fields reject decimals, so
        // "12.5" in receiptWidth keeps the old width. The font sizes use toFloatOrNull, so "9" is
        // saved as 9.0.
        store.save(
            this,
            current.copy(
                receiptWidth = editReceiptWidth.text.toString().toIntOrNull() ?: current.receiptWidth,
                fontSizeSmall = editFontSizeSmall.text.toString().toFloatOrNull() ?: current.fontSizeSmall,
                fontSizeMedium = editFontSizeMedium.text.toString().toFloatOrNull() ?: current.fontSizeMedium,
                fontSizeLarge = editFontSizeLarge.text.toString().toFloatOrNull() ?: current.fontSizeLarge,
                lengthLineSmall = editLengthLineSmall.text.toString().toIntOrNull() ?: current.lengthLineSmall,
                lengthLineMedium = editLengthLineMedium.text.toString().toIntOrNull() ?: current.lengthLineMedium,
                lengthLineBig = editLengthLineBig.text.toString().toIntOrNull() ?: current.lengthLineBig,
                marginTop = editMarginTop.text.toString().toIntOrNull() ?: current.marginTop,
                marginBottom = editMarginBottom.text.toString().toIntOrNull() ?: current.marginBottom,
                marginLeft = editMarginLeft.text.toString().toIntOrNull() ?: current.marginLeft,
                marginRight = editMarginRight.text.toString().toIntOrNull() ?: current.marginRight,
                qrCodeWidth = editQrCodeWidth.text.toString().toIntOrNull() ?: current.qrCodeWidth,
                qrCodeHeight = editQrCodeHeight.text.toString().toIntOrNull() ?: current.qrCodeHeight,
                barCodeWidth = editBarCodeWidth.text.toString().toIntOrNull() ?: current.barCodeWidth,
                barCodeHeight = editBarCodeHeight.text.toString().toIntOrNull() ?: current.barCodeHeight,
                stepMultiplier = editStepMultiplier.text.toString().toIntOrNull() ?: current.stepMultiplier,
            ),
        )
    }
}
