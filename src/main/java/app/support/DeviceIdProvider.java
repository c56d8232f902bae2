/*
 * Reads a device identifier, choosing between the Android ID and the telephony device id by
 * platform level and by the READ_PHONE_STATE permission. A subclass must fill the two protected
 * fields before any lookup runs, as AndroidDeviceIdProvider does. requestPhoneStatePermission asks
 * for the permission with request code 200, and onRequestPermissionsResult reads the answer from
 * the activity callback.
 */
package app.support;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import net.norterel.restotablet.helper.RequestCodeHelper;

public class DeviceIdProvider {

    protected TelephonyManager telephonyManager;
    protected Context context;

    @SuppressLint("MissingPermission")
    public String getDeviceId() {
        // From Android 10 (API 29) the Android ID is returned. Below that level the telephony id
        // needs the permission, and the method returns null without it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return getAndroidId();
        } else {
            return hasPhoneStatePermission() ?
                    telephonyManager.getDeviceId() :
                    null;
        }
    }

    public String getAndroidId() {
        return Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    /**
     * Falls back only when getDeviceId returns null, for example when the permission is missing
     * below Android 10.
     */
    public String getDeviceIdOrFallback() {
        String result = getDeviceId();
        if (result == null)
            result = getAndroidId();
        return result;
    }

    public boolean hasPhoneStatePermission() {
        return ContextCompat.checkSelfPermission(context,
                Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean onRequestPermissionsResult(int requestCode,
                                              String permissions[],
                                              int[] grantResults) {
        // Accepts 200, the code that requestPhoneStatePermission uses, or the LOCAL_PERMISSIONS
        // ordinal. Any other code, or a result without READ_PHONE_STATE, gives false.
        if (200 == requestCode || RequestCodeHelper.LOCAL_PERMISSIONS.ordinal() == requestCode) {
            int index = 0;
            for (String permission : permissions) {
                if (Manifest.permission.READ_PHONE_STATE.equalsIgnoreCase(permission)) {
                    // index follows the permission's position, so its grant is read from the
                    // matching slot of grantResults.
                    return grantResults.length > 0 && grantResults[index] == PackageManager.PERMISSION_GRANTED;
                }
                index++;
            }
        }
        return false;
    }

    /**
     * Request phone state permission if it is not granted yet.
     *
     * @param activity the activity.
     * @see #onRequestPermissionsResult(int, String[], int[])
     */
    public void requestPhoneStatePermission(Activity activity) {
        if (hasPhoneStatePermission())
            return;
        ActivityCompat.requestPermissions(
                activity,
                new String[]{Manifest.permission.READ_PHONE_STATE},
                200
        );
    }

}
