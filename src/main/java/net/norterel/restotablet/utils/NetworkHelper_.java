/*
 * Creates the one shared NetworkHelper instance on first request and sets its WifiManager field
 * from the application context.
 */
package net.norterel.restotablet.utils;

import android.content.Context;
import android.net.wifi.WifiManager;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NetworkHelper_ extends NetworkHelper {

  private Context context;
  private static NetworkHelper_ instance;

  private NetworkHelper_(Context context) {
    this.context = context;
  }

  /**
   * Later calls return the first instance whatever context they pass. The notifier is swapped out
   * during construction and restored afterwards.
   */
  public static NetworkHelper_ getInstance_(Context context) {
    if (instance == null) {
      OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
      instance = new NetworkHelper_(context.getApplicationContext());
      instance.init_();
      OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }
    return instance;
  }

  /**
   * Must run before any NetworkHelper method, because each one reads wifiManager.
   */
  private void init_() {
    wifiManager = ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE));
  }

}
