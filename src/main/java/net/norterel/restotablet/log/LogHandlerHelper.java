/*
 * Singleton that forwards every batch of LogType entries to both the Loggly and the Crashlytics
 * handler, which the dependency injector supplies.
 */
package net.norterel.restotablet.log;

import net.norterel.restotablet.log.crashlytics.CrashlyticsLogHandler;
import net.norterel.restotablet.log.loggly.LogglyLogHandler;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

@EBean(scope = EBean.Scope.Singleton)
public class LogHandlerHelper implements LogHandler<LogType> {

    @Bean protected LogglyLogHandler logglyLogHandler;

    @Bean protected CrashlyticsLogHandler crashlyticsLogHandler;

    @Override
    public void log(LogType... log) {

        // Loggly runs first; an exception from it would keep the entries from reaching
        // Crashlytics.
        logglyLogHandler.log(log);

        crashlyticsLogHandler.log(log);

    }
}
