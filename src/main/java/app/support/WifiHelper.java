/*
 * Checks mobile and Wi-Fi connectivity and whether the device is on the preferred Wi-Fi network
 * named in AppSettings. SSIDs are compared case-insensitively after removing any quotes and
 * wrapping the name in one pair. ensurePreferredWifi drives the flow: it returns early when no
 * preferred network is required; otherwise it tests the current SSID, asks connectToWifi to enable
 * the saved configuration and can show a retry dialog. When the network-state permission is
 * missing, the boolean checks answer true and getWifiSsid returns null.
 */
package app.support;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.util.List;

import app.ui.TabletApplication;
import net.norterel.restotablet.R;
import net.norterel.restotablet.parent.SSAlertDialog;
import net.norterel.restotablet.parent.SSToast;

public class WifiHelper {

	/**
	 * Built from the application context when the class loads and used by the no-argument checks,
	 * whereas the methods taking a Context fetch their own managers.
	 */
	final static ConnectivityManager connectivityManager =
		    (ConnectivityManager) TabletApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
	
	/**
	 * Returns true in demo mode, when the preferred network is optional or unnamed, or when the
	 * device is already on it. Otherwise it starts a connect attempt and returns false at once,
	 * with or without the dialog, whose buttons re-run the check later.
	 */
	public static boolean ensurePreferredWifi(final Context context,final boolean showDialog) {
		
		if ( AppSettings.isDemoMode(context) )
			return true;
		
		if ( !AppSettings.isRedePreferencialObrigatoria(context) )
			return true;
		
		if ( AppSettings.getRedePreferencialNome(context).trim().length() == 0 )
			return true;
		
		if (!isConnectedToWifi(context, AppSettings.getRedePreferencialNome(context))) {
			connectToPreferredWifi(context);
			
			if ( showDialog ) {
				SSAlertDialog dialog = new SSAlertDialog(context, "Conexão WiFi",
		    				"Você não está conectado à rede wifi prerencial '" + AppSettings.getRedePreferencialNome(context) + "'.\n" +
		    				"Aguarde enquanto tento me conectar...", R.drawable.questao,true) {
		    			@Override
		    			public boolean onCancelClicked() {
		    				// Sair re-checks once without a dialog and, if still off the network,
		    				// shows a last notice whose two buttons do nothing more.
		    				if ( !ensurePreferredWifi(context,false) ) {
		    					SSAlertDialog dialog = new SSAlertDialog(context, "Conexão WiFi",
	    				    				"Caso não conecte à rede preferencial " + AppSettings.getRedePreferencialNome(context) + 
	    				    				"veja se ela está dentro do alcance e configurada.", R.drawable.questao,false) {
	    				    			@Override
	    				    			public boolean onCancelClicked() {
	    				    				return true;
	    				    			}
	    				    			@Override
	    				    			public boolean onOkClicked() {
	    				    				return true;
	    				    			}
	    				    		};
	    				    		dialog.setBtnOkText("Sair");
	    				    		dialog.setBtnCancelText("Sair");
	    				    		dialog.show();
		    				}
		    			
		    				return true;
		    			}
		    			@Override
		    			public boolean onOkClicked() {
		    				// Checar re-runs the whole check with the dialog on, so each press
		    				// while still disconnected opens a new prompt.
		    				ensurePreferredWifi(context,showDialog);
		    				return true; 
		    			}
		    		};
		    		dialog.setBtnOkText("Checar");
		    		dialog.setBtnCancelText("Sair");
		    		dialog.show();
		    		
		    		
		    		return false;
		    	}
			
			return false;
		}
		
		return true;
	}
	
