// Stand-in for Fabric Answers (com.crashlytics.sdk.android:answers), which no registry serves: only the members the app calls.
package com.crashlytics.android.answers;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A named event with string attributes.
 */
public class CustomEvent {

    private final String eventName;

    private final Map<String, String> attributes = new LinkedHashMap<>();

    public CustomEvent(String eventName) {
        this.eventName = eventName;
    }

    public CustomEvent putCustomAttribute(String key, String value) {
        attributes.put(key, value);
        return this;
    }

    public String getEventName() {
        return eventName;
    }

    public Map<String, String> getCustomAttributes() {
        return new LinkedHashMap<>(attributes);
    }

    @Override
    public String toString() {
        return eventName + " " + attributes;
    }
}
