/*
 * A base broadcast receiver that turns Wi-Fi intent payloads into listener callbacks and log
 * entries. Subclasses call the protected onNetworkStateChanged, onWifiStateChanged and
 * onRssiChanged hooks. Each hook maps its input to one of the private notify methods, which log
 * selected events through logger and then call every registered listener in insertion order. The
 * logger must be set before any hook runs, and registerReceiver builds the filter from the given
 * actions and registers a WifiReceiver.
 */
package app.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.logging.BaseLogger;
import net.norterel.restotablet.log.LogType;
import net.norterel.restotablet.receiver.listener.WifiListener;

public class WifiBaseReceiver extends BroadcastReceiver {
   /**
    * Created on the first addListener call; until then the notify methods skip listener calls but
    * still log.
    */
   private List<WifiListener> listeners;
   protected BaseLogger logger;
   protected WifiManager wifiManager;

   private void notifySignalLevel(WifiListener.WifiSignalNotificationMessage message) {
      // Only the two weakest levels are logged, but listeners hear every level.
      if(WifiListener.WifiSignalNotificationMessage.CRITICAL_SIGNAL == message || WifiListener.WifiSignalNotificationMessage.UNUSABLE_SIGNAL == message) {
         this.logger.log(LogType.LOW_WIFI_SIGNAL);
      }

      if(this.listeners != null) {
         Iterator<WifiListener> iterator = this.listeners.iterator();

         while(iterator.hasNext()) {
            iterator.next().onSignalChanged(message);
         }

      }
   }

   /**
    * Does not log; onNetworkStateChanged logs the connection after calling it.
    */
   private void notifyConnected() {
      if(this.listeners != null) {
         Iterator<WifiListener> iterator = this.listeners.iterator();

         while(iterator.hasNext()) {
            iterator.next().onWifiConnected();
         }

      }
   }

   private void notifyDisabled() {
      this.logger.log(LogType.WIFI_DISABLED);
      if(this.listeners != null) {
         Iterator<WifiListener> iterator = this.listeners.iterator();

         while(iterator.hasNext()) {
            iterator.next().onWifiDisabled();
         }

      }
   }

   private void notifyDisconnected() {
      this.logger.log(LogType.WIFI_DISCONNECTED);
      if(this.listeners != null) {
         Iterator<WifiListener> iterator = this.listeners.iterator();

         while(iterator.hasNext()) {
            iterator.next().onWifiDisconnected();
         }

      }
   }

   private void notifyEnabled() {
      this.logger.log(LogType.WIFI_ENABLED);
      if(this.listeners != null) {
         Iterator<WifiListener> iterator = this.listeners.iterator();

         while(iterator.hasNext()) {
            iterator.next().onWifiEnabled();
         }

      }
   }

   /**
    * A null context, or a null or empty actions array, throws IllegalArgumentException. The result
    * of Context.registerReceiver, a sticky intent or null, does not change what is returned: the
    * new receiver, which has no listeners yet.
    */
   public static WifiBaseReceiver registerReceiver(Context context, String... actions) {
      if(context == null) {
         Log.w("SSResto", "Cant register receiver because, context are invalid/null.");
         throw new IllegalArgumentException("Cant register receiver because, context are invalid/null.");
      } else if(actions == null || actions.length == 0) {
         Log.w("SSResto", "Cant register receiver because, actions/filter are invalid/empty.");
         throw new IllegalArgumentException("Cant register receiver because, actions/filter are invalid/empty.");
      } else {
         IntentFilter filter = new IntentFilter();
         int count = actions.length;

         for(int index = 0; index < count; ++index) {
            String action = actions[index];
            Log.d("SSResto", "Register WiFiReceiver with action: " + action);
            filter.addAction(action);
         }

         WifiReceiver receiver = new WifiReceiver();
         boolean registered;
         if(context.registerReceiver(receiver, filter) != null) {
            registered = true;
         } else {
            registered = false;
         }

         if(registered) {
            return receiver;
         } else {
            return receiver;
         }
      }
   }

   /**
    * The same listener added twice is called twice per event.
    */
   public void addListener(WifiListener listener) {
      if(this.listeners == null) {
         this.listeners = new ArrayList<>();
      }

      this.listeners.add(listener);
   }

   /**
    * A null value, such as a missing extra, is logged and ignored.
    */
   protected void onRssiChanged(Integer rssi) {
      if(rssi == null) {
         Log.w("SSResto", "Invalid WiFi RSSI, lets skip.");
      } else {
         this.notifySignalLevel(WifiListener.WifiSignalNotificationMessage.fromSignalStrength(rssi));
      }

   }

   protected void onWifiStateChanged(Integer state) {
      if(state == null) {
         Log.w("SSResto", "Invalid WiFi State, lets skip.");
      } else {
         int value = state;
         // Only DISABLED and ENABLED notify; other states such as enabling or disabling are
         // ignored.
         if(value == WifiManager.WIFI_STATE_DISABLED) {
            this.notifyDisabled();
         } else if(value == WifiManager.WIFI_STATE_ENABLED) {
            this.notifyEnabled();
         }
      }

   }

   /**
    * Only logs the action; WifiReceiver overrides this to dispatch to the hooks.
    */
   @Override
   public void onReceive(Context context, Intent intent) {
      Log.d("SSResto", "Receiving this action: " + intent.getAction());
   }

   protected void onNetworkStateChanged(NetworkInfo info) {
      // A network counts as connected only when its extra info is non-blank and lacks the
      // unknown-SSID marker. A connected network that fails this check matches neither branch and
      // notifies nothing.
      if(info.isConnected() && info.getExtraInfo() != null && !info.getExtraInfo().trim().isEmpty() && !info.getExtraInfo().contains("<unknown ssid>")) {
         this.notifyConnected();
         LogType type = LogType.WIFI_CONNECTED;
         // The referent is set on the shared WIFI_CONNECTED value just before logging, so the
         // entry carries this network's extra info.
         type.setReferent(info.getExtraInfo());
         this.logger.log(type);
      } else if(NetworkInfo.State.DISCONNECTED == info.getState()) {
         this.notifyDisconnected();
      }

   }
}
