/*
 * Loads a fixed list of remote settings into the in-memory AppConfig.store. It prefers values
 * cached in preferences and fetches again from the network when the cache is incomplete or its
 * time parameter differs from the server's. initFromActivity is the entry point run in the
 * background by the splash screen. checkLocalConfig only copies cached values into the store. The
 * static fallbackUsed flag is shared with the splash screen's timeout, and the loading paths check
 * it after their network calls.
 */
package com.melvito.PandaChatRobot;

import android.content.Context;
import android.text.TextUtils;

import com.zenvito.app.BaseActivity;
import com.zenvito.net.NetworkUtil;
import com.zenvito.update.AppConfig;
import com.zenvito.update.ConfigLoader;
import com.zenvito.util.PackageInfoHelper;
import com.zenvito.util.PrefsHelper;
import com.zenvito.util.TextUtil;

import java.util.HashMap;

public class RobotConfigLoader {

    /**
     * Set by the splash timeout and cleared when a splash starts. While true, fetch results are
     * discarded and the loading methods return false.
     */
    public static boolean fallbackUsed = false;

    /**
     * Copies values into the store pair by pair and writes nothing to preferences; values needs at
     * least keys.length entries.
     */
    private void saveSettings(String[] keys, String[] values, Context context) {
        for (int i = 0; i < keys.length; i++) {
            AppConfig.store.put(keys[i], values[i]);
        }
    }

    /**
     * All-or-nothing: preferences and the store are written only when every key yields a non-empty
     * value. When offline, the lookups run against an empty map.
     */
    private boolean fetchAndStore(Context context, String[] keys) {
        HashMap<String, String> configMap = new HashMap<>();
        if (NetworkUtil.isNetworkAvailable(context)) {
            configMap = ConfigLoader.fetchConfig(keys);
        }
        // Checked after the fetch because the fetch can outlast the splash timeout, which sets the
        // flag in the meantime.
        if (fallbackUsed) return false;

        String[] values = new String[keys.length];
        for (int i = 0; i < keys.length; i++) {
            // The value saved is the output of decodeOrEmpty, not the raw fetched text.
            values[i] = new TextUtil().decodeOrEmpty(configMap.get(keys[i]));
        }
        if (new TextUtil().anyEmpty(values)) {
            return false;
        }

        for (int i = 0; i < keys.length; i++) {
            new PrefsHelper().saveString(context, keys[i], values[i]);
            AppConfig.store.put(keys[i], values[i]);
        }
        return true;
    }

    /**
     * Order matters: index 0 must stay the time parameter, because initFromActivity compares it
     * with values[0].
     */
    private String[] getConfigKeys() {
        return new String[]{
                AppConfig.timeParamKey,
                AppConfig.minVerKey, AppConfig.makeShowKey,
                AppConfig.updateVerKey, AppConfig.updateInfoKey,
                AppConfig.stopInfoKey, "tulingUrlParm"
        };
    }

    private String[] readConfigValues(Context context) {
        String[] keys = getConfigKeys();
        String[] values = new String[keys.length];
        for (int i = 0; i < keys.length; i++) {
            values[i] = new PrefsHelper().getValidString(context, keys[i]);
        }
        return values;
    }

    /**
     * Used by the splash timeout; if any cached value is empty, it returns false and leaves the
     * store untouched.
     */
    public boolean checkLocalConfig(Context context) {
        String[] keys = getConfigKeys();
        String[] values = readConfigValues(context);
        if (new TextUtil().anyEmpty(values)) {
            return false;
        }
        saveSettings(keys, values, context);
        return true;
    }

    public boolean initFromActivity(BaseActivity activity) {
        AppConfig.appId = new PackageInfoHelper().getMetaData("SOYE_APPID", activity);
        AppConfig.appSecret = new PackageInfoHelper().getMetaData("UMENG_CHANNEL", activity);
        String[] keys = getConfigKeys();
        String[] values = readConfigValues(activity);
        // An incomplete cache forces a full fetch of every key.
        if (new TextUtil().anyEmpty(values)) {
            return fetchAndStore(activity, keys);
        }
        String serverTime = "";
        String makeShow;
        if (NetworkUtil.isNetworkAvailable(activity)) {
            // Only the time and makeShow values are fetched here, just to decide whether the cache
            // is stale.
            HashMap<String, String> config = ConfigLoader.fetchConfig(AppConfig.timeParamKey,
                    AppConfig.makeShowKey);
            if (config != null && !config.isEmpty()) {
                serverTime = config.get(AppConfig.timeParamKey);
                makeShow = config.get(AppConfig.makeShowKey);
                // makeShow is written to preferences at once, before any fallbackUsed check.
                new PrefsHelper().saveString(activity, AppConfig.makeShowKey, makeShow);
                // One retry when the server sent no time value.
                if (TextUtils.isEmpty(serverTime) && !fallbackUsed) {
                    config = ConfigLoader.fetchConfig(AppConfig.timeParamKey, AppConfig.makeShowKey);
                    if (config != null && !config.isEmpty()) {
                        serverTime = config.get(AppConfig.timeParamKey);
                        makeShow = config.get(AppConfig.makeShowKey);
                    }
                }
            }
        }
        if (fallbackUsed) return false;
        // The server time is unknown, so the cached values are used, but the result is reported as
        // a failure.
        if (TextUtils.isEmpty(serverTime)) {
            saveSettings(keys, values, activity);
            return false;
        }
        // Example: cached time "A" and server "A" puts the cache into the store and returns true;
        // server "B" falls through to a full refetch.
        if (serverTime.equals(values[0])) {
            saveSettings(keys, values, activity);
            return true;
        }
        return fetchAndStore(activity, keys);
    }
}
