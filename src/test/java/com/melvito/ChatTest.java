/*
 * Robolectric tests of the chat screen. Each test builds a fresh MainActivity through open(),
 * drives it by clicking views found by id, and reads the chat list back through AppStart.rows. The
 * list starts with two welcome rows, and each exchange adds a "我：" row and a "小熊猫：" reply, so
 * after n exchanges it holds 2 + 2n rows. Replies are therefore awaited by row count. The tests
 * also assert directly on static fields that the app sets in PermissionHelper, MediaHelper and
 * MarketRater.
 */
package com.melvito;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.melvito.PandaChatRobot.R;
import com.melvito.page.about.AboutActivity;
import com.melvito.page.main.MainActivity;
import com.melvito.start.AppStart;
import com.zenvito.app.PermissionHelper;
import com.zenvito.update.AppConfig;
import com.zenvito.util.MarketRater;
import com.zenvito.util.MediaHelper;
import com.zenvito.util.PrefsHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The chat screen and its rating bookkeeping. MainActivity is never destroyed: onDestroy exits.
 */
public class ChatTest extends AppTestBase {
    /**
     * Kept beside the activity so a test can drive its lifecycle later, as the pause() and
     * resume() calls below do.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void openChat() throws Exception {
        useStandIn(SETTINGS);
        // The chat screen is opened here without the splash, which is what fills AppConfig.store
        // with the loaded settings in StartTest, so the tulingUrlParm value is copied in by hand.
        AppConfig.store.put("tulingUrlParm", settings().getProperty("tulingUrlParm"));
    }

    /**
     * setup() takes the activity through create, start and resume. Every test calls this first,
     * because view() and rows() read the main field it sets.
     */
    private MainActivity open() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        return main;
    }

    private View view(int id) {
        return main.findViewById(id);
    }

    private List<String> rows() {
        return AppStart.rows(main);
    }

    /**
     * Polls for up to 15 seconds until the list holds at least count rows, and fails the test on
     * timeout instead of leaving a later get to throw. For example, replied(4) means the two
     * welcome rows, the user's row and the first reply.
     */
    private void replied(int count) throws Exception {
        assertTrue(AppStart.waitFor(15000, () -> rows().size() >= count));
    }

    @Test
    public void opensWithPermissionRequestAndWelcome() {
        open();
        // The activity asks for both permissions at once when it opens, audio first and then
        // storage.
        assertEquals(Arrays.asList(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions));
        List<String> rows = rows();
        assertEquals(2, rows.size());
        assertTrue(rows.get(0).startsWith("小熊猫：点击下方麦克风"));
        assertTrue(rows.get(1).startsWith("小熊猫："));
        // Request code 1 comes back with audio granted and storage denied, and each result lands
        // in its own static flag in PermissionHelper.
        main.onRequestPermissionsResult(1, new String[]{Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_DENIED});
        assertTrue(PermissionHelper.recordAudioGranted);
        assertFalse(PermissionHelper.storageGranted);
    }

    @Test
    public void typedLinesGetReplies() throws Exception {
        open();
        EditText input = (EditText) view(R.id.et_content);
        // The three sending paths (the send button, the IME send action and the Enter key) each
        // add one user row and one reply, so the list grows from 2 to 4, 6 and 8 rows.
        input.setText("你好");
        view(R.id.btn_send).performClick();
        // The field is cleared by the send itself; this check runs before the test waits for the
        // reply.
        assertEquals("", input.getText().toString());
        replied(4);
        input.setText("讲个笑话");
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        replied(6);
        input.setText("晚安");
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        replied(8);
        // These are rows 2 to 7, after the two welcome rows. Each reply is only checked to contain
        // the line it answers.
        List<String> rows = rows().subList(2, 8);
        assertEquals("我：你好", rows.get(0));
        assertTrue(rows.get(1), rows.get(1).startsWith("小熊猫：") && rows.get(1).contains("你好"));
        assertEquals("我：讲个笑话", rows.get(2));
        assertTrue(rows.get(3).contains("讲个笑话"));
        assertEquals("我：晚安", rows.get(4));
        assertTrue(rows.get(5).contains("晚安"));

        // An empty line adds no row and shows the chat_empty toast instead. Idling the main looper
        // first runs anything posted, so a late row would still be counted.
        input.setText("");
        view(R.id.btn_send).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(8, rows().size());
        assertEquals(main.getString(R.string.chat_empty), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedRequestShowsWebFailure() throws Exception {
        open();
        // With the server stopped the chat request fails, and the web_failure text takes the
        // reply's place at row 3, after the two welcome rows and the user's row.
        server.stop();
        AppStart.say(main, "你好");
        assertEquals("小熊猫：" + main.getString(R.string.web_failure), rows().get(3));
    }

    @Test
    public void voiceChatListensAndAnswers() throws Exception {
        open();
        // The voice button swaps the text field and send button for the listening button and the
        // button that returns to typing.
        view(R.id.btn_voice_input).performClick();
        assertEquals(View.VISIBLE, view(R.id.btn_iat_input).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.btn_edit_input).getVisibility());
        assertEquals(View.GONE, view(R.id.et_content).getVisibility());
        assertEquals(View.GONE, view(R.id.btn_send).getVisibility());

        // Without the audio permission the rationale asks for it again.
        view(R.id.btn_iat_input).performClick();
        assertEquals(main.getString(R.string.ops_get_record_audio), dialogText(latestDialog(), android.R.id.message));
        // No listening starts, so the spinner stays hidden.
        assertEquals(View.GONE, view(R.id.btn_iat_progressImage).getVisibility());

        // Granting audio lets the next tap start listening: the spinner shows, and both the send
        // and listen buttons stay disabled until a result comes in.
        main.onRequestPermissionsResult(1, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_GRANTED});
        view(R.id.btn_iat_input).performClick();
        assertEquals(View.VISIBLE, view(R.id.btn_iat_progressImage).getVisibility());
        assertFalse(view(R.id.btn_send).isEnabled());
        assertFalse(view(R.id.btn_iat_input).isEnabled());
        // The recognizer's result is delivered through its shadow, and the recognized text is sent
        // as a chat line, giving rows 2 and 3.
        SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        assertNotNull(shadowOf(recognizer).getLastRecognizerIntent());
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("讲个故事")));
        shadowOf(recognizer).triggerOnResults(results);
        replied(4);
        assertEquals("我：讲个故事", rows().get(2));
        assertTrue(rows().get(3).contains("讲个故事"));
        // Once the reply is in, the listening state is undone.
        assertEquals(View.GONE, view(R.id.btn_iat_progressImage).getVisibility());
        assertTrue(view(R.id.btn_iat_input).isEnabled());

        // A tap on the spinner stops listening.
        view(R.id.btn_iat_input).performClick();
        view(R.id.btn_iat_progressImage).performClick();
        assertEquals(View.GONE, view(R.id.btn_iat_progressImage).getVisibility());
        // Stopping also turns the send button back on.
        assertTrue(view(R.id.btn_send).isEnabled());

        // Back to typing: the text mode returns and the field takes focus.
        view(R.id.btn_edit_input).performClick();
        assertEquals(View.VISIBLE, view(R.id.et_content).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.btn_voice_input).getVisibility());
        assertEquals(View.GONE, view(R.id.btn_iat_input).getVisibility());
        assertTrue(view(R.id.et_content).hasFocus());
    }

    @Test
    public void repliesAreReadAloudWhileAudioIsChecked() throws Exception {
        open();
        CheckBox audio = (CheckBox) view(R.id.checkBox_Audio);
        // Replies are spoken only while this box is ticked, and it starts ticked.
        assertTrue(audio.isChecked());
        AppStart.say(main, "你好");
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The test fires the engine's init callback itself. The spoken text is the reply row
        // without its "小熊猫：" prefix.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals(rows().get(3).substring("小熊猫：".length()), shadowOf(tts).getLastSpokenText());

        // After unticking, the second reply is not spoken, so the spoken list keeps its single
        // entry.
        audio.performClick();
        assertFalse(audio.isChecked());
        AppStart.say(main, "再见");
        assertEquals(1, shadowOf(tts).getSpokenTextList().size());
    }

    @Test
    public void soundButtonTogglesReplySound() throws Exception {
        open();
        AppStart.say(main, "你好");
        // MediaHelper.player is a static field that the app sets when it plays the reply sound.
        MediaPlayer player = MediaHelper.player;
        assertNotNull(player);
        assertTrue(player.isPlaying());

        // Sound off is confirmed by the toast and the button label, and the next reply leaves the
        // same player in place instead of making a new one.
        view(R.id.btn_sound).performClick();
        assertEquals(main.getString(R.string.sound_off), ShadowToast.getTextOfLatestToast());
        assertEquals(main.getString(R.string.sound_off), ((Button) view(R.id.btn_sound)).getText().toString());
        AppStart.say(main, "再见");
        assertSame(player, MediaHelper.player);

        // Turning sound on again makes the next reply create a new player, and the old one ends in
        // State.END, the MediaPlayer state after release.
        view(R.id.btn_sound).performClick();
        assertEquals(main.getString(R.string.sound_on), ShadowToast.getTextOfLatestToast());
        AppStart.say(main, "早上好");
        assertNotSame(player, MediaHelper.player);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void tapOutsideTheInputBarHidesTheKeyboard() {
        open();
        InputMethodManager im = (InputMethodManager) main.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Robolectric's activity reports its focus only as the test sets it.
        shadowOf(main).setCurrentFocus(view(R.id.et_content));
        im.showSoftInput(view(R.id.et_content), 0);
        // The touch lands 5 pixels right of the bar's left edge and 100 pixels above its top, in
        // window coordinates. That puts it outside the input bar, so it must hide the keyboard.
        int[] bar = new int[2];
        view(R.id.edit_bottom).getLocationInWindow(bar);
        assertTrue(shadowOf(im).isSoftInputVisible());
        main.dispatchTouchEvent(touch(bar[0] + 5, bar[1] - 100));
        assertFalse(shadowOf(im).isSoftInputVisible());
    }

    /**
     * A bare ACTION_DOWN at window coordinates, with down time and event time both set to now and
     * no meta state.
     */
    private static MotionEvent touch(float x, float y) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
    }

    @Test
    public void backAsksToExitAndPauseStopsSpeech() throws Exception {
        open();
        AppStart.say(main, "你好");
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Initialising the engine gives the later pause something to stop.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);

        // Back is consumed and only asks to exit. The activity is not finishing until the positive
        // button (button1) of the exit_app dialog is clicked.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(main.isFinishing());
        assertEquals(main.getString(R.string.exit_app), dialogText(latestDialog(), android.R.id.message));
        latestDialog().findViewById(android.R.id.button1).performClick();
        assertTrue(main.isFinishing());

        // Pausing stops speech even after the activity has been told to finish.
        controller.pause();
        assertTrue(shadowOf(tts).isStopped());
    }

    @Test
    public void aboutResetsTheChatStatusFirst() {
        open();
        // Audio is granted so that the tap starts listening. The About button must reset that
        // state before it starts AboutActivity.
        main.onRequestPermissionsResult(1, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_GRANTED});
        view(R.id.btn_iat_input).performClick();
        assertEquals(View.VISIBLE, view(R.id.btn_iat_progressImage).getVisibility());
        view(R.id.btn_about).performClick();
        assertEquals(View.GONE, view(R.id.btn_iat_progressImage).getVisibility());
        assertEquals(AboutActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void marketVisitSavesTheVersionOnResume() {
        open();
        // Before the visit, MarketRater reports a newer version. With marketVisited set, the pause
        // and resume cycle stores 1 under MarketVersionKey in prefs, and after that no newer
        // version is reported.
        assertTrue(new MarketRater().hasNewerVersion(main));
        MarketRater.marketVisited = true;
        controller.pause().resume();
        assertEquals(1, new PrefsHelper().loadInt(main, "MarketVersionKey", 0));
        assertFalse(new MarketRater().hasNewerVersion(main));
    }
}
