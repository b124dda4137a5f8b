/*
 * Base for the Robolectric tests. resetApp returns each static the app keeps to a known state
 * before every test, because statics otherwise carry over between tests in the same JVM.
 * stopServer stops any StandInServer started through useStandIn and clears the proxy properties.
 * The helpers read or rewrite the settings file, grant permissions and read dialog text.
 */
package com.melvito;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.os.Handler;
import android.widget.TextView;

import com.melvito.PandaChatRobot.RobotConfigLoader;
import com.melvito.page.main.ChatConfig;
import com.melvito.page.main.ChatHelper;
import com.melvito.start.AppStart;
import com.zenvito.app.BaseActivity;
import com.zenvito.app.PermissionHelper;
import com.zenvito.app.StringStore;
import com.zenvito.iflytek.SpeechManager;
import com.zenvito.iflytek.TtsManager;
import com.zenvito.update.AppConfig;
import com.zenvito.util.MarketRater;
import com.zenvito.util.MediaHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Properties;

import standin.StandInServer;

/**
 * Resets the app's static state before each test; starts the stand-in server on request.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * A path relative to the working directory, read by FileReader and by AppStart.
     */
    protected static final String SETTINGS = "stubs/settings.properties";
    protected StandInServer server;

    @Before
    public void resetApp() throws Exception {
        RobotConfigLoader.fallbackUsed = false;
        AppConfig.checking = false;
        // A new store drops any keys an earlier test or activity put in.
        AppConfig.store = new StringStore();
        ChatConfig.audioEnabled = true;
        ChatConfig.soundEnabled = true;
        MarketRater.rateEnabled = true;
        MarketRater.marketVisited = false;
        PermissionHelper.recordAudioGranted = false;
        PermissionHelper.storageGranted = false;
        // Destroys the shared recognizer and shuts down the speech engine, so neither keeps an
        // earlier test's context.
        new SpeechManager().release();
        new TtsManager().stop();
        MediaHelper.player = null;
        // Unbinds the page, so ChatHelper.getBaseActivity returns null until an activity binds
        // one.
        ChatHelper.baseActivity = null;
        // Tasks posted by an earlier test's threads or timers have lost their messages; a timer
        // posting while this test was set up left a message too, which would wait on an empty
        // queue. Both go, tasks first, so that a post between the two leaves only a task.
        Field queue = BaseActivity.class.getDeclaredField("taskQueue");
        Field handler = BaseActivity.class.getDeclaredField("handler");
        // Both fields are private statics of BaseActivity, so they are opened by reflection and
        // read with a null instance.
        queue.setAccessible(true);
        handler.setAccessible(true);
        ((Collection<?>) queue.get(null)).clear();
        ((Handler) handler.get(null)).removeMessages(1);
        // Installed again so every test's MediaPlayer gets media info.
        AppStart.useHostMedia();
    }

    @After
    public void stopServer() {
        // Only tests that called useStandIn have a server.
        if (server != null) server.stop();
        // Cleared so a later test without a server connects directly.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    protected void useStandIn(String settingsFile) throws Exception {
        server = AppStart.useStandIn(settingsFile);
    }

    protected static Properties settings() throws Exception {
        Properties settings = new Properties();
        // try-with-resources closes the reader even when load throws.
        try (Reader in = new FileReader(SETTINGS)) {
            settings.load(in);
        }
        return settings;
    }

    /**
     * A temporary copy of the stand-in's settings file without the given key.
     */
    protected static String settingsWithout(String key) throws Exception {
        Properties lacking = settings();
        lacking.remove(key);
        // Each call makes a new temporary file that is deleted when the JVM exits, so the shared
        // settings file is never changed.
        File file = File.createTempFile("settings", ".properties");
        file.deleteOnExit();
        try (Writer out = new FileWriter(file)) {
            // A null comment writes no comment line, only the usual timestamp header and the
            // escaped key=value lines.
            lacking.store(out, null);
        }
        return file.getPath();
    }

    protected static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    protected static void grantAll() {
        grant(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static String dialogText(Dialog dialog, int id) {
        // The result is cast to TextView, so the id must name a text view or a button in the
        // dialog.
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
