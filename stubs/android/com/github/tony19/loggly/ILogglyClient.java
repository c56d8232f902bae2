// Stand-in for the Loggly client library (com.github.tony19:loggly-client), which no registry serves: only the members the app calls.
package com.github.tony19.loggly;

/**
 * A client that sends log messages, tagged, and reports the outcome of each send.
 */
public interface ILogglyClient {

    void setTags(String... tags);

    void log(String message, Callback callback);

    interface Callback {
        void success();

        void failure(String error);
    }
}
