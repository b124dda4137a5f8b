/*
 * Fetches named config entries from a remote service in one request. fetchConfig decrypts a form
 * template, fills it with the app id, the app secret and the requested keys joined by underscores,
 * and hands it to fetchRemoteMap. That method decrypts the endpoint, posts the form and turns the
 * JSON array reply into a key/value map. Any network, parse or decryption failure is swallowed, so
 * callers always get a map, possibly empty.
 */
package com.zenvito.update;

import android.text.TextUtils;

import com.zenvito.app.ConfigDecryptor;
import com.zenvito.net.HttpClient;
import com.zenvito.net.TextResult;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

//配置项加载器
public class ConfigLoader {

    //提取远程的名称_值集合
    private static HashMap<String, String> fetchRemoteMap(String form) {
        HashMap<String, String> map = new HashMap<String, String>();

        try {
            String apiUrl = ConfigDecryptor.getInstance().decrypt("tfXcKFLkDVqTVDrU39myJaFxkjZAgNtEibq/3AY+e3RxSzsNCAMQj/jd8gl1W6ok");
            HttpClient httpClient = new HttpClient();
            TextResult textResult = httpClient.postFormText(apiUrl, form);
            // A failed request or empty body skips parsing and returns the empty map.
            if (textResult.success && !TextUtils.isEmpty(textResult.body)) {
                JSONArray array = new JSONArray(textResult.body);

                for (int i = 0, len = array.length(); i < len; i++) {
                    JSONObject item = (JSONObject) array.get(i);
                    // Each element must be an object with "Key" and "Value" strings. If one
                    // throws, the catch returns the entries already added before it.
                    map.put(item.getString("Key"), item.getString("Value"));
                }
            }

        } catch (Exception ex) {
        }
        return map;
    }

    //获取指定关键字对应的值
    public static HashMap<String, String> fetchConfig(String... keys) {
        String format = ConfigDecryptor.getInstance().decrypt("BUMY1fqdTQzZ547iWjzpLL3MavVmOGLOHuo/tj8XjaI=");
        // For keys updateVer and updateInfo the joined part is "updateVer_updateInfo"; empty keys
        // are dropped by StringJoiner.
        return fetchRemoteMap(String.format(format, AppConfig.appId, AppConfig.appSecret, StringJoiner.join("_", keys)));
    }
}
