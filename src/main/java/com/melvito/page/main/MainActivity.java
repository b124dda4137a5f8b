/*
 * Runs the main chat screen. onCreate inflates the layout, and setupViews wires up a
 * ChatController, the permission request, the text box and one shared click handler, then posts a
 * welcome message. Button taps go through ClickHandler into ChatController, ChatHelper and the
 * static flags in ChatConfig. Touch handling hides the soft keyboard when a press lands outside
 * the bottom input bar. The lifecycle methods switch speech off on pause, copy grant results into
 * PermissionHelper's static flags, save the version after a market visit, and on destroy release
 * speech resources and end the process.
 */
package com.melvito.page.main;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.melvito.PandaChatRobot.R;
import com.melvito.page.about.AboutActivity;
import com.melvito.page.main.chat.ChatController;
import com.zenvito.app.BaseActivity;
import com.zenvito.app.PermissionHelper;
import com.zenvito.iflytek.SpeechManager;
import com.zenvito.iflytek.TtsManager;
import com.zenvito.update.IntentHelper;
import com.zenvito.util.DialogHelper;
import com.zenvito.util.MarketRater;
import com.zenvito.util.PrefsHelper;

import java.util.Random;

// ========== 主页面(mainWindow) ==========
public class MainActivity extends BaseActivity {

    private EditText editText = null;
    private static View bottomView;
    private CheckBox audioCheckBox;

    /**
     * Resets chat status through a new ChatController, calls start on a new SpeechManager only
     * when ChatConfig.speechRunning is true, and only then opens the target through IntentHelper.
     */
    private void navigateTo(final BaseActivity activity, final Class<?> target) {
        new ChatController().resetStatus();
        if (ChatConfig.speechRunning) {
            new SpeechManager().start();
        }
        IntentHelper.startActivity(activity, target);
    }

    /**
     * Returns false without touching the input method when the token is null, as for a view not
     * attached to a window; otherwise it returns what hideSoftInputFromWindow reports.
     */
    private boolean hideKeyboard(IBinder token) {
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            return im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
        return false;
    }

    /**
     * Acts only when the focused view is an EditText or a Button; a null focus fails the
     * instanceof test, so nothing happens.
     */
    public void hideKeyboardIfOutside(MotionEvent ev, View v, Activity activity) {
        try {
            if (v instanceof EditText || v instanceof Button) {
                View bottomBar = findViewById(R.id.edit_bottom);
                int[] location = {0, 0};
                // Gives the window coordinates of the bar's top-left corner, and right and bottom
                // add its size. For example, a bar at (0, 1700) sized 1080 by 140 gives right 1080
                // and bottom 1840, so a press at raw y 1900 hides the keyboard.
                bottomBar.getLocationInWindow(location);
                int left = location[0],
                        top = location[1],
                        right = left + bottomBar.getWidth(),
                        bottom = top + bottomBar.getHeight();

                // 如果点击位置在bottom view之外则隐藏软键盘
                if (ev.getRawX() < left ||
                        ev.getRawX() > right ||
                        ev.getY() < top ||
                        ev.getRawY() > bottom) {
                    // 获得当前得到焦点的View，一般情况下就是EditText（特殊情况就是轨迹求或者实体案件会移动焦点）
                    hideKeyboard(v.getWindowToken());
                }
            }
        } catch (Exception e) {
            // Any failure, such as the bar being absent from the layout, is printed, and the touch
            // goes on unchanged.
            e.printStackTrace();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        /*
         * 点击空白区域，隐藏键盘
         * */
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Checked only on ACTION_DOWN, so each gesture makes at most one attempt to hide the
            // keyboard.
            hideKeyboardIfOutside(ev, getCurrentFocus(), this);
        }
        // Always passes the event on, so the tap still reaches the view under it after the
        // keyboard is hidden.
        return super.dispatchTouchEvent(ev);
    }

