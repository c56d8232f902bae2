/*
 * Turns Wi-Fi broadcasts into log entries and calls on registered WifiListener objects.
 * registerReceiver builds an IntentFilter from the given actions and registers a WifiReceiver_
 * instance. Its onReceive injects the WifiManager and LogHandlerHelper and routes each of three
 * actions to onWifiChange, onWifiStateChange or onRSSIChange. Those handlers filter the data and
 * call a notify method, which logs where relevant and then calls the listeners. The listener list
 * belongs to one receiver instance, so listeners must be added to the object that registerReceiver
 * returns.
 */
package net.norterel.restotablet.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import net.norterel.restotablet.log.LogHandlerHelper;
import net.norterel.restotablet.log.LogType;
import net.norterel.restotablet.receiver.listener.WifiListener;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EReceiver;
import org.androidannotations.annotations.ReceiverAction;
import org.androidannotations.annotations.SystemService;

@EReceiver
public class WifiReceiver extends BroadcastReceiver {

	/**
	 * Created lazily by addWifiListener and null until then, which each notify method checks.
	 * Duplicates are kept, so a listener added twice is called twice.
	 */
	private List<WifiListener> listeners;
	
    @SystemService
    protected WifiManager wifiManager;
    
    @Bean
    protected LogHandlerHelper logHandlerHelper;

	/**
	 * Only logs the action. Dispatch to the handlers below happens in the WifiReceiver_ override
	 * after it calls this.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("SSResto", "Receiving this action: " + intent.getAction());
	}
	
	@ReceiverAction(actions = WifiManager.NETWORK_STATE_CHANGED_ACTION)
	protected void onWifiChange(@ReceiverAction.Extra(WifiManager.EXTRA_NETWORK_INFO) NetworkInfo netInfo) {
		// Counts as connected only with a usable SSID. A connected network whose extra info is
		// "<unknown ssid>" or blank skips this branch, and since its state is not DISCONNECTED,
		// nothing is reported. Listeners are told first; then the SSID is stored on the shared
		// WIFI_CONNECTED log type before it is logged.
		if (netInfo.isConnected() && !(netInfo.getExtraInfo() == null || netInfo.getExtraInfo().trim().isEmpty() || netInfo.getExtraInfo().contains("<unknown ssid>"))) {
			notifyWifiConnected();
			LogType.WIFI_CONNECTED.setReferent(netInfo.getExtraInfo());
    		logHandlerHelper.log(new LogType[]{LogType.WIFI_CONNECTED});
		} else if (NetworkInfo.State.DISCONNECTED == netInfo.getState()) {
			// Only the final DISCONNECTED state is reported; intermediate states such as
			// CONNECTING fall through both branches.
			notifyWifiDisconnected();
		}
	}
	
	@ReceiverAction(actions = WifiManager.WIFI_STATE_CHANGED_ACTION)
	protected void onWifiStateChange(@ReceiverAction.Extra(WifiManager.EXTRA_WIFI_STATE) Integer state) {
		// The extra is boxed, so a missing value arrives as null and is skipped here instead of
		// failing on unboxing in the switch.
		if (state == null) {
			Log.w("SSResto", "Invalid WiFi State, lets skip.");
			return;
		}
		
	    // Only the settled DISABLED and ENABLED states notify; ENABLING, DISABLING and UNKNOWN are
	    // ignored.
	    switch (state) {
	    	case WifiManager.WIFI_STATE_DISABLED:
	    		notifyWifiDisabled();
	    		break;
	    	case WifiManager.WIFI_STATE_ENABLED:
	    		notifyWifiEnabled();
		    	break;
	    }
	}
	
	@ReceiverAction(actions = WifiManager.RSSI_CHANGED_ACTION)
	protected void onRSSIChange(@ReceiverAction.Extra(WifiManager.EXTRA_NEW_RSSI) Integer rssi) {
		if (rssi == null) {
			Log.w("SSResto", "Invalid WiFi RSSI, lets skip.");
			return;
		}
		
		// The raw RSSI is classified by WifiSignalNotificationMessage.fromSignalStrength before listeners see
		// it.
		notifyGotWifiSignalNotificationMessage(WifiListener.WifiSignalNotificationMessage.fromSignalStrength(rssi));
	}
	
	/**
	 * Low-signal logging happens before the listener check, so it is recorded even when no
	 * listener is registered.
	 */
	private void notifyGotWifiSignalNotificationMessage(WifiListener.WifiSignalNotificationMessage msg) {
		if (WifiListener.WifiSignalNotificationMessage.CRITICAL_SIGNAL == msg || WifiListener.WifiSignalNotificationMessage.UNUSABLE_SIGNAL == msg) {
			logHandlerHelper.log(new LogType[]{LogType.LOW_WIFI_SIGNAL});
		}
		if (listeners == null) return;
		for (WifiListener listener : listeners) {
			listener.onSignalChanged(msg);
		}
	}
		
	private void notifyWifiEnabled() {
		logHandlerHelper.log(new LogType[]{LogType.WIFI_ENABLED});
		if (listeners == null) return;
		for (WifiListener listener : listeners) {
			listener.onWifiEnabled();
		}
	}
	
	private void notifyWifiDisabled() {
		logHandlerHelper.log(new LogType[]{LogType.WIFI_DISABLED});
		if (listeners == null) return;
		for (WifiListener listener : listeners) {
			listener.onWifiDisabled();
		}
	}
	
	/**
	 * Unlike the other notify methods this one does not log; onWifiChange logs the connection with
	 * its SSID after calling it.
	 */
	private void notifyWifiConnected() {
		if (listeners == null) return;
		for (WifiListener listener : listeners) {
			listener.onWifiConnected();
		}
	}
	
	private void notifyWifiDisconnected() {
		logHandlerHelper.log(new LogType[]{LogType.WIFI_DISCONNECTED});
		if (listeners == null) return;
		for (WifiListener listener : listeners) {
			listener.onWifiDisconnected();
		}
	}
	
	public void addWifiListener(WifiListener listener) {
		if (listeners == null) {
			listeners = new ArrayList<WifiListener>();
		}
		listeners.add(listener);
	}
	
	/**
	 * Needs a non-null context and at least one action, or it logs and throws
	 * IllegalArgumentException. Only the three actions handled in WifiReceiver_.onReceive lead to
	 * callbacks; any other action is just logged.
	 */
	public static WifiReceiver registerReceiver(Context context, String... actions) {
		if (context == null) {
			Log.w("SSResto", "Cant register receiver because, context are invalid/null.");
			throw new IllegalArgumentException("Cant register receiver because, context are invalid/null.");
		}
		
		if (actions == null || actions.length == 0) {
			Log.w("SSResto", "Cant register receiver because, actions/filter are invalid/empty.");
			throw new IllegalArgumentException("Cant register receiver because, actions/filter are invalid/empty.");
		}
		
		//Registra o filter do WiFi
		IntentFilter filter = new IntentFilter();
        for (String action : actions) {
        	Log.d("SSResto", "Register WiFiReceiver with action: " + action);
        	filter.addAction(action);
		}
		
		// The subclass is instantiated because its onReceive fills the injected fields and
		// dispatches to the annotated handlers.
		WifiReceiver_ wifiReceiver = new WifiReceiver_();
		context.registerReceiver(wifiReceiver, filter);
		
		return wifiReceiver;
	}
	
}
