package net.norterel.restotablet.integration.print;

import net.norterel.restotablet.integration.exception.PrintException;

/**
 * Outcome of one print job, set on a Printer with addListener (PrinterBuilder, PrintQueue).
 */
public interface PrintJobListener {

    void onSuccess();

    void onFailure(PrintException e);
}