    public void setupViews() {
        ChatController chatController = new ChatController();

        // --------- 初始化主界面 ----------
        chatController.init(this);

        // --------- 初始化权限 ----------
        boolean needPermission = new PrefsHelper().loadBoolean(this, "PermissionsKey", true);
        // The stored flag defaults to true when PermissionsKey was never saved. It is handed to
        // PermissionHelper together with these two permissions.
        String[] permissions = new String[]{
                android.Manifest.permission.RECORD_AUDIO,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        new PermissionHelper().initPermissions(this, needPermission, permissions);

        // 设置控件
        editText = this.findViewById(R.id.et_content);
        // Makes the soft keyboard show a send action, which the listener below handles the same
        // way as the send button.
        editText.setImeOptions(EditorInfo.IME_ACTION_SEND);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Also accepts a hardware Enter key. The event is null for soft-keyboard actions,
                // which is why it is checked before getKeyCode. Returning true consumes the
                // action.
                if (actionId == EditorInfo.IME_ACTION_SEND
                        || (event != null
                        && KeyEvent.KEYCODE_ENTER == event.getKeyCode())) {
                    new ChatHelper().sendMessage(activity, editText);
                    return true;
                }
                return false;
            }
        });
        audioCheckBox = this.findViewById(R.id.checkBox_Audio);

        // 点击事件
        ClickHandler buttonListener = new ClickHandler();
        // One handler instance serves every button and picks its action by view ID.
        this.findViewById(R.id.btn_about).setOnClickListener(buttonListener);
        this.findViewById(R.id.checkBox_Audio).setOnClickListener(buttonListener);
        this.findViewById(R.id.btn_sound).setOnClickListener(buttonListener);
        this.findViewById(R.id.btn_voice_input).setOnClickListener(buttonListener);
        this.findViewById(R.id.btn_edit_input).setOnClickListener(buttonListener);
        this.findViewById(R.id.btn_iat_progressImage).setOnClickListener(buttonListener);

        // 加载欢迎信息
        String welText;
        // An empty deviceId takes the warning branch: only the warning is shown, and the mic and
        // send buttons get no click listener, so taps on them do nothing. The keyboard send action
        // set above still works.
        if (TextUtils.isEmpty(PermissionHelper.deviceId)) {
            welText = "小熊猫不能陪主人聊天\n小熊猫无法得知主人是谁\n请在权限设置中开启小熊猫的权限";
        } else {
            chatController.addMessage("点击下方麦克风可进行语音识别,点击编辑按钮可进行文字发送", true, false);
            // 随机欢迎语
            String[] welTipList = {
                    "有时候我还是会想那些曾经过往的岁月，那些曾和你一起走过的路，那些曾让你我想起的过往，虽岁月荏苒如白驹过隙匆匆那年，可有些场景似乎浮现如眼前，我还是会想起你，还是在某一刻像疯子一样的思念着你，即便你过的很好还是不好。此时总是不免感叹一声：这辈子走过最深的路就是主人你的套路",
                    "主人，好想你噢，你知道什么是聊天的正确打开方式吗？",
                    "好无聊啊，让我们来一些更深入更正经的话题，主人你敢来聊吗？",
                    "给你一个忠告，要是你心理承受能力不强，还是不要来找我比较好",
                    "一顿操作猛如虎，一看战绩0-5，说的就是小熊猫我拉，主人让我们来聊聊峡谷里的故事吧！",
                    "这位地球人你好，我是来自火星的小熊猫，我可以陪你聊天哦，还可以讲笑话，记得经常来找我哦",
                    "小熊猫这么能聊，才不是为了哄主人你开心呢，人家只是性格很多变而已",
                    "恭喜你活抓一只呆萌的小熊猫，小熊猫聊天什么的都是因为自己喜欢，才不是因为主人你，哼！",
                    "你是我患得患失的梦，我是你可有可无的人。 毕竟这穿越山河的箭，刺的都是用情至疾的人"};
            // Seeded with the current time; nextInt(9) yields 0 to 8, so any of the nine tips can
            // be chosen.
            welText = welTipList[new Random(System.currentTimeMillis()).nextInt(welTipList.length)];
            findViewById(R.id.btn_iat_input).setOnClickListener(buttonListener);
            findViewById(R.id.btn_send).setOnClickListener(buttonListener);
        }
        // Posted in both branches; when permissions are present it follows the usage hint.
        chatController.addMessage(welText, true, false);

        // 初始化市场评级
        new MarketRater().schedulePrompt(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Looked up after setContentView, because before that the layout is not inflated and
        // findViewById would return null.
        bottomView = this.findViewById(R.id.edit_bottom);

        // 设置页面控件
        setupViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        new SpeechManager().release();
        new TtsManager().stop();
        // Ends the whole process after releasing speech and TTS, so the static state in ChatConfig
        // and ChatHelper does not carry into a later launch.
        System.exit(0);
    }

    /**
     * 捕获返回键，确认是否退出.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is always consumed, and only the dialog's confirm closes the screen; no
            // callback is passed for the second choice.
            new DialogHelper().showConfirm(this, R.string.title_name, R.string.exit_app,
                    new DialogHelper.Callback() {

                        @Override
                        public void onConfirm() {
                            MainActivity.this.finish();
                        }
                    },
                    null);

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        // 停止语音播放
        new TtsManager().setEnabled(false);
        // Together with the TtsManager call above, this switches speech off on every pause;
        // onResume does not switch either one back on.
        new SpeechManager().setActive(false);
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1 is handled; results for any other code are ignored.
        if (requestCode == 1) {
            for (int i = 0; i < permissions.length; i++) {
                if (permissions[i].equals(android.Manifest.permission.RECORD_AUDIO)) {
                    // Flags are matched by permission name, and grantResults[i] is read as the
                    // result for permissions[i]. An empty results array, as happens when the
                    // request is interrupted, sets the flag to false.
                    PermissionHelper.recordAudioGranted = grantResults.length > 0 && grantResults[i] == PackageManager.PERMISSION_GRANTED;
                } else if (permissions[i].equals(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    PermissionHelper.storageGranted = grantResults.length > 0 && grantResults[i] == PackageManager.PERMISSION_GRANTED;
                }
            }
        }
    }

    /**
     * Activity重新回到前台时，若已访问过市场则记录版本
     */
    @Override
    protected void onResume() {
        // After a visit to the market, the current version is saved and rating is re-enabled.
        // marketVisited is not cleared here, so this repeats on every resume.
        if (MarketRater.marketVisited) {
            new MarketRater().saveVersion(this);
            MarketRater.rateEnabled = true;
        }
        super.onResume();
    }

    // ========== 内部类：按钮点击事件监听管理类 ==========
    private class ClickHandler implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_about:
                    // 关于我们
                    navigateTo(activity, AboutActivity.class);
                    break;
                case R.id.checkBox_Audio:
                    // 语音回复勾选
                    ChatConfig.audioEnabled = !ChatConfig.audioEnabled;
                    // The checkbox is set from the flag after the toggle, so it always shows
                    // ChatConfig.audioEnabled even if the view's own toggle fell out of step.
                    audioCheckBox.setChecked(ChatConfig.audioEnabled);
                    break;
                case R.id.btn_sound:
                    // 声音反馈
                    ChatConfig.soundEnabled = !ChatConfig.soundEnabled;
                    new ChatController().setSoundEnabled(activity, ChatConfig.soundEnabled, true);
                    break;
                case R.id.btn_voice_input:
                    // 切换到语音输入
                    new ChatController().setChatMode(activity, true, true);
                    break;
                case R.id.btn_edit_input:
                    // 切换到文本输入
                    new ChatController().setChatMode(activity, false, true);
                    break;
                case R.id.btn_send:
                    // 发送文字消息
                    new ChatHelper().sendMessage(activity, editText);
                    break;
                case R.id.btn_iat_progressImage:
                    // 语音输入子功能：停止录音
                    new ChatController().resetStatus();
                    break;
                case R.id.btn_iat_input:
                    // 语音输入子功能：开始录音
                    editText.setText(null);
                    new ChatController().startVoiceInput();
                    break;
                default:
                    break;
            }
        }
    }
}
