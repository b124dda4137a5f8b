/*
 * Exercises AboutActivity, with AppTestBase resetting static state before each test. Update checks
 * go through the StandInServer and are awaited by polling AppConfig.checking with
 * AppStart.waitFor. The answer is read from the android.R.id.message view of the latest dialog.
 * The other tests cover the version and deploy time shown, the back button, the privacy page
 * opened by intent and the permission-gated reward save.
 */
package com.melvito;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.melvito.PandaChatRobot.R;
import com.melvito.page.about.AboutActivity;
import com.melvito.page.about.PrivacyActivity;
import com.melvito.start.AppStart;
import com.zenvito.app.PermissionHelper;
import com.zenvito.update.AppConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Properties;

/**
 * The About screen: version, update check, privacy text and reward image.
 */
public class AboutTest extends AppTestBase {

    /**
     * Builds a fresh, fully set-up activity on each call.
     */
    private static Activity about() {
        return Robolectric.buildActivity(AboutActivity.class).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Taps the update check and waits for its answer; the message of the dialog that it shows.
     */
    private static String checkUpdate(Activity about) throws Exception {
        about.findViewById(R.id.aboutCheckButton).performClick();
        // Fails the test if the check is still running after 15 s.
        assertTrue(AppStart.waitFor(15000, () -> !AppConfig.checking));
        // The latest dialog shown is taken as the check's answer.
        return dialogText(latestDialog(), android.R.id.message);
    }

    @Test
    public void showsVersionDeployTimeAndAboutText() throws Exception {
        Properties settings = settings();
        // Puts the settings file's raw values into the store before the activity is built.
        AppConfig.store.put(AppConfig.timeParamKey, settings.getProperty("timeParm"));
        AppConfig.store.put(AppConfig.aboutInfoKey, settings.getProperty("updateInfo"));
        Activity about = about();
        assertEquals(about.getString(R.string.version) + "：1.0", text(about, R.id.aboutCurVerText));
        String deployLabel = about.getString(R.string.deploy_time) + "：";
        // Only checks that some text follows the label.
        assertTrue(text(about, R.id.aboutDeployTimeText).length() > deployLabel.length());
        assertFalse(text(about, R.id.aboutInfo).isEmpty());
        // The shown text differs from the stored value, so the screen shows text derived from it
        // rather than the raw value.
        assertFalse(text(about, R.id.aboutInfo).equals(settings.getProperty("updateInfo")));
        about.findViewById(R.id.btnBack).performClick();
        assertTrue(about.isFinishing());
    }

    @Test
    public void updateCheckAnswers() throws Exception {
        useStandIn(SETTINGS);
        Activity about = about();
        // With these settings the check answers update_no and stores a non-empty version under
        // updateVerKey.
        assertEquals(about.getString(R.string.update_no), checkUpdate(about));
        assertFalse(AppConfig.store.get(AppConfig.updateVerKey).isEmpty());

        // A second tap while a check runs only toasts.
        AppConfig.checking = true;
        // Dialogs are counted so the assertion below proves no new one appeared.
        int dialogs = ShadowDialog.getShownDialogs().size();
        about.findViewById(R.id.aboutCheckButton).performClick();
        assertEquals(about.getString(R.string.update_check_ing), ShadowToast.getTextOfLatestToast());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        // Cleared so the next check can run.
        AppConfig.checking = false;

        Context app = RuntimeEnvironment.getApplication();
        // Clearing the shadow's active network makes the device appear offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(about.getString(R.string.network_not_connect), checkUpdate(about));
    }

    @Test
    public void updateCheckFailsWithoutAVersion() throws Exception {
        // The server's settings lack the version key, and the check reports that as a failure.
        useStandIn(settingsWithout(AppConfig.updateVerKey));
        Activity about = about();
        assertEquals(about.getString(R.string.update_check_failure), checkUpdate(about));
    }

    @Test
    public void privacyShowsTheAssetText() {
        Activity about = about();
        about.findViewById(R.id.privacyCheckButton).performClick();
        // The tap only records the started intent, so the privacy activity is built from it by
        // hand.
        Intent next = shadowOf(about).getNextStartedActivity();
        assertEquals(PrivacyActivity.class.getName(), next.getComponent().getClassName());
        Activity privacy = Robolectric.buildActivity(PrivacyActivity.class, next).setup().get();
        assertTrue(text(privacy, R.id.privacy_textView).contains("我们不会出售您的任何个人信息"));
        privacy.findViewById(R.id.btnBack).performClick();
        assertTrue(privacy.isFinishing());
    }

    @Test
    public void rewardIsSavedOnlyWithStoragePermission() {
        // DCIM is created first so the save target's folder exists.
        File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
        dcim.mkdirs();
        Activity about = about();
        about.findViewById(R.id.rewardPic).performClick();
        Dialog confirm = latestDialog();
        assertEquals(about.getString(R.string.about_save_reward), dialogText(confirm, android.R.id.message));
        // Confirming without the permission leads to the ops_get_sd dialog instead of a saved
        // file.
        confirm.findViewById(android.R.id.button1).performClick();
        assertEquals(about.getString(R.string.ops_get_sd), dialogText(latestDialog(), android.R.id.message));
        assertFalse(new File(dcim, "RewardImage.JPEG").exists());

        // Sets both the system grant and PermissionHelper's cached flag.
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PermissionHelper.storageGranted = true;
        about.findViewById(R.id.rewardPic).performClick();
        latestDialog().findViewById(android.R.id.button1).performClick();
        // Drains the main looper so the work posted by the confirm click runs before the file is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(new File(dcim, "RewardImage.JPEG").length() > 0);
        assertEquals(about.getString(R.string.about_msg_reward), ShadowToast.getTextOfLatestToast());
    }
}
