/*
 * Supports the about page. It fills the version, deploy-time and about texts from AppConfig.store
 * after decrypting them with ConfigDecryptor. On confirmation it captures a view as a bitmap and
 * saves it as a JPEG under DCIM. Control runs confirmReward, then captureView, then saveToGallery.
 */
package com.melvito.page.about;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.melvito.PandaChatRobot.R;
import com.melvito.page.main.ChatConfig;
import com.zenvito.app.BaseActivity;
import com.zenvito.app.ConfigDecryptor;
import com.zenvito.app.PermissionHelper;
import com.zenvito.update.AppConfig;
import com.zenvito.util.DialogHelper;
import com.zenvito.util.MarketRater;
import com.zenvito.util.PackageInfoHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

class AboutPageHelper {

    /**
     * The target folder depends on brand: Xiaomi devices get DCIM/Camera, all others get DCIM
     * directly.
     */
    private void saveToGallery(Context context, Bitmap bmp, String picName) {
        String fileName;
        if (Build.BRAND.equals("Xiaomi")) { // 小米手机
            fileName = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/" + picName;
        } else {
            fileName = Environment.getExternalStorageDirectory().getPath() + "/DCIM/" + picName;
        }
        File file = new File(fileName);
        if (file.exists()) {
            boolean success = file.delete();
            // A failed delete only shows a toast; the output stream below then overwrites the
            // existing file.
            if (!success) {
                new DialogHelper().showToast(context, "delete was not successful.");
            }
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG at quality 90; the image is inserted into MediaStore only when compression
            // succeeds.
            if (bmp.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                out.flush();
                out.close();
                MediaStore.Images.Media.insertImage(context.getContentResolver(),
                        file.getAbsolutePath(), picName, null);

            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        // The scan broadcast is sent even if writing failed.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + fileName)));
    }

    private void captureView(BaseActivity activity, int id) {
        // 判断权限
        if (!PermissionHelper.storageGranted && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            new PermissionHelper().showStorageRationale(activity);
            return;
        }
        try {
            View view = activity.findViewById(id);
            view.buildDrawingCache();
            // A copy, so that recycling it below leaves the view's own cache intact.
            Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
            saveToGallery(activity, bitmap, ChatConfig.rewardImageName + ".JPEG");
            if (!bitmap.isRecycled()) {
                bitmap.recycle();// 自由选择是否进行回收
            }
        } catch (Exception ignored) {
        }

        // Runs whether or not the capture succeeded, since exceptions above are swallowed.
        new DialogHelper().showToast(activity, R.string.about_msg_reward, Toast.LENGTH_LONG);
        new MarketRater().hasNewerVersion(activity);
    }

    private TextView findTextView(BaseActivity activity, int id) {
        return activity.findViewById(id);
    }

    void showVersionInfo(BaseActivity activity) {
        String aboutVer = activity.getString(R.string.version) + "：" +
                PackageInfoHelper.getVersionName(activity);
        String deployTime = activity.getString(R.string.deploy_time) + "：" +
                ConfigDecryptor.getInstance().decrypt(AppConfig.store.get(AppConfig.timeParamKey));
        findTextView(activity, R.id.aboutCurVerText).setText(aboutVer);
        findTextView(activity, R.id.aboutDeployTimeText).setText(deployTime);
        String remoteAbout = AppConfig.store.get(AppConfig.aboutInfoKey);
        remoteAbout = ConfigDecryptor.getInstance().decrypt(remoteAbout);
        if (!TextUtils.isEmpty(remoteAbout)) {
            ((TextView) activity.findViewById(R.id.aboutInfo)).setText(remoteAbout.replaceAll("\\\\n", "\n"));
        }

    }

    /**
     * captureView runs only from the confirm callback; no cancel callback is passed.
     */
    void confirmReward(final BaseActivity activity, int id) {
        new DialogHelper().showConfirm(activity, R.string.thank_you, R.string.about_save_reward,
                new DialogHelper.Callback() {
                    @Override
                    public void onConfirm() {
                        captureView(activity, id);
                    }
                }, null);
    }
}
