package net.norterel.restotablet.log;

/**
 * Sink that takes one or more log entries of type LogData per call.
 */
public interface LogHandler<LogData> {

    void log(LogData... log);

}
