/*
 * Reads details of the running app package: version name and code from PackageManager, manifest
 * meta-data, resource strings, and an integer from an encrypted StringStore entry. Lookups fall
 * back to "" or 0 when the package query throws, so callers get a default instead of an exception.
 */
package com.zenvito.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.zenvito.app.ConfigDecryptor;
import com.zenvito.app.StringStore;

public class PackageInfoHelper {
    public static String getResourceString(Context ctx, int resId) {
        return ctx.getString(resId);
    }

    //获取应用版本
    public static String getVersionName(Context ctx) {
        try {
            String pkName = ctx.getPackageName();
            PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(pkName, PackageManager.GET_CONFIGURATIONS);
            String verName = packageInfo.versionName;
            // A null versionName from the package info is mapped to "".
            return TextUtils.isEmpty(verName) ? "" : verName;
        } catch (Exception e) {
            return "";
        }
    }

    public int getVersionCode(Context ctx) {
        try {
            String pkName = ctx.getPackageName();
            PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(pkName, PackageManager.GET_CONFIGURATIONS);
            return packageInfo.versionCode;
        } catch (Exception e) {
            // 0 is below any positive version code, so comparisons against a stored or remote code
            // treat the app as older.
            return 0;
        }
    }

    public int getConfigInt(StringStore store, String key) {
        // Decrypts the stored value and parses it, so non-numeric plaintext gives 0 via
        // parseIntSafe.
        return TextUtil.parseIntSafe(ConfigDecryptor.getInstance().decrypt(store.get(key)));
    }

    // 读取<meta-data>中的信息
    public String getMetaData(String key, Context ctx) {
        try {
            String name = ctx.getPackageName();
            ApplicationInfo info = ctx.getPackageManager().getApplicationInfo(name, PackageManager.GET_META_DATA);
            // Returns "" when the package lookup fails or the manifest has no meta-data; a value
            // of another type reads as null.
            return info.metaData.getString(key);
        } catch (Exception e) {
            return "";
        }
    }
}
