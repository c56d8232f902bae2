/*
 * Implements every Printer method with an empty body, so print jobs can run on a device with no
 * printer. The only state is the listener set by addListener. finishPrinter calls that listener
 * back synchronously, and bind runs its action at once without connecting to anything. Used with
 * PrintQueue, each job passes through the whole queue and reports success without producing
 * output.
 */
package net.norterel.restotablet.integration.print

/**
 * No-op printer: every print call is ignored, and finishPrinter() reports success at once, so queued jobs
 * complete without hardware.
 */
class PrinterStandalone : Printer {
    /**
     * Only the most recent listener is kept, so a second addListener call replaces the first.
     */
    private var printerListener: PrintJobListener? = null

    /**
     * There is no device state to set up.
     */
    override fun initializePrinter() {}

    override fun finishPrinter() {
        // If no listener was set, finishPrinter() does nothing. PrintQueue sets one first, so its
        // continuation is resumed right away.
        printerListener?.onSuccess()
    }

    /**
     * All text and layout calls throw their arguments away, so a builder can call them in any
     * order or any number of times.
     */
    override fun printLeft(text: String) {}

    override fun printLeft(vararg text: String) {}

    override fun printLeftBig(text: String) {}

    override fun printLeftBold(text: String) {}

    override fun printCenter(text: String) {}

    override fun printCenter(vararg text: String) {}

    override fun printCenterBig(text: String) {}

    override fun printCenterBigBold(text: String) {}

    override fun printCenterBold(text: String) {}

    override fun printRight(text: String) {}

    override fun printRight(vararg text: String) {}

    override fun printRightBig(text: String) {}

    override fun printRightBold(text: String) {}

    override fun printBigLeft(vararg text: String) {}

    override fun printBigCenter(vararg text: String) {}

    override fun printBigRight(vararg text: String) {}

    override fun printTwoColumns(textLeft: String, textRight: String) {}

    override fun printTwoColumns(textLeft: String, leftSize: Int, textRight: String, rightSize: Int) {}

    override fun printTwoColumnsBold(textLeft: String, textRight: String) {}

    override fun printTwoColumnsBold(textLeft: String, leftSize: Int, textRight: String, rightSize: Int) {}

    override fun printMultiColumn(textLeft: String, textCenter: String, textRight: String) {}

    override fun printMultiColumn(textLeft: String, leftSize: Int, textCenter: String, centerSize: Int, textRight: String, rightSize: Int) {}

    /**
     * Step values are ignored, including zero and negative ones.
     */
    override fun printStep(step: Int) {}

    override fun printFilledLine() {}

    /**
     * QR and barcode content is not checked or encoded.
     */
    override fun printQrCode(qrCode: String) {}

    override fun printBarCode(barCode: String) {}

    override fun addListener(printerListener: PrintJobListener) {
        this.printerListener = printerListener
    }

    /**
     * The action runs on the caller's thread before bind returns, so anything that waits for
     * binding goes on at once.
     */
    override fun bind(bindListener: Printer.PrinterAction) {
        bindListener.execute()
    }
}
