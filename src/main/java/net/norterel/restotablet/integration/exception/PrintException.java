/*
 * Checked exception for print failures, built from either a message or an underlying cause.
 */
package net.norterel.restotablet.integration.exception;

public class PrintException extends Exception {

    public PrintException(String message) {
        super(message);
    }

    public PrintException(Throwable cause) {
        super(cause);
    }

}
