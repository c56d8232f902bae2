/*
 * Callback pair for printer outcomes: success, or failure with PrintException.
 */
package net.norterel.restotablet.integration.print;

public interface SSPrinterListener {
    void onSuccess();

    void onError(PrintException e);
}
