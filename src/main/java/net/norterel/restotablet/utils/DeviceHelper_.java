/*
 * Creates the single DeviceHelper instance on the first request and fills the fields DeviceHelper
 * reads. getInstance_ keeps the application context rather than the caller's, and swaps the view
 * notifier out while init_ runs, restoring it afterwards. Later calls return the same instance and
 * ignore their context argument.
 */
package net.norterel.restotablet.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DeviceHelper_
    extends DeviceHelper
{

    private static DeviceHelper_ instance_;
    private Context context_;

    private DeviceHelper_(Context context) {
        context_ = context;
    }

    public static DeviceHelper_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new DeviceHelper_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        telephonyManager = ((TelephonyManager) context_.getSystemService(Context.TELEPHONY_SERVICE));
        context = context_;
    }

}
