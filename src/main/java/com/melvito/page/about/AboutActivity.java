/*
 * Shows the about screen. AboutPageHelper fills in the version, deploy-time and remote about
 * texts, and one listener routes four views by id: back closes the screen, the check button starts
 * an update check, the privacy button opens PrivacyActivity, and the reward picture asks for
 * confirmation before saving itself to the gallery.
 */
package com.melvito.page.about;

import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.melvito.PandaChatRobot.R;
import com.zenvito.app.BaseActivity;
import com.zenvito.update.IntentHelper;
import com.zenvito.update.UpdateChecker;

public class AboutActivity extends BaseActivity {

    /**
     * Lets the inner listener pass this activity to the helpers.
     */
    BaseActivity hostActivity = this;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.about);

        // 设置软件版本
        new AboutPageHelper().showVersionInfo(this);
        //初始化监听
        ButtonClickListener listener = new ButtonClickListener();
        findViewById(R.id.btnBack).setOnClickListener(listener);
        findViewById(R.id.aboutCheckButton).setOnClickListener(listener);
        findViewById(R.id.privacyCheckButton).setOnClickListener(listener);
        findViewById(R.id.rewardPic).setOnClickListener(listener);

    }

    private class ButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            int viewId = view.getId();
            if (viewId == R.id.rewardPic) {
                new AboutPageHelper().confirmReward(hostActivity, R.id.rewardPic);
            } else if (viewId == R.id.btnBack) {
                AboutActivity.this.finish();
            } else if (viewId == R.id.aboutCheckButton) {
                new UpdateChecker().checkUpdate(hostActivity, true, true);
            } else if (viewId == R.id.privacyCheckButton) {
                IntentHelper.startActivity(hostActivity, PrivacyActivity.class);
            }

        }
    }
}
