/*
 * Singleton subclass of LogglyLogHandler: the first getInstance_ call builds it with the
 * application context, and init_ supplies the DeviceHelper and NetworkHelper singletons and the
 * context. Later calls return the same instance.
 */
package net.norterel.restotablet.log.loggly;

import android.content.Context;

import net.norterel.restotablet.utils.DeviceHelper_;
import net.norterel.restotablet.utils.NetworkHelper_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LogglyLogHandler_ extends LogglyLogHandler {
  private Context context_;

  private LogglyLogHandler_(Context context) {
    context_ = context;
  }

  public static LogglyLogHandler_ getInstance_(Context context) {
    if (instance_ == null) {
      OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
      instance_ = new LogglyLogHandler_(context.getApplicationContext());
      instance_.init_();
      OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }
    return instance_;
  }

  private static LogglyLogHandler_ instance_;

  private void init_() {
    deviceHelper = DeviceHelper_.getInstance_(context_);
    networkHelper = NetworkHelper_.getInstance_(context_);
    context = context_;
    // Called only after context is set, because reading the version name uses it.
    setVersionName();
  }

}
