// Stand-in for Fabric Answers (com.crashlytics.android.answers.AnswersEvent): an event's attributes.
package com.crashlytics.android.answers;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class AnswersEvent<T extends AnswersEvent<T>> {
    final Map<String, Object> attributes = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    T put(String key, Object value) {
        attributes.put(key, value);
        return (T) this;
    }

    /**
     * No attribute count or length limits apply here, unlike Answers.
     */
    public T putCustomAttribute(String key, String value) {
        return put(key, value);
    }

    public Map<String, Object> getAttributes() {
        return attributes;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + attributes;
    }
}
