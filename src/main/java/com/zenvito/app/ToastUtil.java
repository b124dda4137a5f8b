/*
 * Shows a string resource as a toast on the given activity, either short by default or for a
 * chosen Toast duration.
 */
package com.zenvito.app;

import android.widget.Toast;

public class ToastUtil
{
    public static void showToast(BaseActivity activity, int resId)
    {
        showToastWithDuration(activity, resId, Toast.LENGTH_SHORT);
    }

    public static void showToastWithDuration(BaseActivity activity, int resId,
                                             int duration)
    {
        Toast.makeText(activity, resId, duration).show();
    }
}
