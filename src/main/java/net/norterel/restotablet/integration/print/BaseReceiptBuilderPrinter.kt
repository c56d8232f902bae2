/*
 * Implements Printer by turning each text, code, column and spacing call into a call on a PrintJob
 * that the subclass supplies through createBuilder. Callers set a listener, issue layout calls,
 * then call finish, which triggers print on the job. Failures during finish are logged and passed
 * to finishPrint. finishPrint shows a toast when the context is a live Activity and forwards a
 * PrintException to the listener. initialize does nothing, and bind runs its action at once.
 */
package net.norterel.restotablet.integration.print

import android.app.Activity
import android.content.Context
import android.util.Log
import android.widget.Toast
import net.norterel.restotablet.integration.exception.PrintException
import v5.PrintJob
import v5.PrinterListener

abstract class BaseReceiptBuilderPrinter<RequestPrintPayloadType>(
    private val context: Context
) : Printer {

    /**
     * Null until setListener is called; finishPrint then skips the callback without error.
     */
    private var printerListener: PrinterListener? = null

    override fun initialize() {
    }

    /**
     * No connection step is performed, so the action runs synchronously inside bind.
     */
    override fun bind(bindListener: Printer.PrinterAction) {
        bindListener.execute()
    }

    override fun printLeftBig(text: String) {
        createBuilder().d(text, fontSize = PrintFontSize.BIG)
    }

    override fun printLeftBold(text: String) {
        createBuilder().d(text, bold = true)
    }

    override fun printLeft(text: String) {
        createBuilder().d(text)
    }

    /**
     * Parts are joined with single spaces, so ("Total", "12.50") becomes "Total 12.50" before it
     * is passed to d.
     */
    override fun printLeft(vararg text: String) {
        createBuilder().d(text.joinToString(" "))
    }

    override fun printCenter(text: String) {
        createBuilder().b(text)
    }

    override fun printCenter(vararg text: String) {
        createBuilder().b(text.joinToString(" "))
    }


    override fun printCenterBig(text: String) {
        createBuilder().b(text, fontSize = PrintFontSize.BIG)
    }

    override fun printCenterBold(text: String) {
        createBuilder().b(text, bold = true)
    }


    override fun printCenterBigBold(text: String) {
        createBuilder().b(text, fontSize = PrintFontSize.BIG, bold = true)
    }


    override fun printRight(text: String) {
        createBuilder().g(text)
    }

    override fun printRightBold(text: String) {
        createBuilder().g(text, bold = true)
    }

    override fun printBigLeft(vararg text: String) {
        createBuilder().d(text.joinToString(" "), fontSize = PrintFontSize.BIG)
    }

    override fun printBigCenter(vararg text: String) {
        createBuilder().b(text.joinToString(" "), fontSize = PrintFontSize.BIG)
    }

    override fun printBigRight(vararg text: String) {
        createBuilder().g(text.joinToString(" "), fontSize = PrintFontSize.BIG)
    }

    override fun printRightBig(text: String) {
        createBuilder().g(text, fontSize = PrintFontSize.BIG)
    }

    override fun printRight(vararg text: String) {
        createBuilder().g(text.joinToString(" "))
    }

    override fun printBarCode(barCode: String) {
        createBuilder().a(barCode)
    }

    override fun printQrCode(qrCode: String) {
        createBuilder().f(qrCode)
    }

    override fun printMultiColumn(
        textLeft: String,
        leftWidth: Int,
        textCenter: String,
        centerWidth: Int,
        textRight: String,
        rightWidth: Int
    ) {
        // The three width arguments are not used; only the texts reach e.
        createBuilder().e(textLeft, textCenter, textRight)
    }

    override fun printMultiColumn(textLeft: String, textCenter: String, textRight: String) {
        createBuilder().e(textLeft, textCenter, textRight)
    }

    override fun printTwoColumns(textLeft: String, leftWidth: Int, textRight: String, rightWidth: Int) {
        // Widths are not used here either; both overloads make the same h call.
        createBuilder().h(textLeft, textRight)
    }

    override fun printTwoColumns(textLeft: String, textRight: String) {
        createBuilder().h(textLeft, textRight)
    }

    override fun printTwoColumnsBold(textLeft: String, leftWidth: Int, textRight: String, rightWidth: Int) {
        createBuilder().h(textLeft, textRight, bold = true)
    }

    override fun printTwoColumnsBold(textLeft: String, textRight: String) {
        createBuilder().h(textLeft, textRight, bold = true)
    }

    override fun printFilledLine() {
        createBuilder().c()
    }

    override fun printStep(step: Int) {
        val printJob = createBuilder()
        // The step count is passed straight to feed on the job.
        printJob.feed(step)
    }

    /**
     * Every layout method and finish call this, so the subclass decides whether successive calls
     * collect on one job.
     */
    protected abstract fun createBuilder(): PrintJob

    override fun setListener(printerListener: PrinterListener) {
        this.printerListener = printerListener
    }

    override fun finish() {
        // Any exception from createBuilder or print is caught, logged with its stack trace, and
        // reported as a failure with a fixed message.
        try {
            val printJob = createBuilder()

            printJob.print()

        } catch (e: Exception) {
            Log.e(this::class.java.simpleName, "Falha ao construir ou disparar o deeplink de impressão.", e)
            finishPrint(false, "Falha ao iniciar a impressão via deeplink.")
        }
    }

    protected fun finishPrint(success: Boolean, message: String?) {
        // On success only onSuccess fires. Otherwise the user sees the message as a toast, and the
        // listener gets onError with a PrintException wrapping it; the toast still appears when no
        // listener is set.
        if (success) {
            printerListener?.onSuccess()
        } else {
            showOnUiThread(message)
            printerListener?.onError(PrintException(message))
        }
    }

    private fun showToast(
        printer: BaseReceiptBuilderPrinter<RequestPrintPayloadType>,
        message: String?
    ) {
        Toast.makeText(printer.context, message, Toast.LENGTH_LONG).show()
    }

    // Shows the message only while the hosting activity is still alive
    protected fun showOnUiThread(message: String?) {
        (context as? Activity)?.apply {
            if (!isFinishing && !isDestroyed) {
                // Toasts need a Looper thread, so runOnUiThread posts to the main thread when
                // called from elsewhere; a non-Activity context skips the toast entirely.
                runOnUiThread {
                    showToast(
                        this@BaseReceiptBuilderPrinter,
                        message
                    )
                }
            }
        }
    }
}
