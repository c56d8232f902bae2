package app.support;

import android.app.Activity;
import android.content.Intent;

import java.lang.ref.WeakReference;

import app.scan.ScanResult;
import app.scan.ScannerHandler;

public final class ScanHelper {
    private static WeakReference<ScannerHandler> scannerRef;

    public static String parseScanResult(int requestCode, int resultCode, Intent data) {
        final ScanResult result = ScannerHandler.parseResult(requestCode, resultCode, data);
        return result == null || result.getText() == null || result.getText().trim().isEmpty()
                ? null
                : result.getText();
    }

    public static ScannerHandler getScanner(Activity activity) {
        if (scannerRef == null || scannerRef.get() == null){
            scannerRef = new WeakReference<>(new ScannerHandler(activity));
        }
        return scannerRef.get();
    }

    public static void startScan(Activity activity) {
        getScanner(activity).startScan();
    }

}