	public static boolean connectToWifi(Context ctx,String networkName,boolean verbose) {
		
		networkName = networkName.trim();
		// Removes any quotes the caller typed and wraps the name in quotes, the form Android uses
		// for text SSIDs, so Casa becomes "Casa"; the current SSID below gets the same treatment.
		String desiredSsid = "\"" + networkName.replace("\"", "") + "\"";
		
		WifiManager wifiMgr = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
		ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo wifiNetwork = null;
		try {
			wifiNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		} catch (SecurityException e) {
			Log.w(WifiHelper.class.getName(), "ACCESS_NETWORK_STATE permission not available in this flavor.");
			return true;
		}
		// Acts only when Wi-Fi is connected, and with Wi-Fi down it returns false without trying
		// to join.
		if (wifiNetwork != null && wifiNetwork.isConnected()) {
			String currentSsid = "";
			try {
				WifiInfo info = wifiMgr.getConnectionInfo();
				if (info != null && !TextUtils.isEmpty(info.getSSID())) {
					currentSsid = "\"" + info.getSSID().replace("\"", "") + "\"";
				}
			} catch (RuntimeException e) {
				Log.w(WifiHelper.class.getName(), "Could not access WiFi info: " + e.getMessage());
				// Unreadable Wi-Fi info counts as success.
				return true;
			}
			// Enables the first saved entry whose SSID matches, with attemptConnect true so the
			// others are disabled. It returns true once the switch is requested rather than when
			// it completes, and false when no saved entry matches.
			if (!currentSsid.equalsIgnoreCase(desiredSsid)) {
				List<WifiConfiguration> netList = wifiMgr.getConfiguredNetworks();
				for (WifiConfiguration netcon : netList) {
					// Saved SSIDs are only trimmed, not requoted, so the stored form must already
					// carry the quotes to match.
					if (netcon.SSID.trim().equalsIgnoreCase(desiredSsid)) {
						wifiMgr.enableNetwork(netcon.networkId, true);
						if (verbose) {
							// Casts ctx to Activity, so a verbose call needs an Activity context.
							SSToast.toastAtencao("Você estava conectado à outra rede wifi diferente da preferencial.  Tente novamente.",
									Toast.LENGTH_LONG, (Activity) ctx);
						}
						return true;
					}
				}
				return false;
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Makes a silent attempt with the name from AppSettings, and ensurePreferredWifi ignores its
	 * result.
	 */
	public static boolean connectToPreferredWifi(final Context ctx) {
		return connectToWifi(ctx, AppSettings.getRedePreferencialNome(ctx),false);
	}

	public static boolean isOnline() {
	    // Mobile is tested first, and when it is down an error is logged before Wi-Fi is tried.
	    return isMobileConnected() || isWifiConnected();
    	}
	
	public static boolean isMobileConnected() {
		try {
			NetworkInfo info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (info == null || !info.isAvailable() || !info.isConnected()) {
				Log.e(WifiHelper.class.getName(), "Rede móvel não conectada.");
				return false;
			}
			return true;
		} catch (SecurityException e) {
			Log.w(WifiHelper.class.getName(), "ACCESS_NETWORK_STATE permission not available in this flavor.");
			return true;
		}
	}

	/**
	 * Returns true only when Wi-Fi is connected and its SSID matches networkName in the quoted,
	 * case-insensitive form, so Casa matches a reported "casa". It also returns true when the
	 * permission or Wi-Fi info is unreadable, and false when WifiManager is null.
	 */
	public static boolean isConnectedToWifi(Context ctx, String networkName) {

		String desiredSsid = "\"" + networkName.trim().replace("\"", "") + "\"";

		WifiManager wifiMgr = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
		ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo wifiNetwork = null;
		try {
			wifiNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		} catch (SecurityException e) {
			Log.w(WifiHelper.class.getName(), "ACCESS_NETWORK_STATE permission not available in this flavor.");
			return true;
		}
		if (wifiNetwork != null && wifiNetwork.isConnected()) {
			try {
				if (wifiMgr != null) {
					WifiInfo info = wifiMgr.getConnectionInfo();
					if (info != null && !TextUtils.isEmpty(info.getSSID())) {
						String currentSsid = "\"" + info.getSSID().replace("\"", "") + "\"";
						if (currentSsid.equalsIgnoreCase(desiredSsid)) {
							return true;
						}
					}
				} else {
					Log.w(WifiHelper.class.getName(), "WifiManager not available on this device.");
				}
			} catch (RuntimeException e) {
				Log.w(WifiHelper.class.getName(), "Could not access WiFi info: " + e.getMessage());
				return true;
			}
		}
		return false;
	}
	
	public static boolean isWifiConnected() {
		try {
			NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (wifi == null || !wifi.isAvailable() || !wifi.isConnected()) {
				Log.e(WifiHelper.class.getName(), "Rede WiFi não conectada.");
				return false;
			}
			return true;
		} catch (SecurityException e) {
			Log.w(WifiHelper.class.getName(), "ACCESS_NETWORK_STATE permission not available in this flavor.");
			return true;
		}
	}
	
	/**
	 * Unlike isMobileConnected, this needs the mobile network only to be available, not connected.
	 */
	public static boolean isMobileAvailable() {
		try {
			NetworkInfo m = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (m == null || !m.isAvailable()) {
				Log.e(WifiHelper.class.getName(), "Não há conectividade móvel.");
				return false;
			}
			return true;
		} catch (SecurityException e) {
			Log.w(WifiHelper.class.getName(), "ACCESS_NETWORK_STATE permission not available in this flavor.");
			return true;
		}
	}
	
	/**
	 * Returns the SSID as the system reports it, quotes included, or null when Wi-Fi is down,
	 * unreadable or the permission is missing.
	 */
	public static String getWifiSsid(final Context ctx) {
		ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo wifiNetwork = null;
		try {
			wifiNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		} catch (SecurityException e) {
			Log.w(WifiHelper.class.getName(), "ACCESS_NETWORK_STATE permission not available in this flavor.");
			return null;
		}
		String currentSsid = null;
		if (wifiNetwork != null && wifiNetwork.isConnected()) {
			try {
				WifiManager wifiMgr = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
				if (wifiMgr != null) {
					WifiInfo info = wifiMgr.getConnectionInfo();
					if (info != null && !TextUtils.isEmpty(info.getSSID())) {
						currentSsid = info.getSSID();
					}
				} else {
					Log.w(WifiHelper.class.getName(), "WifiManager not available on this device.");
				}
			} catch (RuntimeException e) {
				Log.w(WifiHelper.class.getName(), "Could not access WiFi info: " + e.getMessage());
			}
		}
		
		return currentSsid;
	}
	
}
