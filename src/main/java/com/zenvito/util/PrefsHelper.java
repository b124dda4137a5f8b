/*
 * Reads and writes values in the app's private SharedPreferences file named after the package.
 * Private get/put helpers open the file per call; writes use apply, which updates memory at once
 * and disk in the background, and swallow any exception. The public save methods return the value
 * they were given, and the load methods return the caller's default for a missing key.
 */
package com.zenvito.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zenvito.app.ConfigDecryptor;

/**
 * 首选项访问
 */
public class PrefsHelper {
    private String getString(Context ctx, String key, String def) {
        // Every method uses this one file, so keys share a namespace across types; reading a key
        // stored with another type throws ClassCastException.
        return ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE).getString(key, def);
    }

    private int getInt(Context ctx, String key, int def) {
        return ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE).getInt(key, def);
    }

    private void putString(Context ctx, String key, String value) {
        try {
            SharedPreferences sp = ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor ed = sp.edit();
            ed.putString(key, value);
            ed.apply();
        } catch (Exception e) {
        }
    }

    private boolean getBoolean(Context ctx, String key, boolean def) {
        return ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE).getBoolean(key, def);
    }

    private void putInt(Context context, String key, int value) {
        try {
            SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor ed = sp.edit();
            ed.putInt(key, value);
            ed.apply();
        } catch (Exception e) {
        }
    }

    private void putBoolean(Context ctx, String key, boolean value) {
        try {
            SharedPreferences sp = ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor ed = sp.edit();
            ed.putBoolean(key, value);
            ed.apply();
        } catch (Exception e) {
        }
    }

    /**
     * 存储整型数值
     */
    public int saveInt(Context ctx, String key, int value) {
        putInt(ctx, key, value);
        // Returns the input even if the write failed, since putInt swallows errors.
        return value;
    }

    /**
     * 获取首选项中的配置值，如解码后为空，返回""
     */
    public String getValidString(Context ctx, String key) {
        String source = getString(ctx, key, "");
        String decodeValue = ConfigDecryptor.getInstance().decrypt(source);
        // Returns the raw stored value, not its decryption, when it decrypts non-empty; otherwise
        // "".
        return TextUtils.isEmpty(decodeValue) ? "" : source;
    }

    /**
     * 存储字符串
     */
    public String saveString(Context ctx, String key, String value) {
        putString(ctx, key, value);
        return value;
    }

    /**
     * 存储布尔值
     */
    public boolean saveBoolean(Context ctx, String key, boolean value) {
        putBoolean(ctx, key, value);
        return value;
    }

    /**
     * 从首选项中获取值
     */
    public int loadInt(Context ctx, String key, int def) {
        // The default is returned only when the key is absent.
        return getInt(ctx, key, def);
    }

    /**
     * 从首选项中取值
     */
    public boolean loadBoolean(Context ctx, String key, boolean def) {
        return getBoolean(ctx, key, def);
    }
}
