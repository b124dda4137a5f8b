/*
 * Tests of the app's support code, run with an AboutActivity as context. They cover
 * RobotConfigLoader's online settings and their prefs cache, HttpClient's status reporting and
 * ConfigLoader's parsing. They also cover the TextUtil, StringJoiner, PermissionHelper and
 * DialogHelper helpers. The settings tests set the cache through cache() before calling the
 * loader, then compare AppConfig.store and the prefs cache key by key over KEYS.
 */
package com.melvito;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.Toast;

import com.melvito.PandaChatRobot.R;
import com.melvito.PandaChatRobot.RobotConfigLoader;
import com.melvito.page.about.AboutActivity;
import com.sun.net.httpserver.HttpServer;
import com.zenvito.app.BaseActivity;
import com.zenvito.app.PermissionHelper;
import com.zenvito.net.HttpClient;
import com.zenvito.net.HttpResult;
import com.zenvito.net.StringResult;
import com.zenvito.update.AppConfig;
import com.zenvito.update.ConfigLoader;
import com.zenvito.update.StringJoiner;
import com.zenvito.util.DialogHelper;
import com.zenvito.util.MarketRater;
import com.zenvito.util.PrefsHelper;
import com.zenvito.util.TextUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Properties;

/**
 * The rules the app's jobs rest on: online settings and their cache, HTTP errors, text helpers
 * and dialogs.
 */
public class RulesTest extends AppTestBase {
    /**
     * The keys these tests cache and compare: six AppConfig keys plus tulingUrlParm. The helpers
     * below loop over all of them.
     */
    private static final String[] KEYS = {AppConfig.timeParamKey, AppConfig.minVerKey,
            AppConfig.makeShowKey, AppConfig.updateVerKey, AppConfig.updateInfoKey,
            AppConfig.stopInfoKey, "tulingUrlParm"};
    /**
     * A value the app cannot decode; both getValidString and decodeOrEmpty read it back as "".
     */
    private static final String UNDECODABLE = "not-encoded";

    private final PrefsHelper prefs = new PrefsHelper();
    private final RobotConfigLoader loader = new RobotConfigLoader();

    /**
     * Any set-up BaseActivity serves as context, and a new one is built on each call.
     */
    private static BaseActivity activity() {
        return Robolectric.buildActivity(AboutActivity.class).setup().get();
    }

    /**
     * Overwrites the cached value of every key, so the next init or check sees exactly these
     * values.
     */
    private void cache(BaseActivity activity, Properties values) {
        for (String key : KEYS) prefs.saveString(activity, key, values.getProperty(key));
    }

    /**
     * Each key is passed as the assertion message, so a failure names the key whose expected value
     * differs from AppConfig.store or from the prefs cache.
     */
    private void assertStoreAndPrefsHold(BaseActivity activity, Properties values) {
        for (String key : KEYS) {
            assertEquals(key, values.getProperty(key), AppConfig.store.get(key));
            assertEquals(key, values.getProperty(key), prefs.getValidString(activity, key));
        }
    }

    @Test
    public void initFetchesEverythingIntoAnEmptyCacheUnlessFallbackUsed() throws Exception {
        useStandIn(SETTINGS);
        BaseActivity activity = activity();

        // With fallbackUsed set, init returns false and leaves every key "" in both the store and
        // the prefs cache.
        RobotConfigLoader.fallbackUsed = true;
        assertFalse(loader.initFromActivity(activity));
        for (String key : KEYS) {
            assertEquals(key, "", AppConfig.store.get(key));
            assertEquals(key, "", prefs.getValidString(activity, key));
        }

        RobotConfigLoader.fallbackUsed = false;
        // A manifest without meta-data leaves the ids empty.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData = null;
        // With the flag cleared, init loads from the server into the empty cache and returns true.
        assertTrue(loader.initFromActivity(activity));
        assertEquals("", AppConfig.appId);
        assertStoreAndPrefsHold(activity, settings());
    }

    @Test
    public void initRefetchesOnlyWhenTheServerTimeChanged() throws Exception {
        useStandIn(SETTINGS);
        BaseActivity activity = activity();
        Properties server = settings();
        Properties cached = settings();
        // Decodable but not the server's: shows whether the cache or the server was used.
        cached.setProperty(AppConfig.stopInfoKey, server.getProperty(AppConfig.updateInfoKey));

        // The cached time matches the server's, so init keeps the cache, and the store holds the
        // cached stopInfo rather than the server's.
        cache(activity, cached);
        assertTrue(loader.initFromActivity(activity));
        assertEquals(cached.getProperty(AppConfig.stopInfoKey), AppConfig.store.get(AppConfig.stopInfoKey));

        // Changing the cached time to another decodable value makes it differ from the server's.
        // Init then fetches again, and the store and the cache both end up with the server's
        // values.
        cached.setProperty(AppConfig.timeParamKey, server.getProperty(AppConfig.makeShowKey));
        cache(activity, cached);
        assertTrue(loader.initFromActivity(activity));
        assertStoreAndPrefsHold(activity, server);
    }

