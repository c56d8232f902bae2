/*
 * Routes Wi-Fi broadcasts by action name to the base class hooks, unpacking each payload from the
 * intent extras.
 */
package app.wifi;

import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;

import app.logging.AppLogger;

public final class WifiReceiver extends WifiBaseReceiver {
   /**
    * Runs on every broadcast so that logger and wifiManager are set before any hook logs.
    */
   private void initWifiServices(Context context) {
      this.wifiManager = (WifiManager)context.getApplicationContext().getSystemService("wifi");
      this.logger = AppLogger.getInstance(context);
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      this.initWifiServices(context);
      super.onReceive(context, intent);
      String action = intent.getAction();
      // The three action strings and extra keys are the framework values for network state, Wi-Fi
      // state and RSSI changes.
      if("android.net.wifi.STATE_CHANGE".equals(action)) {
         Bundle extras;
         if(intent.getExtras() != null) {
            extras = intent.getExtras();
         } else {
            extras = new Bundle();
         }

         this.onNetworkStateChanged((NetworkInfo)extras.getParcelable("networkInfo"));
      } else {
         if("android.net.wifi.WIFI_STATE_CHANGED".equals(action)) {
            Bundle extras;
            if(intent.getExtras() != null) {
               extras = intent.getExtras();
            } else {
               extras = new Bundle();
            }

            // With no extras, the empty bundle yields null, which onWifiStateChanged logs and
            // skips.
            this.onWifiStateChanged((Integer)extras.getSerializable("wifi_state"));
            return;
         }

         if("android.net.wifi.RSSI_CHANGED".equals(action)) {
            Bundle extras;
            if(intent.getExtras() != null) {
               extras = intent.getExtras();
            } else {
               extras = new Bundle();
            }

            // A missing extra likewise reaches onRssiChanged as null and is skipped.
            this.onRssiChanged((Integer)extras.getSerializable("newRssi"));
         }
      }

   }
}
