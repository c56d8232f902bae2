/*
 * Supplies an identifier for the device and handles the READ_PHONE_STATE permission that
 * identifier depends on. getUniqueDeviceId prefers the telephony device id and falls back to
 * Settings.Secure.ANDROID_ID. The permission check, request and result handling share
 * REQUEST_READ_PHONE_STATE, so an activity can route onRequestPermissionsResult back here.
 * DeviceHelper_ fills the TelephonyManager and Context fields when it creates the single instance.
 */
package net.norterel.restotablet.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import android.telephony.TelephonyManager;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.SystemService;

@EBean(scope = EBean.Scope.Singleton)
public class DeviceHelper {

    public static final int REQUEST_READ_PHONE_STATE = 200;

    @SystemService
    protected TelephonyManager telephonyManager;
    @RootContext
    protected Context context;

    public String getUniqueDeviceId() {
        String deviceId = getDeviceId();
        return deviceId != null ? deviceId : getSecureAndroidId();
    }

    /**
     * Warning! Can return NULL!
     *
     * @return device identifier, NULL without the phone state permission.
     */
    @SuppressLint("MissingPermission")
    public String getDeviceId() {
        // Without the permission, the telephony call is skipped. A SecurityException also yields
        // null, and in both cases getUniqueDeviceId falls back to ANDROID_ID.
        if (!hasReadPhonePermission()) {
            return null;
        }
        try {
            return telephonyManager.getDeviceId();
        } catch (SecurityException e) {
            return null;
        }
    }

    public String getSecureAndroidId() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public boolean hasReadPhonePermission() {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) ==
                PackageManager.PERMISSION_GRANTED;
    }

    public void requestReadPhonePermission(@NonNull Activity activity) {
        // Returns at once when the permission is already granted, so no system dialog is shown.
        if (hasReadPhonePermission()) {
            return;
        }

        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_PHONE_STATE},
                REQUEST_READ_PHONE_STATE);
    }

    public boolean onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                              @NonNull int[] grantResults) {
        // Returns false for other request codes, so a caller can pass every result through. It is
        // true only when the first grant result is granted, and false for an empty array.
        if (REQUEST_READ_PHONE_STATE != requestCode) {
            return false;
        }

        return grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
    }

}
