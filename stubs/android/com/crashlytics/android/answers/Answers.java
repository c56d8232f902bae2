// Stand-in for Fabric Answers (com.crashlytics.sdk.android:answers), which no registry serves: only the members the app calls.
package com.crashlytics.android.answers;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Records custom events in memory and in the Android log.
 */
public class Answers {

    private static final Answers INSTANCE = new Answers();

    private final List<CustomEvent> events = Collections.synchronizedList(new ArrayList<CustomEvent>());

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logCustom(CustomEvent event) {
        if (event == null) {
            return;
        }
        events.add(event);
        Log.i("Answers", event.toString());
    }

    /** The events logged so far in this process, oldest first. */
    public List<CustomEvent> getLoggedEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }
}
