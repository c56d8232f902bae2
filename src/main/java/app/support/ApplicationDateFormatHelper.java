/*
 * Keeps one DateFormatHelper for the process, holding the application context, so callers share
 * the inherited formatNow. getInstance builds it on the first call, and initialize has nothing to
 * set up.
 */
package app.support;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Date format Helper.
 * Singleton.
 */
public final class ApplicationDateFormatHelper extends DateFormatHelper {

    private Context context;
    private static ApplicationDateFormatHelper instance;

    private ApplicationDateFormatHelper(Context context) {
        this.context = context;
    }

    public static ApplicationDateFormatHelper getInstance(final Context context) {
        // Once created, the context passed to later calls is not used.
        if (instance != null) {
            return instance;
        }
        OnViewChangedNotifier.replaceNotifier(null);
        instance = new ApplicationDateFormatHelper(context.getApplicationContext());
        instance.initialize();
        OnViewChangedNotifier.replaceNotifier(null);
        return instance;
    }

    private void initialize() {
    }
}
