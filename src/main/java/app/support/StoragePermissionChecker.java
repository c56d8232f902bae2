package app.support;

import android.Manifest;
import android.content.pm.PackageManager;

import net.norterel.restotablet.helper.RequestCodeHelper;

/**
 * Responsible to analyze onRequestPermissionsResult(...) result and return if 
 * storage request write permission was granted. 
 */
public class StoragePermissionChecker {
    
    /**
     * Return if the write external storage permission was granted for a
     * request made with code 3000 or {@link RequestCodeHelper#LOCAL_PERMISSIONS}.
     */
    public static boolean isStoragePermissionGranted(int requesCode, String[] permissions, int[] grantResults) {
        
        // Does response comes from the expected request ?
        if (3000 != requesCode &&  RequestCodeHelper.LOCAL_PERMISSIONS.ordinal() != requesCode)
            return false;
        
        // Search for write external storage permission result 
        int i = 0;
        for (String permission : permissions) {
            if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equalsIgnoreCase(permission)) 
                return grantResults.length > 0 && grantResults[i] == PackageManager.PERMISSION_GRANTED;
            ++i;
        }
        
        // Properly not found ... 
        return false;
    } 
}
