/*
 * Wraps two chat-screen actions: handing typed text to a new ChatController for sending, and
 * switching the voice-input controls between their idle and listening looks. setListening works
 * through the static baseActivity, so setBaseActivity must be called with the current screen
 * first, or its view lookups fail on null. sendMessage uses the activity passed in instead.
 */
package com.melvito.page.main;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.EditText;

import com.melvito.PandaChatRobot.R;
import com.melvito.page.main.chat.ChatController;
import com.zenvito.app.BaseActivity;

// ===== 聊天帮助类
public class ChatHelper {

    /**
     * Shared by every ChatHelper instance, so it holds whichever activity was set last.
     */
    public static BaseActivity baseActivity;

    public static BaseActivity getBaseActivity() {
        return baseActivity;
    }

    public static void setBaseActivity(BaseActivity baseActivity) {
        ChatHelper.baseActivity = baseActivity;
    }

    /**
     * 发送指定内容的文本消息
     */
    public void sendMessage(BaseActivity activity, EditText editText) {
        // 获取文字内容
        String content = editText.getText().toString();
        // Cleared before the send call, so the shared flag is already false when ChatController
        // runs.
        ChatConfig.editSending = false;
        // 准备发送
        new ChatController().send(activity, content);
    }

    /**
     * 设置语音输入状态
     */
    public void setListening(boolean listening) {
        final View iatProgressImage = baseActivity.findViewById(R.id.btn_iat_progressImage);
        final View iatInput = baseActivity.findViewById(R.id.btn_iat_input);
        if (listening) {
            iatInput.setVisibility(View.GONE);
            LinearInterpolator lin = new LinearInterpolator(); //设置动画匀速运动
            // Pivots at the view's centre (0.5 of its own width and height) and turns one full
            // circle every 1440 ms, which is 250 degrees per second. It loops until clearAnimation
            // runs in the idle branch.
            RotateAnimation ra = new RotateAnimation(0f, 360f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            ra.setDuration(1440L); //设置动画持续时长
            ra.setRepeatCount(Animation.INFINITE);
            //常驻循环旋转
            ra.setInterpolator(lin);//不停顿
            iatProgressImage.setAnimation(ra);
            iatProgressImage.startAnimation(ra);
            iatProgressImage.setVisibility(View.VISIBLE);

            // The send and mic buttons are disabled while listening, so neither can be tapped
            // again mid-recording; the else branch re-enables both.
            baseActivity.findViewById(R.id.btn_send).setEnabled(false);
            baseActivity.findViewById(R.id.btn_iat_input).setEnabled(false);
        } else {
            iatProgressImage.clearAnimation();
            iatProgressImage.setVisibility(View.GONE);
            iatInput.setVisibility(View.VISIBLE);

            baseActivity.findViewById(R.id.btn_send).setEnabled(true);
            baseActivity.findViewById(R.id.btn_iat_input).setEnabled(true);
        }
    }
}
