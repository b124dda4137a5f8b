/*
 * Thin wrappers that build an explicit Intent for an activity class from a BaseActivity context
 * and start it; startActivity composes createIntent and startWithIntent.
 */
package com.zenvito.update;

import android.content.Intent;

import com.zenvito.app.BaseActivity;

public class IntentHelper {
    public static void startWithIntent(BaseActivity ctx, Intent it) {
        ctx.startActivity(it);
    }

    public static void startActivity(BaseActivity ctx, Class<?> clazz) {
        startWithIntent(ctx, createIntent(ctx, clazz));
    }

    public static Intent createIntent(BaseActivity ctx, Class<?> clazz) {
        return new Intent(ctx, clazz);
    }
}
