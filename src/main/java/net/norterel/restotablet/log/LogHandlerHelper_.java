/*
 * Singleton subclass of LogHandlerHelper that creates the single instance on first request and
 * fills its two handler fields from those handlers' own singletons. The current view-change
 * notifier is swapped for null during construction and put back afterwards.
 */
package net.norterel.restotablet.log;

import android.content.Context;

import net.norterel.restotablet.log.crashlytics.CrashlyticsLogHandler_;
import net.norterel.restotablet.log.loggly.LogglyLogHandler_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LogHandlerHelper_ extends LogHandlerHelper {
  private Context context_;

  private LogHandlerHelper_(Context context) {
    context_ = context;
  }

  public static LogHandlerHelper_ getInstance_(Context context) {
    if (instance_ == null) {
      OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
      // The application context is kept instead of the caller's, so the singleton does not hold on
      // to the caller's context, and later calls get this same instance whatever context they
      // pass.
      instance_ = new LogHandlerHelper_(context.getApplicationContext());
      instance_.init_();
      OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }
    return instance_;
  }

  private static LogHandlerHelper_ instance_;

  private void init_() {
    logglyLogHandler = LogglyLogHandler_.getInstance_(context_);
    crashlyticsLogHandler = CrashlyticsLogHandler_.getInstance_(context_);
  }

}
