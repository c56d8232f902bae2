/*
 * Lazily builds one shared reader whose WifiManager comes from the application context, so every
 * caller of getInstance gets the same object.
 */
package app.support;

import android.content.Context;
import android.net.wifi.WifiManager;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AppWifiInfo extends WifiInfoReader {

	private static AppWifiInfo instance;
	
	private Context context;
	
	private AppWifiInfo(Context context) {
		this.context = context;
	}
	
	public static AppWifiInfo getInstance(Context context) {
		if ( instance == null ) {
			OnViewChangedNotifier.replaceNotifier(null);
			instance = new AppWifiInfo(context.getApplicationContext());
			// Sets the inherited wifiManager before the instance is returned, because the reader's
			// getters dereference it.
			instance.initWifiManager();
			OnViewChangedNotifier.replaceNotifier(null);
		}
		
		return instance;
	}
	
	private void initWifiManager() {
		this.wifiManager = ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE));
	}
	
}
