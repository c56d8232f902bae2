// Stand-in for Crashlytics (com.crashlytics.android.Crashlytics, Fabric SDK), which no registry serves: reports go to the device log.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    private static final String TAG = "Crashlytics";

    public static void log(String msg) {
        Log.i(TAG, msg);
    }

    public static void logException(Throwable throwable) {
        Log.e(TAG, String.valueOf(throwable), throwable);
    }

    public static void setInt(String key, int value) {
        Log.i(TAG, key + "=" + value);
    }
}
