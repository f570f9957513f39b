package org.xwalk.core;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Crosswalk's (forked, not served) XWalkPreferences: the engine-wide switches,
 * kept by name (e.g. "ignore-gpu-blacklist") for the engine to read.
 */
public class XWalkPreferences {
    private static final Map<String, Boolean> sValues = new HashMap<String, Boolean>();

    public static synchronized void setValue(String key, boolean enabled) {
        sValues.put(key, enabled);
    }

    public static synchronized boolean getValue(String key) {
        Boolean value = sValues.get(key);
        return value != null && value;
    }
}
