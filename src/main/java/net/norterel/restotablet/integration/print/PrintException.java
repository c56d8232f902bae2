/*
 * Checked exception for printer failures, passed to the SSPrinterListener and PrinterBindListener
 * error callbacks; its constructors mirror Exception's.
 */
package net.norterel.restotablet.integration.print;

public class PrintException extends Exception {

    public PrintException(String detailMessage) {
        super(detailMessage);
    }

    public PrintException(Throwable throwable) {
        super(throwable);
    }

    public PrintException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
