/*
 * Looks up the app's version name through the PackageManager and holds it behind a static weak
 * reference. Repeated calls reuse it until the string is garbage-collected, after which the next
 * call queries the package again.
 */
package net.norterel.restotablet.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.lang.ref.WeakReference;

public final class VersionUtil
{

    private static WeakReference<String> versionName;

    private VersionUtil() {

    }

    public static String getVersionName(Context ctx)
    {
        String name = versionName == null ? null : versionName.get();
        // If the package lookup fails, "Undefined" is cached and returned instead of a real
        // version name.
        if(name == null) {
            try {
                final String packageName = ctx.getPackageName();
                final PackageManager packageManager = ctx.getPackageManager();
                PackageInfo info = packageManager.getPackageInfo(packageName, 0);
                name = info.versionName;
                versionName = new WeakReference<>(name);
            } catch (PackageManager.NameNotFoundException e) {
                Log.e("SSResto", "Error when try get version name from package manager", e);
                name = "Undefined";
                versionName = new WeakReference<>(name);
            }
        }

        return name;
    }

}
