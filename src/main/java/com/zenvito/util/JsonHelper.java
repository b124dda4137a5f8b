/*
 * Reads one string value from JSON object text, returning "" for malformed JSON, a missing key or
 * any other failure.
 */
package com.zenvito.util;

import org.json.JSONObject;

public class JsonHelper {
    //根据键搜索值
    public String getJsonValue(String json, String key) {
        try {
            JSONObject obj = new JSONObject(json);
            return obj.getString(key);
        } catch (Exception e) {
            return "";
        }
    }
}
