/*
 * Fills a TextView with privacy text read from an app asset, decoded as UTF-8 and rendered as
 * HTML. If reading, decoding or rendering throws, it shows a fixed failure string instead.
 */
package com.zenvito.update;

import android.widget.TextView;

import com.melvito.PandaChatRobot.R;
import com.zenvito.app.BaseActivity;
import com.zenvito.io.AssetReader;
import com.zenvito.util.TextUtil;

public class PrivacyLoader {
    //获取隐私相关内容
    public void loadPrivacyText(BaseActivity ctx, final TextView tv) {
        try {
            //以UTF-8解码后按html格式显示
            byte[] rs = new AssetReader().readAsset(ctx, "privacy.sy", "privacy");
            String text = new String(rs, "UTF-8");
            tv.setText(TextUtil.htmlToSpanned(text));
        } catch (Exception ex) {
            tv.setText(R.string.update_privacy_failure);
        }
    }
}
