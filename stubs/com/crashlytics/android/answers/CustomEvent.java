// Stand-in for Crashlytics Answers' CustomEvent (not served on Maven Central).
package com.crashlytics.android.answers;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A named event with its attributes, in the order they were put.
 */
public class CustomEvent {
    private final String mEventName;
    private final Map<String, Object> mAttributes = new LinkedHashMap<>();

    public CustomEvent(String eventName) {
        mEventName = eventName;
    }

    public CustomEvent putCustomAttribute(String key, String value) {
        mAttributes.put(key, value);
        return this;
    }

    public CustomEvent putCustomAttribute(String key, Number value) {
        mAttributes.put(key, value);
        return this;
    }

    @Override
    public String toString() {
        return mEventName + " " + mAttributes;
    }
}
