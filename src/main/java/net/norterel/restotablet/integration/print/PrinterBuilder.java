/*
 * Wraps one Printer in a chainable builder: each print method passes its arguments unchanged to
 * the printer and returns the same builder, so a receipt can be written as one expression. The
 * printer comes from ReceiptSettingsProvider when the builder is constructed. The builder adds no
 * checks or ordering of its own, so the printer's rules still apply, such as opening it with
 * initializePrinter before printing and closing it with finishPrinter. enqueue hands the whole
 * builder to PrintQueue.INSTANCE, and the listener given to addListener is kept so it can be read
 * back.
 */
package net.norterel.restotablet.integration.print;

import android.content.Context;

import net.norterel.restotablet.integration.print.PrintJobListener;
import app.receipt.ReceiptSettingsProvider;

public class PrinterBuilder {

    /**
     * Fixed for the builder's lifetime; every call in the chain goes to this one printer, so a job
     * for another printer needs a new builder.
     */
    private final Printer mPrinter;
    /**
     * Last listener passed to addListener, null until then; read back only through
     * getPrinterListener.
     */
    private PrintJobListener printerListener;

    /**
     * Resolves the printer from the given context once; create is a static shorthand for this
     * constructor.
     */
    public PrinterBuilder(Context context) {
        mPrinter = ReceiptSettingsProvider.getPrinter(context);
    }

    public static PrinterBuilder create(Context context) {
        return new PrinterBuilder(context);
    }

    public PrinterBuilder initializePrinter() {
        mPrinter.initializePrinter();
        return this;
    }

    public PrinterBuilder finishPrinter() {
        mPrinter.finishPrinter();
        return this;
    }

    /**
     * With a single argument Java picks this String overload over the varargs one, because
     * non-varargs methods are matched first; two or more strings go to the varargs overload.
     */
    public PrinterBuilder printCenter(String text) {
        mPrinter.printCenter(text);
        return this;
    }

    public PrinterBuilder printCenterBold(String text) {
        mPrinter.printCenterBold(text);
        return this;
    }

    public PrinterBuilder printCenterBigBold(String text) {
        mPrinter.printCenterBigBold(text);
        return this;
    }

    public PrinterBuilder printCenterBig(String text) {
        mPrinter.printCenterBig(text);
        return this;
    }

    public PrinterBuilder printBigCenter(String... text) {
        mPrinter.printBigCenter(text);
        return this;
    }

    public PrinterBuilder printCenter(String... text) {
        mPrinter.printCenter(text);
        return this;
    }

    public PrinterBuilder printLeft(String text) {
        mPrinter.printLeft(text);
        return this;
    }

    public PrinterBuilder printLeft(String... text) {
        mPrinter.printLeft(text);
        return this;
    }

    public PrinterBuilder printBigLeft(String... text) {
        mPrinter.printBigLeft(text);
        return this;
    }

    public PrinterBuilder printRight(String text) {
        mPrinter.printRight(text);
        return this;
    }

    public PrinterBuilder printRight(String... text) {
        mPrinter.printRight(text);
        return this;
    }

    public PrinterBuilder printBigRight(String... text) {
        mPrinter.printBigRight(text);
        return this;
    }

    public PrinterBuilder printLeftBold(String text) {
        mPrinter.printLeftBold(text);
        return this;
    }

    public PrinterBuilder printRightBold(String text) {
        mPrinter.printRightBold(text);
        return this;
    }

    public PrinterBuilder printLeftBig(String text) {
        mPrinter.printLeftBig(text);
        return this;
    }

    public PrinterBuilder printRightBig(String text) {
        mPrinter.printRightBig(text);
        return this;
    }

    public PrinterBuilder printTwoColumns(String leftText, String rightText) {
        mPrinter.printTwoColumns(leftText, rightText);
        return this;
    }

    public PrinterBuilder printTwoColumnsBold(String leftText, String rightText) {
        mPrinter.printTwoColumnsBold(leftText, rightText);
        return this;
    }

    public PrinterBuilder printMultiColumn(String leftText, String centerText, String rightText) {
        mPrinter.printMultiColumn(leftText, centerText, rightText);
        return this;
    }

    /**
     * steps is passed through as is; how it becomes paper feed is decided by the printer.
     */
    public PrinterBuilder printStep(int steps) {
        mPrinter.printStep(steps);
        return this;
    }

    public PrinterBuilder printFilledLine() {
        mPrinter.printFilledLine();
        return this;
    }

    public PrinterBuilder printQrCode(String data) {
        mPrinter.printQrCode(data);
        return this;
    }

    public PrinterBuilder printBarCode(String data) {
        mPrinter.printBarCode(data);
        return this;
    }

    public PrinterBuilder printMultiColumn(String leftText, int leftTextPercentualWidth, String centerText, int centerTextPercentualWidth, String rightText, int rightTextPercentualWidth) {
        mPrinter.printMultiColumn(leftText, leftTextPercentualWidth, centerText, centerTextPercentualWidth, rightText, rightTextPercentualWidth);
        return this;
    }

    public PrinterBuilder printTwoColumns(String leftText, int leftTextPercentualWidth, String rightText, int rightTextPercentualWidth) {
        mPrinter.printTwoColumns(leftText, leftTextPercentualWidth, rightText, rightTextPercentualWidth);
        return this;
    }

    public PrinterBuilder printTwoColumnsBold(String leftText, int leftTextPercentualWidth, String rightText, int rightTextPercentualWidth) {
        mPrinter.printTwoColumnsBold(leftText, leftTextPercentualWidth, rightText, rightTextPercentualWidth);
        return this;
    }

    public Printer getPrinter() {
        return mPrinter;
    }

    /**
     * Returns void, so it ends a chain; the printer decides when and how the action runs.
     */
    public void bind(Printer.PrinterAction action) {
        mPrinter.bind(action);
    }

    /**
     * Also void; the queue receives the builder itself, so both getPrinter and getPrinterListener
     * stay reachable from it.
     */
    public void enqueue() {
        PrintQueue.INSTANCE.enqueue(this);
    }


    /**
     * For printers that report connection errors while initializePrinter runs, such as
     * PrinterElginRM22, call this before initializePrinter in the chain or those errors are
     * missed; a second call replaces the first listener.
     */
    public PrinterBuilder addListener(PrintJobListener printerListener) {
        this.printerListener = printerListener;
        mPrinter.addListener(printerListener);
        return this;
    }

    public PrintJobListener getPrinterListener() {
        return printerListener;
    }
}
