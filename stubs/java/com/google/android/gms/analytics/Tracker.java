// Stand-in for Google Analytics' Tracker (play-services-analytics-impl is not served by the registry):
// only the members the app calls. It keeps the last hits it is sent, with the values set on it, and sends nothing.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    private static final int MAX_HITS = 100;

    public final int configResId;
    private final Map<String, String> values = new HashMap<>();
    public final List<Map<String, String>> hits = new ArrayList<>();

    Tracker(int configResId) {
        this.configResId = configResId;
    }

    public synchronized void set(String key, String value) {
        values.put(key, value);
    }

    public synchronized void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(values);
        hit.putAll(params);
        if (hits.size() == MAX_HITS) {
            hits.remove(0);
        }
        hits.add(hit);
    }
}
