package com.melvito.page.about;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.melvito.PandaChatRobot.R;
import com.zenvito.app.BaseActivity;
import com.zenvito.update.PrivacyLoader;

/**
 * Shows the privacy text loaded into privacy_textView, with a back button.
 */
public class PrivacyActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.privacy);
        BackClickListener listener = new BackClickListener();
        findViewById(R.id.btnBack).setOnClickListener(listener);
        TextView textView = (TextView) findViewById(R.id.privacy_textView);
        new PrivacyLoader().loadPrivacyText(this, textView);
    }

    private class BackClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            int viewId = view.getId();
            // Only btnBack uses this listener. The check keeps any other view from closing the
            // screen.
            if (viewId == R.id.btnBack) {
                PrivacyActivity.this.finish();
            }
        }
    }
}
