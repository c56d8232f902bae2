/*
 * Reports whether the mobile and Wi-Fi networks are available or connected, reads the current
 * Wi-Fi SSID and asks the device to join a named Wi-Fi network. The status checks share one
 * ConnectivityManager taken from the application context, while the SSID and connect methods use
 * the Context they are given. The preferred-network path starts in checkWifiPreferencial. It reads
 * the demo, mandatory and name settings from ConfiguracoesUtils and tests the current network with
 * connectedToSSID. If needed it calls connectToSSID, which enables a saved configuration with that
 * SSID, and it can show a dialog whose buttons run the check again. A separate path,
 * configureWIFIConnection, searches the scan results, reads the security type, then builds and
 * adds a new WifiConfiguration.
 */
package net.norterel.restotablet.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.util.List;

import net.norterel.restotablet.R;
import app.ui.TabletApplication;
import net.norterel.restotablet.parent.SSAlertDialog;
import net.norterel.restotablet.parent.SSToast;

public class NetworkChecker {

	/**
	 * checkSecurity returns these three values, and it also searches the scan capabilities text
	 * for WPA and WEP as substrings.
	 */
	private static final String OPEN = "Open";
	private static final String WPA = "WPA";
	private static final String WEP = "WEP";
	private static final String TAG = "WiFiConnector";
	/**
	 * This is resolved once, when the class loads, from the application context. TabletApplication
	 * must already hold its context before any member here is first used.
	 */
	final static ConnectivityManager connectivityManager = (ConnectivityManager) TabletApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);

	/**
	 * Availability only, not connection: a mobile network that is available but idle still gives
	 * true. A null NetworkInfo, as on a device without a mobile radio, gives false and writes a
	 * log entry.
	 */
	public static boolean existsMobileNetwork() {
		boolean temRede = false;
		NetworkInfo info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		if (info != null && info.isAvailable()) {
			temRede = true;
		} else {
			Log.e(NetworkChecker.class.getName().toString(), "Não há conectividade móvel.");
		}
		return temRede;
	}
	

	/**
	 * Starts at true and clears it only when Wi-Fi is reported unavailable, so a Wi-Fi radio that
	 * is available but not associated still counts.
	 */
	public static boolean existsWIFINetwork() {
		boolean temRede = true;

		NetworkInfo info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (!info.isAvailable()) {
			temRede = false;
			Log.e(NetworkChecker.class.getName().toString(), "Não há conectividade WiFi.");
		}
		return temRede;
	}
	
	/**
	 * Needs both available and connected. A null info gives false, as in existsMobileNetwork.
	 */
	public static boolean connectedMobileNetwork() {
		boolean temRede = false;
		NetworkInfo info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (info != null && info.isAvailable() && info.isConnected()) {
			temRede = true;
		} else {
			Log.e(NetworkChecker.class.getName().toString(), "Rede móvel não conectada.");
		}
		return temRede;
	}

	public static boolean connectedWIFINetwork() {
		boolean temRede = true;
		NetworkInfo info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		if (!info.isAvailable() || !info.isConnected()) {
			temRede = false;
			Log.e(NetworkChecker.class.getName().toString(), "Rede WiFi não conectada.");
		}
		return temRede;
	}

	/**
	 * Short-circuits: Wi-Fi is only queried when mobile is not connected, so the mobile failure is
	 * logged first on Wi-Fi-only devices.
	 */
	public static boolean connected() {
		return connectedMobileNetwork() || connectedWIFINetwork() ;
	}
	
	/**
	 * Returns the SSID exactly as WifiInfo gives it, which Android usually wraps in quotes. It
	 * returns null when Wi-Fi is not connected or the SSID is empty.
	 */
	public static String getCurrentSSID(Context context) {
	    ConnectivityManager connManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo networkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

	    if (networkInfo.isConnected()) {
	    	final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	        final WifiInfo connectionInfo = wifiManager.getConnectionInfo();
	        if (connectionInfo != null && !TextUtils.isEmpty(connectionInfo.getSSID())) {
	            return connectionInfo.getSSID();
	       }
	    }
	    return null;
	}

	/**
	 * True only when Wi-Fi was off, enabling was requested and the Wi-Fi NetworkInfo then reports
	 * available. If Wi-Fi was already on, or any exception is thrown, it returns false.
	 */
	public static boolean enableWifi(Context context) {
		try {
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			
		    if (!wifiManager.isWifiEnabled())  {
		        wifiManager.setWifiEnabled(true);  
		        if (NetworkChecker.existsWIFINetwork())
		        	return true;
		    }
		    return false;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Same logic as the static overload, but it reuses the caller's WifiManager;
	 * configureWIFIConnection calls it.
	 */
	public String getCurrentSSID(Context context, WifiManager wifiManager){
	    ConnectivityManager connManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo networkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

	    if (networkInfo.isConnected()) {
	        final WifiInfo connectionInfo = wifiManager.getConnectionInfo();
	        if (connectionInfo != null && !TextUtils.isEmpty(connectionInfo.getSSID())) {
	            return connectionInfo.getSSID();
	       }
	    }
	    return null;
	}

	/**
	 * Result codes returned by configureWIFIConnection.
	 */
	public static int ALREADY_CONNECTED = 1;
	public static int UNABLE_TO_FIND_SECURITY_TYPE = 2;
	public static int CONNECTION_REQUESTED = 3;
	public static int SSID_NOT_FOUND = 4;
	public static int UNABLE_WIFI_ON = 5;
	/**
	 * Works from the last scan results and triggers no new scan. The SSID must appear there before
	 * the current connection or the security type is examined.
	 */
	public int configureWIFIConnection(Context context, String SSID, String password) {
		try {
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		    boolean netFound = scanWifi(wifiManager, SSID);
		    
		    if (netFound) {
		        String currentSSID = getCurrentSSID(context, wifiManager);
				// Scan results hold bare SSIDs while getCurrentSSID returns the quoted form, so
				// "Casa" is compared as "\"Casa\"".
				if (currentSSID != null && currentSSID.equals("\""+SSID+"\"")) 
		            return ALREADY_CONNECTED; // already connected 
		        // Null when this second read of the scan results finds no entry with the SSID.
		        String security = checkSecurity(wifiManager, SSID);
		        if (security == null) 
		            return UNABLE_TO_FIND_SECURITY_TYPE;
				else if (security.equals(WPA)) 
		            WPA(SSID, password, wifiManager);		            
				else if (security.equals(WEP)) 
		            WEP(SSID, password);
				else 
					// open
		            OPEN(wifiManager, SSID);
				// Means only that a connection was requested, not that association succeeded.
				return CONNECTION_REQUESTED;
			} else 
	            return SSID_NOT_FOUND;
		}  catch (Exception e) {
        	// Every exception, whatever its cause, maps to this code.
        	return UNABLE_WIFI_ON;
		} 		
	}

	/**
	 * Builds a pre-shared-key profile. The SSID and key are wrapped in quotes, as
	 * WifiConfiguration expects for text values, and TKIP and CCMP ciphers with both the WPA and
	 * RSN protocols are allowed.
	 */
	public static void WPA(String SSID, String password, WifiManager wifiManager ) {
		WifiConfiguration conf = new WifiConfiguration();
		conf.SSID = "\"" + SSID + "\"";
		conf.preSharedKey = "\"" + password + "\"";
		conf.status = WifiConfiguration.Status.ENABLED;
		conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
		conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
		conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
		conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
		conf.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
		conf.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
		
		// Drops the current link, enables only the new network (disableOthers=true), then
		// reconnects so the device tries it straight away.
		int newNetworkId = wifiManager.addNetwork(conf);
		wifiManager.disconnect();
		wifiManager.enableNetwork(newNetworkId, true);
		wifiManager.reconnect();
	}

	public static void WEP(String SSID, String password) {
	}

	/**
	 * Open profile with no key management. It is flagged hidden so it can also join when the SSID
	 * is not broadcast.
	 */
	public static void OPEN(WifiManager wifiManager, String SSID) {
		  WifiConfiguration conf = new WifiConfiguration();
		  conf.SSID = "\"" + SSID + "\"";
		  conf.hiddenSSID = true;
		  conf.priority = 12245933;
		  conf.status = WifiConfiguration.Status.ENABLED;
		  conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		  
		  int newNetworkId = wifiManager.addNetwork(conf);
		  wifiManager.disconnect();
		  wifiManager.enableNetwork(newNetworkId, true);
		  wifiManager.reconnect();
	}

	/**
	 * Exact, case-sensitive match against bare scan SSIDs, logging each one seen. An empty results
	 * list gives false.
	 */
	public static boolean scanWifi(WifiManager wifiManager, String SSID) {
        Log.e( TAG, "scanWifi starts");
        List<ScanResult> results = wifiManager.getScanResults();
        for (ScanResult result : results) {
            if (result.SSID != null)  
                Log.e(TAG, "SSID: " + result.SSID);
            if (result.SSID != null && result.SSID.equals(SSID)) {
                Log.e(TAG, "Found SSID: " + result.SSID);
                return true;
            }
        }
		return false;
    }

	/**
	 * The first result with this SSID decides. WPA is tested before WEP, so capabilities such as
	 * "[WPA2-PSK-CCMP][ESS]" give WPA, and anything else gives OPEN.
	 */
	public static String checkSecurity(WifiManager wifiManager, String SSID ) {
        List<ScanResult> results = wifiManager.getScanResults();
        for (ScanResult result : results) {
            if (result.SSID.equals(SSID)) {
                String capabilities = result.capabilities;
                if (capabilities.contains(WPA)) {
                    return WPA;
                } else if (capabilities.contains(WEP)) {
                    return WEP;
                }else {
                    return OPEN;
                }
            }
        }
        return null;
    }
	
	/**
	 * Acts only when Wi-Fi is already connected somewhere, and returns false otherwise. True means
	 * already on the target or a switch was requested, not that the switch succeeded. When
	 * notificar is set, context must be an Activity for the toast.
	 */
	public static boolean connectToSSID(Context context,  String SSIDNew, boolean notificar) {
		// Normalizes to one quoted form: " Casa " and "\"Casa\"" both become "\"Casa\"".
		String SSID = "\"" + SSIDNew.trim().replace("\"","") + "\"";
		String SSIDcorrente = "";

		final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (info.isConnected()) {
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			if (wifiInfo != null && !TextUtils.isEmpty(wifiInfo.getSSID())) {
				SSIDcorrente = "\"" + wifiInfo.getSSID().replace("\"","") + "\""; 
			}

			// Case-insensitive, so "\"casa\"" counts as already connected to "\"Casa\"".
			if (!SSIDcorrente.equalsIgnoreCase(SSID)) {
				// Conectar à SSID automaticamente 
				List<WifiConfiguration> wifiConfigurationList = wifiManager.getConfiguredNetworks();
				// Only the first saved configuration whose trimmed SSID matches, ignoring case, is
				// enabled, and the others are disabled.
				for (WifiConfiguration wifiConfiguration : wifiConfigurationList) {
					if (wifiConfiguration.SSID.trim().equalsIgnoreCase(SSID)) {
						wifiManager.enableNetwork(wifiConfiguration.networkId, true);
						if (notificar)
							SSToast.toastAtencao("Você estava conectado à outra rede wifi diferente da preferencial.  Tente novamente.", Toast.LENGTH_LONG, (Activity) context);
						return true;
					}
				}
				// No saved configuration for the SSID, so nothing is attempted.
				return false;
			} else {
				return true;
			}
		} else
			return false;
	}

	/**
	 * Same normalization as connectToSSID. An unreadable current SSID stays "", which never equals
	 * a quoted target, so the result is false.
	 */
	public static boolean connectedToSSID(Context context,  String SSIDNew) {
		String SSID = "\"" + SSIDNew.trim().replace("\"","") + "\"";
		String SSIDcorrente = "";

		final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		
		if (info.isConnected()) {
			final WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			if (wifiInfo != null && !TextUtils.isEmpty(wifiInfo.getSSID())) {
				SSIDcorrente = "\"" + wifiInfo.getSSID().replace("\"","") + "\""; 
			}
			return SSIDcorrente.equalsIgnoreCase(SSID);
		} else {
			return false;
		}
	}

	/**
	 * Passes when the preferred network is not mandatory or its name is blank. Otherwise Wi-Fi
	 * must be connected and on the named SSID.
	 */
	public static boolean connectedToWifiPreferencial(Context context) {
		if (!ConfiguracoesUtils.getConfig_RedePreferencialObrigatoria(context)) {
			return true;
		} else  {
			if (ConfiguracoesUtils.getConfig_RedePreferencialNome(context).trim().length() == 0) {
				return true;
			} else {
				if (!connectedWIFINetwork()) {
					return false;
				} else {
					return connectedToSSID(context, ConfiguracoesUtils.getConfig_RedePreferencialNome(context));
				}
			}
		}
	}

	public static boolean connectToWifiPreferencial(final Context context) {
		return connectToSSID(context, ConfiguracoesUtils.getConfig_RedePreferencialNome(context), false);
	}

	/**
	 * Demo mode skips every check. Returns false only when a mandatory preferred network is set
	 * and not current, after a silent connection attempt has been started.
	 */
	public static boolean checkWifiPreferencial(final Context context, final boolean notificar) {
		boolean ok = true;
		
		if (ConfiguracoesUtils.getConfig_ModoDemo(context)) 
			return ok;

		if (ConfiguracoesUtils.getConfig_RedePreferencialObrigatoria(context)) {
			if (ConfiguracoesUtils.getConfig_RedePreferencialNome(context).trim().length() > 0) {
				if (!connectedToSSID(context, ConfiguracoesUtils.getConfig_RedePreferencialNome(context))) {
					connectToWifiPreferencial(context);
					ok = false;
					
					if (notificar) {
						// Shown with "Checar" and "Sair" buttons, and it only tells the user a
						// connection is being attempted.
						final SSAlertDialog dialog = new SSAlertDialog(context, "Conexão WiFi", "Você não está conectado à rede wifi prerencial '" + ConfiguracoesUtils.getConfig_RedePreferencialNome(context) + "'.\nAguarde enquanto tento me conectar...", R.drawable.questao, true) {
							public boolean onOkClicked() {
								// Runs the whole check again with the same notificar, so it shows
								// another dialog while still off the network.
								NetworkChecker.checkWifiPreferencial(context, notificar);
								return true;
							}
							public boolean onCancelClicked() {
								// Checks again silently, and shows the range and configuration
								// hint only if the device is still off the preferred network.
								if (!NetworkChecker.checkWifiPreferencial(context, false)) {
									final SSAlertDialog dialog2 = new SSAlertDialog(context, "Conexão WiFi", "Caso não conecte à rede preferencial " + ConfiguracoesUtils.getConfig_RedePreferencialNome(context) + "veja se ela está dentro do alcance e configurada.", R.drawable.questao, false) {
										public boolean onCancelClicked() {
											return true;
										}
										public boolean onOkClicked() {
											return true;
										}
									};
									// Both buttons only close this informational dialog.
									dialog2.setBtnOkText("Sair");
									dialog2.setBtnCancelText("Sair");
									dialog2.show();
								}
								return true;
							}
						};
						dialog.setBtnOkText("Checar");
						dialog.setBtnCancelText("Sair");
						dialog.show();
					}
				}
			}
		} 	
		return ok;
	}

	
}
