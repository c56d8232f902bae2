/*
 * Names the loggable events; each constant holds at most one object through a weak reference,
 * which every caller shares because each constant is a single instance.
 */
package net.norterel.restotablet.log;

import java.lang.ref.WeakReference;

public enum LogType {

    LOW_WIFI_SIGNAL,
    FAILED_NETWORK_CONNECTION,
    WIFI_ENABLED,
    WIFI_DISABLED,
    WIFI_CONNECTED,
    WIFI_DISCONNECTED,
    PRINT_SUCCESS,
    PRINT_FAIL,
    PRINTER_WITHOUT_PAPER;

    private WeakReference<Object> referent;

    public Object getReferent() {
        if (referent != null) {
            // Once the object has been collected, the stored reference is dropped and null is
            // returned.
            if (referent.get() != null) {
                return referent.get();
            } else {
                referent = null;
            }
        }
        return null;
    }

    public void setReferent(Object obj) {
        referent = null;
        referent = new WeakReference<>(obj);
    }
}
