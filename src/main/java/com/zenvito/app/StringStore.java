/*
 * Small string map whose get returns "" for a missing key, though a key stored with a null value
 * still returns null.
 */
package com.zenvito.app;

import java.util.HashMap;

public class StringStore {
    private HashMap<String, String> values = new HashMap<>();

    public String get(String key) {
        return getOrEmpty(values, key);
    }
    public String getOrEmpty(HashMap<String, String> params, String key) {
        if (params.containsKey(key)) {
            return params.get(key);
        }
        return "";
    }
    public void put(String key, String value) {
        values.put(key, value);
    }
}