    @Test
    public void initFallsBackToTheCacheWithoutServerTime() throws Exception {
        useStandIn(settingsWithout(AppConfig.timeParamKey));
        BaseActivity activity = activity();
        Properties cached = settings();
        cache(activity, cached);

        // The server sends every key but the time key, so init returns false and still fills the
        // store from the cache.
        assertFalse(loader.initFromActivity(activity));
        for (String key : KEYS) assertEquals(key, cached.getProperty(key), AppConfig.store.get(key));
    }

    @Test
    public void checkLocalConfigNeedsEveryKeyDecodable() throws Exception {
        BaseActivity activity = activity();
        Properties cached = settings();
        // One undecodable key is enough for checkLocalConfig to reject the whole cache, which
        // leaves the time key "" in the store.
        cached.setProperty(AppConfig.minVerKey, UNDECODABLE);
        cache(activity, cached);
        assertFalse(loader.checkLocalConfig(activity));
        assertEquals("", AppConfig.store.get(AppConfig.timeParamKey));

        // With every key decodable, the cache is accepted and copied into the store.
        cache(activity, settings());
        assertTrue(loader.checkLocalConfig(activity));
        assertStoreAndPrefsHold(activity, settings());
    }

    @Test
    public void httpClientReportsFailuresWithTheirStatus() throws Exception {
        useStandIn(SETTINGS);
        HttpClient client = new HttpClient();
        String chat = "http://robot.test/chat";

        // A URL without a scheme, or "::", fails before any request is made: success is false and
        // the status stays 0.
        HttpResult badUrl = client.postForm("robot.test chat", "a=1");
        assertFalse(badUrl.success);
        assertEquals(0, badUrl.statusCode);
        assertEquals(0, client.postJson("::", "{\"text\":\"hi\"}").statusCode);

        // Sent, these would get the stand-in's 200 (form) and 400 (JSON): status 0 means no request.
        HttpResult emptyForm = client.postForm(chat, "");
        assertFalse(emptyForm.success);
        assertEquals(0, emptyForm.statusCode);
        HttpResult emptyJson = client.postJson(chat, "");
        assertFalse(emptyJson.success);
        assertEquals(0, emptyJson.statusCode);

        // A JSON body without a "text" field is sent and turned down with 400, which comes back as
        // a failure that carries that status.
        HttpResult rejected = client.postJson(chat, "{\"id\":1}");
        assertFalse(rejected.success);
        assertEquals(400, rejected.statusCode);

        // postJsonText also returns the body. The reply repeats the sent text, so it contains
        // "hi".
        StringResult ok = client.postJsonText(chat, "{\"text\":\"hi\"}");
        assertTrue(ok.success);
        assertEquals(200, ok.statusCode);
        assertTrue(ok.body, ok.body.contains("hi"));
    }

