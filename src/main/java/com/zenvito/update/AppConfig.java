/*
 * Holds process-wide static settings for the update check. These are the app credentials sent with
 * each remote config request, the key names used to look up remote entries, a shared store caching
 * fetched values as received (readers decrypt them), and a flag that keeps update checks from
 * overlapping.
 */
package com.zenvito.update;

import com.zenvito.app.StringStore;

public class AppConfig {
    public static String appId = "";

    public static String appSecret = "";

    //远程资源中的键，用于将值插入键对应的配置
    public static String makeShowKey = "makeShow";
    public static String timeParamKey = "timeParm";
    public static String minVerKey = "minVer";
    public static String stopInfoKey = "stopInfo";
    public static String updateVerKey = "updateVer";
    public static String updateUrlKey = "updateUrl";
    public static String updateInfoKey = "updateInfo";
    public static String aboutInfoKey = "aboutInfo";

    public static String encodedValueFirst = "pKQCQ1SkMpQQoZ9ETfZ3SQ==";
    public static String encodedValueSecond = "AXgAyejEPWL4U7uO5vX3lQ==";

    //远程配置值键值对仓库
    public static StringStore store = new StringStore();

    //是否正在检查更新
    public static boolean checking = false;
}
