/*
 * Tests of the splash, run through AppStart: launch() starts it, and open() waits for it to start
 * MainActivity and returns that screen. They check what the splash loads into AppConfig.store, how
 * long it stays and its toast on failure. They also check the fallback to the prefs cache when the
 * settings request hangs.
 */
package com.melvito;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.KeyEvent;

import com.melvito.PandaChatRobot.R;
import com.melvito.PandaChatRobot.RobotConfigLoader;
import com.melvito.page.main.MainActivity;
import com.melvito.start.AppStart;
import com.zenvito.gif.GifView;
import com.zenvito.update.AppConfig;
import com.zenvito.util.PrefsHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.Properties;

/**
 * The splash: the settings load, its fallback and the way on to the chat screen.
 */
public class StartTest extends AppTestBase {

    /**
     * Takes and clears the next started activity's intent, so a second call sees only a later
     * start.
     */
    private static String nextActivity(Activity from) {
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void splashLoadsSettingsAndOpensChat() throws Exception {
        useStandIn(SETTINGS);
        long start = System.currentTimeMillis();
        Activity splash = AppStart.launch();
        assertTrue(splash.findViewById(R.id.splash_holder) instanceof GifView);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // Back and Home are both consumed while the splash shows, and neither one finishes it.
        assertTrue(splash.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertTrue(splash.onKeyDown(KeyEvent.KEYCODE_HOME, back));
        assertFalse(splash.isFinishing());

        MainActivity main = (MainActivity) AppStart.open(splash);
        // Even when loading succeeds, the splash stays for at least 2.8 seconds and then finishes
        // itself with no toast.
        assertTrue(System.currentTimeMillis() - start >= 2800);
        assertTrue(splash.isFinishing());
        assertEquals(0, ShadowToast.shownToastCount());
        // Every key in the settings file, not only the ones RulesTest caches, ends up in
        // AppConfig.store.
        for (String key : settings().stringPropertyNames()) {
            assertEquals(key, settings().getProperty(key), AppConfig.store.get(key));
        }
        AppStart.say(main, "你好");
        assertTrue(AppStart.rows(main).get(3).contains("你好"));
    }

    @Test
    public void failedLoadToastsAndStillOpensChat() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // With no active network, loading fails: the web_failure toast shows and the chat still
        // opens.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Activity splash = AppStart.launch();
        assertEquals(MainActivity.class.getName(), AppStart.open(splash).getClass().getName());
        assertEquals(app.getString(R.string.web_failure), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void slowLoadFallsBackToCachedSettings() throws Exception {
        // The prefs cache is filled first so the fallback has values to use.
        Properties settings = settings();
        Context app = RuntimeEnvironment.getApplication();
        for (String key : settings.stringPropertyNames()) {
            new PrefsHelper().saveString(app, key, settings.getProperty(key));
        }
        // A proxy that takes the request and never answers.
        final ServerSocket silent = new ServerSocket(0);
        final Socket[] held = new Socket[1];
        new Thread(() -> {
            try {
                held[0] = silent.accept();
            } catch (Exception ignored) {
            }
        }).start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));

        long start = System.currentTimeMillis();
        Activity splash = AppStart.launch();
        // The fallback comes no sooner than 10 seconds after launch. It starts the chat, shows one
        // toast and takes tulingUrlParm from the cache.
        assertTrue(AppStart.waitFor(15000, () -> RobotConfigLoader.fallbackUsed));
        assertTrue(System.currentTimeMillis() - start >= 10000);
        assertEquals(MainActivity.class.getName(), nextActivity(splash));
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(settings.getProperty("tulingUrlParm"), AppConfig.store.get("tulingUrlParm"));

        // The late result, a failure once the proxy hangs up, is dropped.
        AppStart.waitFor(500, () -> held[0] != null);
        // Closing the held socket makes the pending request fail. waitFor with a condition that
        // never holds then serves as a plain two-second wait, after which neither a toast nor a
        // new start has followed.
        held[0].close();
        silent.close();
        AppStart.waitFor(2000, () -> false);
        assertEquals(1, ShadowToast.shownToastCount());
        assertNull(shadowOf(splash).getNextStartedActivity());

        // A later splash in the same process loads again.
        useStandIn(SETTINGS);
        AppStart.open(AppStart.launch());
        // The new load succeeds, clears fallbackUsed and adds no toast.
        assertFalse(RobotConfigLoader.fallbackUsed);
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