    @Test
    public void fetchConfigKeepsItemsParsedBeforeABadOne() throws Exception {
        // The second item is a number rather than an object. Parsing stops there, keeping "a" from
        // before it and dropping "b" after it.
        final byte[] body = "[{\"Key\":\"a\",\"Value\":\"1\"}, 5, {\"Key\":\"b\",\"Value\":\"2\"}]"
                .getBytes(StandardCharsets.UTF_8);
        // A local server on a free port, set as the JVM's HTTP proxy, answers every request with
        // that body.
        HttpServer settingsServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        settingsServer.createContext("/", exchange -> {
            exchange.getRequestBody().readAllBytes();
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        settingsServer.start();
        try {
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(settingsServer.getAddress().getPort()));
            Map<String, String> config = ConfigLoader.fetchConfig("a", "b");
            assertEquals("1", config.get("a"));
            assertFalse(config.containsKey("b"));
        } finally {
            settingsServer.stop(0);
        }
    }

    @Test
    public void undecodableStringsReadAsEmpty() throws Exception {
        BaseActivity activity = activity();
        String encoded = settings().getProperty(AppConfig.makeShowKey);
        prefs.saveString(activity, "k", UNDECODABLE);
        // getValidString gives "" for a cached value that won't decode, and the value itself when
        // it does decode.
        assertEquals("", prefs.getValidString(activity, "k"));
        prefs.saveString(activity, "k", encoded);
        assertEquals(encoded, prefs.getValidString(activity, "k"));

        TextUtil text = new TextUtil();
        // decodeOrEmpty returns its input unchanged when it decodes, not the decoded text, and
        // returns "" for bad input or null.
        assertEquals("", text.decodeOrEmpty(UNDECODABLE));
        assertEquals("", text.decodeOrEmpty(null));
        assertEquals(encoded, text.decodeOrEmpty(encoded));
    }

    @Test
    public void parseIntSafeGivesZeroForBadNumbers() {
        // 2147483648 is one past Integer.MAX_VALUE, so overflow also gives 0 instead of an
        // exception.
        assertEquals(0, TextUtil.parseIntSafe(null));
        assertEquals(0, TextUtil.parseIntSafe("4x"));
        assertEquals(0, TextUtil.parseIntSafe("2147483648"));
        assertEquals(42, TextUtil.parseIntSafe("42"));
    }

    @Test
    public void regexGroupTakesTheWholeMatchAboveGroupTwo() {
        TextUtil text = new TextUtil();
        String version = "(\\d+)\\.(\\d+)";
        // The pattern is found anywhere in the input, past the leading "v". Group 3 does not exist
        // in the pattern, yet the call returns the whole match "12.3", and no match gives "".
        assertEquals("12", text.regexGroup("v12.3", version, 1));
        assertEquals("3", text.regexGroup("v12.3", version, 2));
        assertEquals("12.3", text.regexGroup("v12.3", version, 3));
        assertEquals("", text.regexGroup("none", version, 1));
    }

    @Test
    public void joinSkipsEmptyItemsWithoutTrailingSeparator() {
        // null and "" items are skipped, and the separator goes only between kept items. So "a",
        // null, "", "b" gives "a_b", and all-empty items give "".
        assertEquals("a_b", StringJoiner.join("_", "a", null, "", "b"));
        assertEquals("a", StringJoiner.join(", ", "a", ""));
        assertEquals("", StringJoiner.join("_", "", null));
    }

    @Test
    public void padStringKeepsOrPadsByDirection() {
        PermissionHelper helper = new PermissionHelper();
        // With true, the first n characters are kept or zeros are padded on the right; with false,
        // the last n are kept or zeros are padded on the left. So "12345" to 3 gives "123" or
        // "345", and "42" to 5 gives "42000" or "00042".
        assertEquals("123", helper.padString("12345", 3, true));
        assertEquals("42000", helper.padString("42", 5, true));
        assertEquals("345", helper.padString("12345", 3, false));
        assertEquals("00042", helper.padString("42", 5, false));
    }

    @Test
    public void confirmDialogsCallBackPerButton() {
        BaseActivity activity = activity();
        DialogHelper helper = new DialogHelper();
        final int[] calls = {0, 0};
        DialogHelper.Callback callback = () -> calls[0]++;

        // Even with a null cancel callback the dialog still has a negative button. Once the main
        // looper is idled, the positive button runs the callback and dismisses the dialog.
        helper.showConfirm(activity, "Title", R.string.app_name, callback, null);
        Dialog dialog = latestDialog();
        assertEquals("Title", dialogText(dialog, android.R.id.title));
        assertEquals(activity.getString(R.string.app_name), dialogText(dialog, android.R.id.message));
        assertNotNull(dialog.findViewById(android.R.id.button2));
        dialog.findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, calls[0]);
        assertFalse(dialog.isShowing());

        // The negative button runs only the cancel callback: calls[0] stays 1 while calls[1]
        // becomes 1.
        helper.showConfirm(activity, "Title", R.string.app_name, callback, () -> calls[1]++);
        dialog = latestDialog();
        dialog.findViewById(android.R.id.button2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, calls[0]);
        assertEquals(1, calls[1]);
        assertFalse(dialog.isShowing());

        // Declining the rating prompt turns rating off.
        new MarketRater().promptRate(activity, true);
        latestDialog().findViewById(android.R.id.button2).performClick();
        assertFalse(MarketRater.rateEnabled);

        // Only the latest toast is checked, and the second call's "two" is what shows last.
        helper.showToastText(activity, "one", Toast.LENGTH_SHORT);
        helper.showToastText(activity, "two", Toast.LENGTH_SHORT);
        assertEquals("two", ShadowToast.getTextOfLatestToast());

        // showMessage gives a single positive button and no negative one.
        helper.showMessage(activity, "Hello");
        dialog = latestDialog();
        assertEquals("Hello", dialogText(dialog, android.R.id.message));
        assertNotNull(dialog.findViewById(android.R.id.button1));
        assertNull(dialog.findViewById(android.R.id.button2));
    }
}
