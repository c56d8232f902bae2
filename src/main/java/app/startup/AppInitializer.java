package app.startup;

import android.content.Context;

import app.support.AndroidDeviceIdProvider;
import app.support.AppWifiInfo;

/**
 * Sets up, at the app's start, the singletons that keep a context, so that they hold the
 * application context rather than the first screen that asks for them.
 */
public final class AppInitializer {

    private final Context context;

    private AppInitializer(Context context) {
        this.context = context.getApplicationContext();
    }

    public static AppInitializer with(Context context) {
        return new AppInitializer(context);
    }

    public void initialize() {
        AndroidDeviceIdProvider.getInstance(context);
        AppWifiInfo.getInstance(context);
    }
}
