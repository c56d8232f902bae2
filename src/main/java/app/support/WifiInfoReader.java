/*
 * Reads the MAC address and SSID of the current Wi-Fi connection from wifiManager, which a
 * subclass must set before either getter runs.
 */
package app.support;

import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class WifiInfoReader {

	protected WifiManager wifiManager;
	
	public String getMacAddress2() {
		WifiInfo info = wifiManager.getConnectionInfo();
		return info.getMacAddress();
	}
	
	public String getSsid() {
		WifiInfo info = wifiManager.getConnectionInfo();
		return info.getSSID();
	}

}
