/*
 * Runs WifiReceiver for real. On each broadcast it fills wifiManager and logHandlerHelper from the
 * received context and runs the base logging. It then compares the action with three constants and
 * passes the matching extra to its handler.
 */
package net.norterel.restotablet.receiver;

import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;

import net.norterel.restotablet.log.LogHandlerHelper_;

public final class WifiReceiver_
    extends WifiReceiver
{


    /**
     * Runs on every broadcast, so the fields are assigned again each time rather than cached.
     * WifiManager is taken from the application context.
     */
    private void init_(Context context_) {
        wifiManager = ((WifiManager) context_.getApplicationContext().getSystemService(Context.WIFI_SERVICE));
        logHandlerHelper = LogHandlerHelper_.getInstance_(context_);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        init_(context);
        super.onReceive(context, intent);
        String action = intent.getAction();
        // A missing extras bundle is replaced by an empty one, so the lookup yields null instead
        // of throwing. The state and RSSI handlers then skip the null.
        Bundle extras_ = intent.getExtras();
        if (ACTIONS_ON_WIFI_CHANGE.equals(action)) {
            onWifiChange(((NetworkInfo) ((extras_ != null) ? extras_ : new Bundle()).getParcelable(NETWORK_INFO_EXTRA)));
        } else {
            Bundle extras_1 = intent.getExtras();
            if (ACTIONS_ON_WIFI_STATE_CHANGE.equals(action)) {
                onWifiStateChange(((Integer) ((extras_1 != null) ? extras_1 : new Bundle()).getSerializable(WIFI_STATE_EXTRA)));
            } else {
                Bundle extras_2 = intent.getExtras();
                if (ACTIONS_ON_RSSI_CHANGE.equals(action)) {
                    onRSSIChange(((Integer) ((extras_2 != null) ? extras_2 : new Bundle()).getSerializable(NEW_RSSI_EXTRA)));
                }
            }
        }
    }

    /**
     * These strings equal WifiManager's NETWORK_STATE_CHANGED_ACTION, WIFI_STATE_CHANGED_ACTION
     * and RSSI_CHANGED_ACTION. The extras below equal its EXTRA_NETWORK_INFO, EXTRA_NEW_RSSI and
     * EXTRA_WIFI_STATE keys.
     */
    public final static String ACTIONS_ON_WIFI_CHANGE = "android.net.wifi.STATE_CHANGE";
    public final static String ACTIONS_ON_WIFI_STATE_CHANGE = "android.net.wifi.WIFI_STATE_CHANGED";
    public final static String ACTIONS_ON_RSSI_CHANGE = "android.net.wifi.RSSI_CHANGED";
    public final static String NETWORK_INFO_EXTRA = "networkInfo";
    public final static String NEW_RSSI_EXTRA = "newRssi";
    public final static String WIFI_STATE_EXTRA = "wifi_state";

}
