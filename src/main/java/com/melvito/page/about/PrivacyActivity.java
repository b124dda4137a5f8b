/*
 * Shows the privacy text, which PrivacyLoader loads into the text view; the back button closes the
 * screen.
 */
package com.melvito.page.about;

import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.melvito.PandaChatRobot.R;
import com.zenvito.app.BaseActivity;
import com.zenvito.update.PrivacyLoader;

public class PrivacyActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.privacy);
        findViewById(R.id.btnBack).setOnClickListener(new BackClickListener());
        new PrivacyLoader().loadPrivacyText(this, findViewById(R.id.privacy_textView));
    }

    private class BackClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // This listener is only attached to btnBack, so the check always passes here.
            if (view.getId() == R.id.btnBack) {
                PrivacyActivity.this.finish();
            }
        }
    }
}
