/*
 * Singleton subclass of CrashlyticsLogHandler: the first getInstance_ call builds the instance
 * with the application context, then init_ supplies the DateHelper singleton and the context the
 * logging code reads. Later calls return that same instance, whatever context they pass.
 */
package net.norterel.restotablet.log.crashlytics;

import android.content.Context;

import net.norterel.restotablet.utils.DateHelper_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CrashlyticsLogHandler_ extends CrashlyticsLogHandler {
  private Context context_;

  private CrashlyticsLogHandler_(Context context) {
    context_ = context;
  }

  public static CrashlyticsLogHandler_ getInstance_(Context context) {
    if (instance_ == null) {
      OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
      instance_ = new CrashlyticsLogHandler_(context.getApplicationContext());
      instance_.init_();
      OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }
    return instance_;
  }

  private static CrashlyticsLogHandler_ instance_;

  private void init_() {
    dateHelper = DateHelper_.getInstance_(context_);
    context = context_;
  }

}
