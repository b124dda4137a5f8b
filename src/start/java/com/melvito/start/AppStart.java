/*
 * Runs the whole app under Robolectric from the command line. The HTTP proxy properties route
 * traffic to the StandInServer; then the run follows the launcher activity to the one it starts,
 * types each line and prints the rows. The static helpers are shared with AppTestBase and
 * AboutTest. waitFor is the common way to wait on real background threads while the main looper is
 * pumped.
 */
package com.melvito.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.melvito.PandaChatRobot.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * The start: runs the app in its host, Robolectric, against the stand-in server. It launches the
 * manifest's launcher activity, waits out the splash, opens the chat screen that the splash
 * started, sends each line of -Dtext (lines split by "|") and prints the chat list.
 * mvn -q test -Dtest=AppStart -Dtext="你好|讲个笑话"
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        StandInServer server = useStandIn("stubs/settings.properties");
        Activity splash = launch();
        Activity main = open(splash);
        // The bar is escaped because split takes a regex; "a|b" gives two lines, and with no
        // -Dtext a single line is sent.
        for (String line : System.getProperty("text", "你好").split("\\|")) {
            say(main, line);
        }
        for (String row : rows(main)) {
            System.out.println(row);
        }
        server.stop();
    }

    /**
     * Starts the stand-in server and points the JVM's HTTP proxy setting at it.
     */
    public static StandInServer useStandIn(String settingsFile) throws Exception {
        // Port 0 is passed, and the port actually in use is read back from server.port().
        StandInServer server = StandInServer.start(Paths.get(settingsFile), 0);
        // These are the JDK's standard proxy properties, so plain-HTTP URL connections in this JVM
        // go to the local server.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        return server;
    }

    /**
     * Builds and shows the launcher activity that the manifest names.
     */
    public static Activity launch() throws Exception {
        // Installed before the activity starts, so any sound played during launch gets media info.
        useHostMedia();
        Context context = RuntimeEnvironment.getApplication();
        // The launcher activity is taken from the manifest rather than named here.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return start(intent);
    }

    /**
     * The host's MediaPlayer takes every sound as a short one, as the device plays it.
     */
    public static void useHostMedia() {
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                // A 150 ms duration with no preparation delay.
                return new ShadowMediaPlayer.MediaInfo(150, 0);
            }
        });
    }

    public static Activity start(Intent intent) throws Exception {
        // The component's class must be an Activity subclass, or asSubclass throws
        // ClassCastException.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class);
        // setup drives the activity through create, start, postCreate, resume and visible.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Waits, on real time, for the activity that from starts, and builds it.
     */
    public static Activity open(final Activity from) throws Exception {
        // The one-slot array lets the anonymous supplier hand the intent back out.
        final Intent[] next = new Intent[1];
        // Polls for up to 15 s, because the next activity is started only after real time has
        // passed.
        waitFor(15000, new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                next[0] = shadowOf(from).getNextStartedActivity();
                return next[0] != null;
            }
        });
        // On a timeout next[0] stays null, and start cannot resolve it.
        return start(next[0]);
    }

    /**
     * Types the line and sends it, then waits for the robot's reply row.
     */
    public static void say(final Activity main, String line) throws Exception {
        // Counted before sending, since the user's row and the reply row together add two.
        final int before = rows(main).size();
        ((EditText) main.findViewById(R.id.et_content)).setText(line);
        main.findViewById(R.id.btn_send).performClick();
        waitFor(15000, new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // Uses at-least rather than equality, so extra rows cannot stall the wait.
                return rows(main).size() >= before + 2;
            }
        });
    }

    /**
     * The chat list's rows, each as "小熊猫：text" or "我：text".
     */
    public static List<String> rows(Activity main) {
        ListAdapter adapter = ((ListView) main.findViewById(R.id.chat_list)).getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Map<?, ?> row = (Map<?, ?>) adapter.getItem(i);
            // Only Boolean.TRUE counts as a robot row, so a row without the key is labelled as the
            // user's.
            rows.add((Boolean.TRUE.equals(row.get("robot")) ? "小熊猫：" : "我：") + row.get("text"));
        }
        return rows;
    }

    /**
     * Runs the main looper until the condition holds; false when the time runs out.
     */
    public static boolean waitFor(long millis, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // Runs posted main-thread work, such as background task callbacks, between checks.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            // Sleeps in real time so background threads can progress; the condition is checked
            // about every 50 ms.
            Thread.sleep(50);
        }
        return false;
    }
}
