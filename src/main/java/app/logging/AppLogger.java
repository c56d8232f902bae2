/*
 * Keeps one logger for the whole process and builds it on the first request. Construction stores
 * the application context, then passes a date formatter and that context to the inherited fields,
 * which the base class reads when it logs.
 */
package app.logging;

import android.content.Context;

import app.support.ApplicationDateFormatHelper;
import org.androidannotations.api.view.OnViewChangedNotifier;

/** Provides general application logging. */
public final class AppLogger extends BaseLogger {
    
    // ************************************************************************************
    
    private Context appContext;
    /**
     * Created lazily by getInstance and never reassigned after that.
     */
    private static AppLogger instance;
    
    // ************************************************************************************
    
    private AppLogger(Context context) { this.appContext = context; }
    
    // ************************************************************************************
    
    /** Gets the logger singleton instance. */
    public static AppLogger getInstance(Context context) {
        
        if (instance == null) {
            
            OnViewChangedNotifier.replaceNotifier(null);
            
            // Create singleton service.
            instance = new AppLogger(context.getApplicationContext());
            // Must run before the instance is returned, because the inherited formatter and
            // context stay null until this sets them.
            instance.initialize();
            
            OnViewChangedNotifier.replaceNotifier(null);
        }
        // Later calls get the same instance and ignore their context argument.
        return instance;
    }
    
    // ************************************************************************************

    private void initialize() {

        // Setup base settings.
        this.formatter = ApplicationDateFormatHelper.getInstance(this.appContext);
        this.context = this.appContext;
        
    }
    
    // ************************************************************************************
}
