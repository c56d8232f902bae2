package app.support;

import android.content.Context;

import app.util.ObjectLock;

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
        if (instance != null) {
            return instance;
        }
        ObjectLock.sync(null);
        instance = new ApplicationDateFormatHelper(context.getApplicationContext());
        instance.initialize();
        ObjectLock.sync(null);
        return instance;
    }

    private void initialize() {
    }
}
