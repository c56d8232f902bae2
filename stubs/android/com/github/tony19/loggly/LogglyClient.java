// Stand-in for the Loggly client library (com.github.tony19:loggly-client), which no registry serves: only the members the app calls.
package com.github.tony19.loggly;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Keeps each message (with the tags current when it was logged) in memory and in the Android log,
 * off the caller's thread, then reports the send through the callback, as the real client does
 * asynchronously. A blank token cannot send: the callback gets a failure.
 */
public class LogglyClient implements ILogglyClient {

    private static final String TAG = "Loggly";

    private static final List<String> SENT = Collections.synchronizedList(new ArrayList<String>());

    private final String token;

    private volatile String tags = "";

    public LogglyClient(String token) {
        this.token = token;
    }

    @Override
    public void setTags(String... tags) {
        String joined = tags == null ? "" : Arrays.toString(tags);
        this.tags = joined.isEmpty() ? "" : joined.substring(1, joined.length() - 1);
    }

    @Override
    public void log(final String message, final Callback callback) {
        final String entryTags = tags;
        Thread sender = new Thread(new Runnable() {
            @Override
            public void run() {
                if (token == null || token.trim().isEmpty()) {
                    if (callback != null) callback.failure("No Loggly token.");
                    return;
                }
                String entry = "[" + entryTags + "] " + message;
                SENT.add(entry);
                Log.i(TAG, entry);
                if (callback != null) callback.success();
            }
        }, "loggly-send");
        sender.setDaemon(true);
        sender.start();
    }

    /** The entries logged so far in this process, oldest first. */
    public static List<String> getSentEntries() {
        synchronized (SENT) {
            return new ArrayList<>(SENT);
        }
    }
}
