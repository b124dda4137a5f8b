/*
 * Checks whether a newer app version is published remotely and, depending on flags, offers a store
 * link or reports the outcome. checkUpdate guards with AppConfig.checking, then, if online, passes
 * hasNewVersion to TaskRunner.runInBackground and handles its Boolean in the callback.
 * hasNewVersion refetches the version and update text into AppConfig.store only when the cached
 * version entry decrypts empty, then compares the decrypted remote version code with the installed
 * one. showUpdateDialog reads the update text that this same fetch stored.
 */
package com.zenvito.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.melvito.PandaChatRobot.R;
import com.zenvito.app.BaseActivity;
import com.zenvito.app.ConfigDecryptor;
import com.zenvito.app.TaskRunner;
import com.zenvito.app.ToastUtil;
import com.zenvito.net.NetworkUtil;
import com.zenvito.util.DialogHelper;
import com.zenvito.util.PackageInfoHelper;
import com.zenvito.util.TextUtil;

import java.util.HashMap;

public class UpdateChecker {
    //需从网络获取的配置键
    private String[] getCheckKeys() {
        // Both keys go in one request, so a single fetch refreshes the version code and the text
        // for the update dialog.
        return new String[]{AppConfig.updateVerKey, AppConfig.updateInfoKey};
    }

    //返回配置值，解码为空的项返回空串
    private String[] getCheckValues(Context ctx) {
        //这里只提取了更新所需的信息
        String[] keys = getUpdateKeys();

        String[] values = new String[keys.length];
        for (int i = 0; i < keys.length; i++) {
            // decodeOrEmpty yields the stored ciphertext itself, or "" when it decrypts empty;
            // only emptiness matters here.
            values[i] = new TextUtil().decodeOrEmpty(AppConfig.store.get(keys[i]));
        }
        return values;
    }

    private boolean hasNewVersion(BaseActivity ctx) {
        //检测从网络上取值，并将其存入配置仓库中
        String[] keys = getCheckKeys();
        String[] vals = getCheckValues(ctx);

        // Only the version entry is tested, so once it decrypts non-empty, later calls reuse the
        // cached store without a network request.
        if (new TextUtil().anyEmpty(vals)) {//值确定无效
            //从网络获取数据
            HashMap<String, String> map = ConfigLoader.fetchConfig(keys);

            //将返回结果存入配置仓库
            String value;
            for (String key : keys) {
                value = new TextUtil().getMapValue(map, key);

                // A key absent from the reply, including every key when the fetch failed and the
                // map is empty, is stored as "" and overwrites the earlier value.
                AppConfig.store.put(key, value);
            }
        }

        //取值比较
        int currVer = new PackageInfoHelper().getVersionCode(ctx);
        // A missing or non-numeric decrypted value parses to 0, making the result false; e.g.
        // installed 12 and remote 13 gives true, remote 12 gives false.
        int newerVer = TextUtil.parseIntSafe(ConfigDecryptor.getInstance().decrypt(AppConfig.store.get(AppConfig.updateVerKey)));
        return currVer < newerVer;
    }

    private String[] getUpdateKeys() {
        return new String[]{AppConfig.updateVerKey};
    }

    private void showUpdateDialog(final BaseActivity ctx) {
        String updateInfo = AppConfig.store.get(AppConfig.updateInfoKey);
        updateInfo = ConfigDecryptor.getInstance().decrypt(updateInfo);
        if (!TextUtils.isEmpty(updateInfo)) {
            //将字面的\n替换为换行
            updateInfo = updateInfo.replaceAll("\\\\n", "\n");
        }
        // Has both buttons because a confirm callback is given; confirm opens the store page, and
        // the null decline callback means Cancel only closes the dialog.
        new DialogHelper().showConfirm(ctx, R.string.update_title, updateInfo + "\n\n" + ctx.getString(R.string.update_yes), new DialogHelper.Callback() {
            @Override
            public void onConfirm() {
                try {
                    Uri uri = Uri.parse("market://details?id=" + ctx.getPackageName());
                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ctx.startActivity(it);
                } catch (Exception e) {
                    // startActivity throws ActivityNotFoundException when no app handles market:
                    // links, which lands here.
                    new DialogHelper().showMessage(ctx, R.string.msg_title, R.string.no_market);
                }
            }
        }, null);
    }

    //显示更新信息，bShowNew是否显示新版本对话框，notifyNoUpdate 是否通告无新版本
    public void checkUpdate(final BaseActivity ctx, final boolean bShowNew, final boolean notifyNoUpdate) {
        // A second call while a check is pending only toasts; the flag is cleared in the result
        // callback or in the offline branch.
        if (AppConfig.checking) ToastUtil.showToast(ctx, R.string.update_check_ing);
        else {
            AppConfig.checking = true;
            if (NetworkUtil.isConnected(ctx)) {
                new TaskRunner().runInBackground(ctx, new TaskRunner.Supplier() {

                    @Override
                    public Object get() {
                        return hasNewVersion(ctx);
                    }
                }, new TaskRunner.Callback() {

                    @Override
                    public void onResult(Object result) {
                        // The Supplier returns hasNewVersion's boolean boxed, so this cast holds.
                        boolean newVer = (Boolean) result;
                        if (!newVer) {
                            if (notifyNoUpdate) {
                                //是否取到值?

                                String versionValue = ConfigDecryptor.getInstance().decrypt(AppConfig.store.get(AppConfig.updateVerKey));
                                // An empty decrypted version means the fetch produced nothing, so
                                // a failed check is reported instead of "no update".
                                if (TextUtils.isEmpty(versionValue))
                                    new DialogHelper().showMessage(ctx, R.string.update_check_failure);
                                else
                                    new DialogHelper().showMessage(ctx, R.string.update_check, R.string.update_no);
                            }
                        } else if (bShowNew) {
                            showUpdateDialog(ctx);
                        }
                        // Cleared after the result is handled, so a new check can start.
                        AppConfig.checking = false;
                    }
                });
            } else {
                if (notifyNoUpdate) {
                    new DialogHelper().showMessage(ctx, R.string.msg_title, R.string.network_not_connect);
                }
                // Offline checks finish at once, so the flag is reset here without a background
                // task.
                AppConfig.checking = false;
            }
        }
    }
}
