/*
 * Drives rating prompts toward the app store. promptRate either asks first, with a rate button
 * that opens the store and a second button that turns rating off, or opens the store directly.
 * openMarket sets marketVisited five seconds after a successful launch, or disables rating when no
 * store app handles the link. The version code saved in preferences tells hasNewerVersion whether
 * the app changed since saveVersion last ran, and schedulePrompt then turns rating off ten seconds
 * later. The flags and the timer are static and shared by all instances.
 */
package com.zenvito.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.melvito.PandaChatRobot.R;
import com.zenvito.app.BaseActivity;
import com.zenvito.app.TaskRunner;

import java.util.Timer;

/**
 * 引导用户前往应用商店进行点评
 */
public class MarketRater {
    /**
     * Cleared when the user declines, when no store app exists, or when the post-update timer
     * fires.
     */
    public static boolean rateEnabled = true;
    public static boolean marketVisited = false;
    /**
     * Preferences key under which saveVersion stores the current version code.
     */
    private static String marketVersionKey = "MarketVersionKey";
    /**
     * Written by both openMarket and schedulePrompt; openMarket passes it to
     * TaskRunner.cancelTimer before replacing it, which also applies to a pending post-update
     * task.
     */
    private static Timer timer;

    private void cancelTimer() {
        new TaskRunner().cancelTimer(timer);
    }


    public boolean hasNewerVersion(BaseActivity ctx) {
        int currVer = new PackageInfoHelper().getVersionCode(ctx);
        int savedVer = getSavedVersion(ctx);

        // The saved value defaults to 0, so before any saveVersion a real version code counts as
        // newer; e.g. saved 7 and current 8 gives true.
        return currVer > savedVer;
    }

    private void openMarket(Context ctx) {
        try {
            Uri uri = Uri.parse("market://details?id=" + ctx.getPackageName());
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(it);
            //5秒后标记已前往应用市场
            cancelTimer();
            timer = new TaskRunner().scheduleDelayed(5000, new TaskRunner.Action() {
                @Override
                public void run() {
                    marketVisited = true;
                }
            });
        } catch (Exception e) {
            // Reached when startActivity finds no app for the market: link; rateEnabled is then
            // turned off, so later checks see rating disabled.
            new DialogHelper().showMessage(ctx, R.string.msg_title, R.string.no_market);
            rateEnabled = false;
        }
    }

    private int getSavedVersion(Context ctx) {
        return new PrefsHelper().loadInt(ctx, marketVersionKey, 0);
    }

    //保存当前版本代码
    public void saveVersion(Context ctx) {
        int currVer = new PackageInfoHelper().getVersionCode(ctx);

        new PrefsHelper().saveInt(ctx, marketVersionKey, currVer);

    }

    //提示评价
    public void promptRate(final Context ctx, boolean showHint) {
        if (showHint) {
            // First button opens the store, second turns rateEnabled off; both labels come from
            // string resources.
            new DialogHelper().showConfirmWithButtons(ctx, R.string.msg_title, R.string.goto_market,
                    PackageInfoHelper.getResourceString(ctx, R.string.goto_praise),
                    new DialogHelper.Callback() {
                        @Override
                        public void onConfirm() {
                            openMarket(ctx);
                        }
                    },
                    PackageInfoHelper.getResourceString(ctx, R.string.goto_Uninstall),
                    new DialogHelper.Callback() {
                        @Override
                        public void onConfirm() {
                            rateEnabled = false;//不再评价
                        }
                    });
        } else {
            openMarket(ctx);
        }
    }

    //版本更新后计划定时，10秒后关闭评价
    public void schedulePrompt(BaseActivity ctx) {
        if (hasNewerVersion(ctx)) {
            // It does not call saveVersion itself, so repeated calls keep scheduling until
            // saveVersion records the current code.
            timer = new TaskRunner().scheduleDelayedOnActivity(ctx, 10000, new TaskRunner.Action() {
                @Override
                public void run() {
                    rateEnabled = false;
                }
            });
        }
    }

    //打开微信
    public void openWeChat(Context ctx) {
        try {
            Intent intent = new Intent();
            // Targets one fixed external package's launcher activity; if that app is absent,
            // startActivity throws and a toast is shown instead.
            ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");

            intent.putExtra("LauncherUI.From.Scaner.Shortcut", true);
            // NEW_TASK allows starting from a non-activity context, and CLEAR_TOP brings an
            // existing instance of the target forward.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setAction("android.intent.action.VIEW");
            intent.setComponent(cmp);
            ctx.startActivity(intent);
        } catch (Exception e) {
            new DialogHelper().showToast(ctx, R.string.no_wei_xin);
        }
    }
}
