/*
 * Shows an animated splash, then opens the main screen once three flags are set: init started,
 * config loaded (or timed out), and the minimum display time passed.
 * RobotConfigLoader.initFromActivity runs in the background. A 2800 ms timer marks the minimum
 * time. A 10000 ms timer falls back to the cached config if loading has not finished. Each
 * callback sets its flag and resumed, then calls tryEnterMain, so whichever callback completes the
 * last condition starts MainActivity and finishes the splash.
 */
package com.melvito.PandaChatRobot;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Toast;

import com.melvito.page.main.MainActivity;
import com.zenvito.app.BaseActivity;
import com.zenvito.app.TaskRunner;
import com.zenvito.app.ToastUtil;
import com.zenvito.gif.GifView;
import com.zenvito.update.AppConfig;
import com.zenvito.update.IntentHelper;
import com.zenvito.util.PrefsHelper;
import com.zenvito.util.TextUtil;

public class SplashActivity extends BaseActivity {

    private GifView splashGif;
    private final int minSplashDuration = 2800;
    private final int maxWaitTime = 10000;
    private boolean initStarted = false;
    private boolean configLoaded = false;
    private boolean minTimeElapsed = false;
    public boolean resumed = false;

    private void tryEnterMain() {
        // A no-op until all three conditions hold, so it can be called safely from every callback.
        if (!initStarted || !configLoaded || !minTimeElapsed) return;
        splashGif.setPaused(true);
        if (resumed) {
            IntentHelper.startActivity(activity, MainActivity.class);
            this.finish();
        } else
            resumed = true;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        splashGif = findViewById(R.id.splash_holder);
        splashGif.setMovieResource(R.drawable.app_start);
        String existKey = new PrefsHelper().getValidString(this, AppConfig.makeShowKey);
        if (!TextUtils.isEmpty(existKey)) {
            String correctKey = new TextUtil().decodeOrEmpty(AppConfig.encodedValueFirst);
            if (!TextUtils.isEmpty(correctKey) && existKey.equals(correctKey)) ;
        }
        //在线参数更新
        initStarted = true;
        // Reset so that this splash's result is accepted even if an earlier splash hit its
        // timeout.
        RobotConfigLoader.fallbackUsed = false;
        new TaskRunner().runInBackground(this, new TaskRunner.Supplier() {
            @Override
            public Object get() {
                return new RobotConfigLoader().initFromActivity(activity);
            }
        }, new TaskRunner.Callback() {
            @Override
            public void onResult(Object result) {
                // If the 10000 ms timeout already applied the local config and moved on, this late
                // network result is dropped, even once a later splash has started its own load.
                boolean success = (Boolean) result;
                if (RobotConfigLoader.fallbackUsed || configLoaded) {
                    return;
                }
                // A failed load still proceeds to the main screen; the user only sees a toast.
                if (!success) {
                    ToastUtil.showToastWithDuration(activity, R.string.web_failure, Toast.LENGTH_SHORT);
                }
                resumed = configLoaded = true;
                tryEnterMain();
            }
        });
        new TaskRunner().scheduleDelayedOnActivity(this, minSplashDuration, new TaskRunner.Action() {
            @Override
            public void run() {
                resumed = minTimeElapsed = true;
                tryEnterMain();
            }
        });
        new TaskRunner().scheduleDelayedOnActivity(this, maxWaitTime, new TaskRunner.Action() {
            @Override
            public void run() {
                // Does nothing if the background result already arrived.
                if (!configLoaded) {                    // Network took too long
                    // Set first so that a late background result is dropped and fetchAndStore
                    // stops storing.
                    RobotConfigLoader.fallbackUsed = true;
                    // The return value is ignored; the app moves on even with an incomplete cache.
                    new RobotConfigLoader().checkLocalConfig(activity);
                    ToastUtil.showToastWithDuration(activity, R.string.web_failure, Toast.LENGTH_SHORT);
                    resumed = configLoaded = true;
                    tryEnterMain();
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming these keys keeps the user from leaving the splash while it loads.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME)
            return true;
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared so that onResume can tell a return from the background.
        resumed = false;
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (resumed) {
            tryEnterMain();
        }
        resumed = true;
    }
}
