/*
 * Checks a logging request against the app settings. The request needs at least one level and a
 * non-blank trade name. If both are present, the configured user and a current timestamp are then
 * gathered. Subclasses set the context and formatter fields, and every helper reads them, so both
 * must be assigned before log is called.
 */
package app.logging;

import android.content.Context;
import android.util.Log;

import app.support.AppSettings;
import app.support.DateFormatHelper;

import net.norterel.restotablet.log.LogType;

/** Base class of logging services. */
public class BaseLogger {

    // *********************************************************************************************************
    
    protected Context context;
    protected DateFormatHelper formatter;
    
    // *********************************************************************************************************
    
    /** Gets the application trade name. */
    private String getTradeName() {
        
        String tradeName = AppSettings.getConfigValue(this.context, "NomeFantasia");       
        // Blank values count as missing: a name of only spaces trims to empty and yields null.
        if (tradeName == null || tradeName.trim().isEmpty()) {
            return null;
        }
        return tradeName;
    }
    
    // *********************************************************************************************************
    
    /** Gets the log message timestamp. */
    private String getTimestamp() {
        // Throws NullPointerException if a subclass never set formatter.
        return this.formatter.formatNow("dd.MM.yyyy HH:mm");
    }
    
    // *********************************************************************************************************
    
    /** Gets the configured user, or null when it is blank. */
    private String getLicenseKey() {
        
        String licenseKey = AppSettings.getUsuario(context);       
        // Same blank-to-null rule as getTradeName, so callers only need to test for null.
        if (licenseKey == null || licenseKey.trim().isEmpty()) {
            return null;
        }
        return licenseKey;
    }
    
    // *********************************************************************************************************
    
    /** Handles a log request for the given types. */
    public synchronized void log(LogType ... levels) {
        
        // Check log levels.
        if (levels == null || levels.length == 0) {
            // A null or empty varargs array is ignored with a warning instead of failing.
            Log.w("SSResto", "Could not logger, because log params is invalid... Lets ignore !");
            return;
        }
        
        // Check application license.
        String tradeName = getTradeName();
        // A missing trade name ends the call before the user or timestamp is read. Only the first
        // level's name goes into the warning.
        if (tradeName == null) {
            Log.w("SSResto", "No have application license, lets to ignore log... " + levels[0].name());
            return;
        }
        
        // Gather log record data.
        String licenseKey = getLicenseKey();
        String timestamp = getTimestamp();
        
        
    }
    
    // *********************************************************************************************************
    
    // Sub-classes provides context and date formatter.
    public BaseLogger() { }

    // *********************************************************************************************************
}
