/*
 * Drives the chat screen. init binds a SimpleAdapter over a static list of row maps to chat_list
 * and sets the starting input mode, audio checkbox and sound label. send adds the user's row,
 * clears the input, gets a reply on a background task through requestReply, then adds it as a
 * robot row that may be spoken and chimed. setChatMode switches between text and voice controls,
 * while startVoiceInput and resetStatus start and stop dictation through SpeechManager and
 * ChatHelper's listening flag. messages and adapter are static, so every instance, including those
 * SpeechManager's listener makes, works on the list set up by the latest init.
 */
package com.melvito.page.main.chat;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.melvito.PandaChatRobot.R;
import com.melvito.page.main.ChatConfig;
import com.melvito.page.main.ChatHelper;
import com.zenvito.app.BaseActivity;
import com.zenvito.app.ConfigDecryptor;
import com.zenvito.app.PermissionHelper;
import com.zenvito.app.TaskRunner;
import com.zenvito.iflytek.SpeechManager;
import com.zenvito.iflytek.TtsManager;
import com.zenvito.net.HttpClient;
import com.zenvito.net.StringResult;
import com.zenvito.update.AppConfig;
import com.zenvito.util.DialogHelper;
import com.zenvito.util.JsonHelper;
import com.zenvito.util.MediaHelper;

import java.util.ArrayList;
import java.util.HashMap;

// ===== 聊天控制：消息列表、发送与输入模式
public class ChatController {
    /**
     * The rows of the chat list. Static, like ChatConfig, since callers make a new controller
     * each time.
     */
    private static ArrayList<HashMap<String, Object>> messages = new ArrayList<>();
    /**
     * Shared by all instances and null until init runs, so addMessage and send need init first.
     */
    private static SimpleAdapter adapter;

    public void init(BaseActivity activity) {
        // Registers the page for ChatHelper.getBaseActivity, which startVoiceInput, resetStatus,
        // SpeechManager and TtsManager read.
        ChatHelper.setBaseActivity(activity);
        // A fresh list on every init, so rows from an earlier page are dropped; the adapter below
        // wraps this same list, so later adds show after notifyDataSetChanged.
        messages = new ArrayList<>();
        // Each row's "icon" and "text" fill chat_icon and chat_text; the "robot" key is bound to
        // no view and only marks the sender.
        adapter = new SimpleAdapter(activity, messages, R.layout.chat_item,
                new String[]{"icon", "text"}, new int[]{R.id.chat_icon, R.id.chat_text});
        ((ListView) activity.findViewById(R.id.chat_list)).setAdapter(adapter);
        // Starts in text mode and leaves the keyboard alone.
        setChatMode(activity, false, false);
        ((CheckBox) activity.findViewById(R.id.checkBox_Audio)).setChecked(ChatConfig.audioEnabled);
        // notify false sets the button label without a toast.
        setSoundEnabled(activity, ChatConfig.soundEnabled, false);
    }

    /**
     * A robot row with speak set is read aloud while ChatConfig.audioEnabled.
     */
    public void addMessage(String text, boolean fromRobot, boolean speak) {
        HashMap<String, Object> row = new HashMap<>();
        // The icon follows the robot index selected when the row is added, so changing
        // ChatConfig.selectedIndex alters only later rows.
        row.put("icon", fromRobot ? ChatConfig.robotIconRes(ChatConfig.selectedIndex)
                : ChatConfig.myIconRes(ChatConfig.selectedIndex));
        row.put("text", text);
        row.put("robot", fromRobot);
        messages.add(row);
        // The adapter reads messages directly, so it must be told after each add.
        adapter.notifyDataSetChanged();
        if (fromRobot && speak && ChatConfig.audioEnabled) {
            new TtsManager().speak(text);
        }
    }

