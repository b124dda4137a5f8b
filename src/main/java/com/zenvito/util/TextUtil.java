/*
 * String helpers for the update and config code: safe int parsing, HTML rendering, decryption
 * through ConfigDecryptor, regex group extraction, map lookups and emptiness checks. Most failures
 * become "" or 0 instead of exceptions, and decodeOrEmpty checks that a value decrypts while
 * returning the value itself.
 */
package com.zenvito.util;

import android.annotation.SuppressLint;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import com.zenvito.app.ConfigDecryptor;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字串处理类
 */
public class TextUtil {
    //安全解析整型值，失败返回0
    public static int parseIntSafe(String num) {
        try {
            // Null, blank, decimal or out-of-range input throws NumberFormatException and returns
            // 0; e.g. "42" gives 42, "4.2" gives 0.
            return Integer.parseInt(num);
        } catch (Exception e) {
            return 0;
        }
    }

    @SuppressLint("NewApi")
    public static Spanned htmlToSpanned(String htmlText) {
        return Html.fromHtml(htmlText);
    }

    //解码值
    public String decodeValue(String cipher) {
        return ConfigDecryptor.getInstance().decrypt(cipher);
    }

    //获取正则表达式中组合对应的值，由于数字类型仍为字符串，此处统一返回字符串类型
    public String regexGroup(String source, String regexStr, int group) {
        Pattern pattern = Pattern.compile(regexStr);
        Matcher matcher = pattern.matcher(source);
        if (matcher.find()) {
            //组序号大于2时取整个匹配
            if (group > 2) group = 0;
            // Asking for a group the pattern lacks, or a negative one, makes matcher.group throw
            // IndexOutOfBoundsException.
            return matcher.group(group);
        }
        return "";
    }

    //获取Map中对应的内容，如不存在，返回空
    public String getMapValue(HashMap<String, String> map, String key) {
        String value = map.get(key);
        // A missing key gives null from the map, mapped here to "".
        return TextUtils.isEmpty(value) ? "" : value;
    }

    //任何一个字段为空，返回true
    public boolean anyEmpty(String... items) {
        for (String item : items) {
            // Stops at the first null or empty item; an empty argument list returns false.
            if (TextUtils.isEmpty(item)) return true;
        }
        return false;
    }

    //处理解码返回不为空的情况，只返回原始值
    public String decodeOrEmpty(String cipher) {
        String text = ConfigDecryptor.getInstance().decrypt(cipher);
        return TextUtils.isEmpty(text) ? "" : cipher;
    }
}
