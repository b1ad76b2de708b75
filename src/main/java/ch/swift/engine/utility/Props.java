/*
 * Key/value properties of one analytics event (see AnalyticsWrapper).
 */
package ch.swift.engine.utility;

import android.os.Bundle;

import java.util.LinkedHashMap;
import java.util.Map;

public class Props {

    private final Map<String, String> mValues = new LinkedHashMap<>();

    public Props() {
    }

    /**
     * Pairs of key and value, e.g. new Props("Code", code, "Name", name); an odd last key is
     * dropped.
     */
    public Props(String... keyValuePairs) {
        if (keyValuePairs == null) return;
        for (int i = 0; i + 1 < keyValuePairs.length; i += 2) {
            put(keyValuePairs[i], keyValuePairs[i + 1]);
        }
    }

    public Props put(String key, String value) {
        mValues.put(key, value);
        return this;
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> entry : mValues.entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue());
        }
        return bundle;
    }

    @Override
    public String toString() {
        return mValues.toString();
    }
}