    /**
     * Empty text only toasts. Otherwise the own row shows at once and the reply is fetched in the
     * background.
     */
    public void send(final BaseActivity activity, final String text) {
        // isEmpty is true only for null or length 0, so whitespace-only text is still sent.
        if (TextUtils.isEmpty(text)) {
            new DialogHelper().showToast(activity, R.string.chat_empty);
            return;
        }
        // The user's row is added before the request, so it shows even when the reply fails.
        addMessage(text, false, false);
        ((EditText) activity.findViewById(R.id.et_content)).setText(ChatConfig.emptyText);
        // requestReply does network I/O, so it runs in the background; the callback adds whatever
        // String it returns.
        new TaskRunner().runInBackground(activity, new TaskRunner.Supplier() {
            @Override
            public Object get() {
                return requestReply(activity, text);
            }
        }, new TaskRunner.Callback() {
            @Override
            public void onResult(Object result) {
                // A failed request returns the web_failure text, so it also shows as a robot row
                // and may be spoken.
                addMessage((String) result, true, true);
                if (ChatConfig.soundEnabled) {
                    MediaHelper.playSound(activity, R.raw.reply_sound, null);
                }
            }
        });
    }

    //向聊天服务请求回复，失败时返回网络失败提示
    private String requestReply(Context ctx, String text) {
        ConfigDecryptor decryptor = ConfigDecryptor.getInstance();
        // Fills the decrypted body template with the user's text and then
        // PermissionHelper.deviceId, in that order.
        String body = String.format(decryptor.decrypt(ChatConfig.encryptedSecrets[0]), text,
                PermissionHelper.deviceId);
        // The endpoint is read from AppConfig.store and decrypted again on every call.
        String url = decryptor.decrypt(AppConfig.store.get("tulingUrlParm"));
        StringResult result = new HttpClient().postJsonText(url, body);
        // A failed post returns the localized web_failure string as the reply.
        if (!result.success) {
            return ctx.getString(R.string.web_failure);
        }
        // Only the "text" field of the JSON response becomes the reply.
        return new JsonHelper().getJsonValue(result.body, "text");
    }

    /**
     * voice shows btn_iat_input and btn_edit_input, otherwise et_content, btn_send and
     * btn_voice_input. moveKeyboard shows the keyboard for text and hides it for voice.
     */
    public void setChatMode(BaseActivity activity, boolean voice, boolean moveKeyboard) {
        // The two groups always take opposite visibilities, so exactly one input mode shows.
        int voiceShown = voice ? View.VISIBLE : View.GONE;
        int textShown = voice ? View.GONE : View.VISIBLE;
        activity.findViewById(R.id.btn_iat_input).setVisibility(voiceShown);
        activity.findViewById(R.id.btn_edit_input).setVisibility(voiceShown);
        EditText editText = activity.findViewById(R.id.et_content);
        editText.setVisibility(textShown);
        activity.findViewById(R.id.btn_send).setVisibility(textShown);
        activity.findViewById(R.id.btn_voice_input).setVisibility(textShown);
        // init passes false, so the first layout never opens or closes the keyboard.
        if (!moveKeyboard) return;
        InputMethodManager im = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (voice) {
            im.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        } else {
            // Focus comes first so the soft input attaches to et_content.
            editText.requestFocus();
            im.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public void setSoundEnabled(BaseActivity activity, boolean enabled, boolean notify) {
        // The same string resource serves as both the button label and the toast.
        int state = enabled ? R.string.sound_on : R.string.sound_off;
        ((Button) activity.findViewById(R.id.btn_sound)).setText(state);
        if (notify) {
            new DialogHelper().showToast(activity, state);
        }
    }

    /**
     * Without the audio permission only the rationale dialog shows.
     */
    public void startVoiceInput() {
        BaseActivity activity = ChatHelper.getBaseActivity();
        // Reads PermissionHelper's cached flag rather than asking the system.
        if (!PermissionHelper.recordAudioGranted) {
            new PermissionHelper().showRecordAudioRationale(activity);
            return;
        }
        // Listening is marked before recognition starts; SpeechManager's listener clears it
        // through resetStatus on a result or an error.
        new ChatHelper().setListening(true);
        new SpeechManager().start();
    }

    //停止听写并恢复输入状态，未绑定页面时不做任何事
    public void resetStatus() {
        // SpeechManager's listener calls this after every result and error.
        if (ChatHelper.getBaseActivity() == null) return;
        // setActive(false) only cancels a recognizer that already exists, so it does nothing when
        // dictation never started.
        new SpeechManager().setActive(false);
        new ChatHelper().setListening(false);
    }
}
