/*
 * Joins strings with a separator, skipping null or empty items.
 */
package com.zenvito.update;

import android.text.TextUtils;

public class StringJoiner {
    //字串连接
    public static String join(String sep, String... items) {
        StringBuilder sb = new StringBuilder();

        for (String item : items) {
            if (!TextUtils.isEmpty(item)) {
                sb.append(item + sep);
            }
        }

        //删除尾部的分隔符
        if (sb.length() > 0) {
            // Each kept item added one trailing separator, so removing sep.length() chars drops
            // only the last; e.g. join("_", "a", "", "b") builds "a_b_" and returns "a_b".
            sb.delete(sb.length() - sep.length(), sb.length());
        }

        return sb.toString();
    }
}
