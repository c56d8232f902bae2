/*
 * Singleton bean that reads Wi-Fi state through a WifiManager that its subclass NetworkHelper_
 * fills in.
 */
package net.norterel.restotablet.utils;

import android.net.wifi.WifiManager;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.SystemService;

@EBean(scope = EBean.Scope.Singleton)
public class NetworkHelper {

    /**
     * The placeholder text Android reports when the SSID can't be read, which getWifiName may
     * return.
     */
    public static final String UNKNOWN_SSID = "<unknown ssid>";

    @SystemService
    protected WifiManager wifiManager;

    public boolean isWifiEnabled() {
        return wifiManager.isWifiEnabled();
    }

    public String getWifiMACAddress() {
        return wifiManager.getConnectionInfo().getMacAddress();
    }

    public String getWifiName() {
        // Returns the SSID as WifiInfo gives it, usually in quotes.
        return wifiManager.getConnectionInfo().getSSID();
    }
}
