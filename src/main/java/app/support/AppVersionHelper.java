/*
 * Reads the app's version name from the PackageManager and caches it in a static weak reference,
 * so the lookup runs again only after the cached string has been collected.
 */
package app.support;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.lang.ref.WeakReference;

public final class AppVersionHelper {

    private static WeakReference<String> versionNameCache = null;
    
    /**
     * Return version name returned by the PackageManager
     * @return the version name text or 'Undefined' if error  
     */
    public static String getVersionName(Context context) {

        String versionName = (versionNameCache == null) ? null : versionNameCache.get();
        if (versionName == null) {
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                versionName = packageInfo.versionName;
                versionNameCache = new WeakReference<String>(versionName);
            } catch (PackageManager.NameNotFoundException e) {
                Log.e("SSResto", "Error when try get version name from package manager", e);            
                // The fallback is cached too, so later calls return "Undefined" without retrying
                // until the reference is cleared.
                versionName = "Undefined";
                versionNameCache = new WeakReference<String>(versionName); 
            }
        }
        
        return versionName;
    }

}
