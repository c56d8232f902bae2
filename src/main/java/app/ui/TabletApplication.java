/*
 * Sets up the process-wide application at startup. It runs the app initializer, installs a crash
 * screen that restarts at the login activity, registers a Wi-Fi state receiver and clears the
 * saved profile and cashier. It then stores static context references and picks a screen size
 * class and three text sizes, which other code reads through the static getters. On terminate it
 * deletes the cache directory tree.
 */
package app.ui;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;

import cat.ereza.customactivityoncrash.config.CaocConfig;

import app.wifi.WifiBaseReceiver;

import app.startup.AppInitializer;

import app.support.DeviceIdProvider;
import app.support.WifiInfoReader;
import app.support.MoneyFormat;
import app.support.AppSettings;

import app.receipt.ReceiptSettingsProvider;

import java.io.File;

import net.norterel.restotablet.tasks.LoginActivity;

public class TabletApplication extends Application {

    /**
     * Assigned in onCreate, so the static getters return null or zero values until onCreate has
     * run.
     */
    private static TabletApplication instance;
    private static Context appContext;
    private static Context storedContext;
    /**
     * Also the value onCreate falls back to when the layout size is not small, normal or large.
     */
    private static int screenSizeClass = 2;
    private static int smallTextSize;
    private static int mediumTextSize;
    private static int baseTextSize;
    protected DeviceIdProvider dataManager;
    protected WifiInfoReader sessionManager;

    private void setupErrorReporting() {
        ReceiptSettingsProvider.Companion.init(this);
    }

    /**
     * Deletes the children before the directory, because a directory can only be removed once it
     * is empty. On the first child that fails it returns false and leaves the remaining entries in
     * place.
     */
    public static boolean deleteRecursively(File file) {
        if (file == null || !file.isDirectory()) {
            return file.delete();
        }
        for (String str : file.list()) {
            if (!deleteRecursively(new File(file, str))) {
                return false;
            }
        }
        return file.delete();
    }

    public static String formatNumber(double value) {
        return MoneyFormat.formatCurrency(value);
    }
    public static String formatCurrency(double value) {
        return MoneyFormat.formatDecimal(value);
    }

    public static TabletApplication getInstance() { return instance; }
    public static Context getAppContext() { return appContext; }
    public static Context getStoredContext() { return storedContext; }
    public static int getScreenSizeClass() { return screenSizeClass; }
    public static int getSmallTextSize() { return smallTextSize; }
    public static int getMediumTextSize() { return mediumTextSize; }
    public static int getBaseTextSize() { return baseTextSize; }

    /**
     * Empty hook called from onCreate; because it is public and non-final, a subclass can override
     * it to load data.
     */
    public void onInitData() {

    }

    private void setupDefaults() {

    }

    /**
     * Empty hook that onCreate calls with the stored user id and user name.
     */
    public void onInitSession(Integer userId, String caixa) {

    }

    private void configureCrashHandler() {
        CaocConfig.Builder.create()
                .backgroundMode(0)
                .enabled(true)
                .showErrorDetails(true)
                .showRestartButton(true)
                .logErrorOnRestart(true)
                .trackActivities(true)
                .restartActivity(LoginActivity.class)
                .apply();
    }

    private void registerWifiReceiver() {
        WifiBaseReceiver.registerReceiver(this, WifiManager.NETWORK_STATE_CHANGED_ACTION, WifiManager.WIFI_STATE_CHANGED_ACTION);
    }

    /**
     * Exceptions are swallowed and the delete result is ignored, so the caller gets no signal if
     * the cache is only partly removed.
     */
    public static void clearCache(Context context) {
        try {
            File cache = context.getCacheDir();
            if (cache != null && cache.isDirectory()) {
                TabletApplication.deleteRecursively(cache);
            }
        }
        catch (Exception e) {
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AppInitializer.with(this).initialize();
        setupDefaults();
        configureCrashHandler();
        onInitData();
        onInitSession(AppSettings.getUsuarioId(this), AppSettings.getUsuario(this));
        registerWifiReceiver();
        setupErrorReporting();

        // Assigned only after the calls above, so on first launch getAppContext returns null while
        // those calls run.
        appContext = getApplicationContext();
        storedContext = getApplicationContext();

        AppSettings.clearPerfil(this);
        AppSettings.clearCashier(this);

        // Masks the size bits of screenLayout: large gives 3, normal 2 and small 1. Any other
        // size, for example xlarge, also falls back to 2.
        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE)
            screenSizeClass = 3;
        else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL)
            screenSizeClass = 2;
        else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL)
            screenSizeClass = 1;
        else
            screenSizeClass = 2;

        // A matching device model overrides the size-based text sizes, giving 30 for base and 26
        // for medium and small.
        if (Build.MODEL.trim().equalsIgnoreCase("TR71")) {
            baseTextSize = 30;
            mediumTextSize = smallTextSize = 26;
        }
        else if (screenSizeClass == 4) {
            baseTextSize = 22;
            mediumTextSize = smallTextSize = 18;
        }
        else if (screenSizeClass == 3) {
            // For a large screen this gives base 40, medium 35 and small 32.
            baseTextSize = 40;
            mediumTextSize = 35;
            smallTextSize = 32;
        }
        else if (screenSizeClass == 2) {
            baseTextSize = 25;
            mediumTextSize = 22;
            smallTextSize = 20;
        }
        else if (screenSizeClass == 1) {
            baseTextSize = 20;
            mediumTextSize = 16;
            smallTextSize = 14;
        }
    }

    @Override
    public void onTerminate() {
        try {

            Log.i("CACHE","Limpando o cache...");
            // Android calls onTerminate only in emulated processes, so this cache cleanup does not
            // run on production devices.
            TabletApplication.clearCache(this);
            Log.i("CACHE","Cache limpo!");
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        super.onTerminate();
    }
}
