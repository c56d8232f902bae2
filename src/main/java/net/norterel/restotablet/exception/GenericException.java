/*
 * Checked exception that carries a message and can wrap an underlying cause.
 */
package net.norterel.restotablet.exception;

public class GenericException extends Exception {
    public GenericException(String message) {
        super(message);
    }

    public GenericException(String s, Throwable cause) {
        super(s, cause);
    }
}
