/*
 * Supplies one DeviceIdProvider for the whole process, built from the application context on the
 * first getInstance call and returned to every later caller. initialize then fills the inherited
 * telephony manager and context fields, which every lookup in DeviceIdProvider reads.
 */
package app.support;

import android.content.Context;
import android.telephony.TelephonyManager;

import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Device id provider.
 * Singleton.
 */
public final class AndroidDeviceIdProvider extends DeviceIdProvider {

    /**
     * Holds the constructor's context until initialize copies it into the inherited context field.
     */
    private Context context2;
    private static AndroidDeviceIdProvider instance;

    private AndroidDeviceIdProvider(Context context) {
        this.context2 = context;
    }

    public static AndroidDeviceIdProvider getInstance(final Context context) {
        // Once an instance exists, the context passed to later calls is not used.
        if (instance != null) {
            return instance;
        }
        OnViewChangedNotifier.replaceNotifier(null);
        instance = new AndroidDeviceIdProvider(context.getApplicationContext());
        instance.initialize();
        OnViewChangedNotifier.replaceNotifier(null);
        return instance;
    }

    private void initialize() {
        telephonyManager = (TelephonyManager) context2.getSystemService(Context.TELEPHONY_SERVICE);
        context = context2;
    }
}
