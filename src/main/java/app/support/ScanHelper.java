/*
 * Starts barcode scans through the ZXing IntentIntegrator and turns the activity result back into
 * text. getScanner caches one integrator and its activity behind weak references, and builds a new
 * one when the cache was collected or belongs to another activity.
 */
package app.support;

import android.app.Activity;
import android.content.Intent;

import java.lang.ref.WeakReference;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

public final class ScanHelper {
    private static WeakReference<IntentIntegrator> scannerRef;
    private static WeakReference<Activity> scannerActivityRef;

    public static String parseScanResult(int requestCode, int resultCode, Intent data) {
        final IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        // Returns null when the result is not a scan (parseActivityResult gives null for another
        // request code), has no contents, or is blank.
        return result == null || result.getContents() == null || result.getContents().trim().isEmpty()
                ? null
                : result.getContents();
    }

    public static IntentIntegrator getScanner(Activity activity) {
        // A scanner made for another screen would start the scan from that screen, which gets the result.
        IntentIntegrator scanner = scannerRef == null ? null : scannerRef.get();
        // When scannerRef is null the first test short-circuits, so scannerActivityRef is never
        // read before it has been set.
        if (scanner == null || scannerActivityRef.get() != activity){
            scanner = new IntentIntegrator(activity);
            scannerRef = new WeakReference<>(scanner);
            scannerActivityRef = new WeakReference<>(activity);
        }
        return scanner;
    }

    public static void startScan(Activity activity) {
        getScanner(activity).initiateScan();
    }

}
