/*
 * Tracks runtime permission state and a derived device id in static fields shared across the app.
 * On Android 6.0 (API 23, M) and later it reads the current grant with checkSelfPermission and,
 * when asked, starts the system request on the given activity. Below that level, hasPermission
 * reports every permission as granted. The rationale dialogs route a confirm tap back into the
 * same check-and-request helpers. The answer to a request arrives asynchronously, and this class
 * does not update its flags from it.
 */
package com.zenvito.app;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;

import com.melvito.PandaChatRobot.R;
import com.zenvito.util.DialogHelper;
import com.zenvito.util.PackageInfoHelper;

import java.util.UUID;

public class PermissionHelper {
    /**
     * Static, so every PermissionHelper instance and caller sees the same flags; each keeps its
     * last checked value until a check runs again.
     */
    public static boolean recordAudioGranted;
    public static boolean storageGranted;
    public static String deviceId = "";
    /**
     * Passed as the request code to requestPermissions, and it gates the check in checkRecordAudio
     * and initPermissions.
     */
    private int requestCode = 1;

    /**
     * check if to apply for record audio permission
     * @param activity BaseActivity
     * @param status true to apply for record audio permission, false just check
     */
    private void checkRecordAudio(BaseActivity activity, boolean status) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (requestCode == 1) {
                recordAudioGranted = hasPermission(activity, Manifest.permission.RECORD_AUDIO);
            }
            // The request starts only when status is true; with false the call just refreshes the
            // flag.
            if (status && !recordAudioGranted) {
                String[] permissions = new String[]{
                        Manifest.permission.RECORD_AUDIO
                };
                requestPermissions(activity, permissions, requestCode);
            }
        } else {
            // Before API 23 permissions are granted at install time, so the flag is set without
            // asking.
            recordAudioGranted = true;
        }
    }
    private void requestPermissions(BaseActivity activity, String[] permissions, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Activity.requestPermissions exists only from API 23, hence the guard. The user's
            // answer goes to the activity's onRequestPermissionsResult, not back here.
            activity.requestPermissions(permissions, requestCode);
        }
    }
    private static boolean hasPermission(BaseActivity activity, String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        }
        return true;
    }
    private String buildDeviceId() {
        // Fifteen digits: "35" followed by the last digit of each of thirteen Build string
        // lengths. For example, a BRAND of "google" (6 characters) contributes 6.
        String deviceId = "35" +
                (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) +
                (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10) +
                (Build.DISPLAY.length() % 10) + (Build.HOST.length() % 10) +
                (Build.ID.length() % 10) + (Build.MANUFACTURER.length() % 10) +
                (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10) +
                (Build.TAGS.length() % 10) + (Build.TYPE.length() % 10) +
                (Build.USER.length() % 10);
        try {
            // Read as a static field through reflection; any failure, including a null value,
            // falls back to the fixed "serial" hash below.
            String serial = Build.class.getField("SERIAL").get(null).toString();
            // The two 32-bit hash codes are widened to longs to form the UUID halves, so the same
            // build properties and serial always give the same id.
            return new UUID(deviceId.hashCode(), serial.hashCode()).toString();
        } catch (Exception e) {
            return new UUID(deviceId.hashCode(), "serial".hashCode()).toString();
        }
    }
    private void checkStoragePermission(BaseActivity activity, boolean status) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Only write access is checked, but read and write are requested together.
            storageGranted = hasPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (status && !storageGranted) {
                String[] permissions = new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                };
                requestPermissions(activity, permissions, requestCode);
            }
        }
    }

    public String getDeviceId(){
        try{
            // UUID.toString has 36 characters with four hyphens, so removing them leaves 32 hex
            // digits; any failure yields "".
            return buildDeviceId().replace("-", "");
        }
        catch(Exception ex){

        }
        return "";
    }
    /**
     * Fits a string to exactly count characters using zeros. With pre, it keeps the first count
     * characters or pads on the right; otherwise it keeps the last count or pads on the left. For
     * example, ("42", 5, false) gives "00042" and ("12345", 3, true) gives "123".
     */
    public String padString(String string, int count, boolean pre) {
        StringBuilder sb = new StringBuilder();
        int begin = 0;
        int end = 0;
        if (pre) {
            if (string.length() >= count) {
                end = count;
            }
            else {
                sb.append(string);
                for (int i = string.length(); i < count; i++) {
                    sb.append("0");
                }
                return sb.toString();
            }
        }
        else {
            if (string.length() >= count) {
                begin = string.length() - count;
                end = string.length();
            }
            else {
                for (int i = string.length(); i < count; i++) {
                    sb.append("0");
                }
                sb.append(string);
                return sb.toString();
            }
        }
        return string.substring(begin, end);
    }

    /**
     * prompt for permission application
     * @param activity BaseActivity
     */
    public void showRecordAudioRationale(BaseActivity activity){
        // The accept button's callback re-runs the audio check with status true, which starts the
        // request if access is still denied; cancel passes no callback.
        new DialogHelper().showConfirmWithButtons(activity, R.string.ops_title,
                R.string.ops_get_record_audio, PackageInfoHelper.getResourceString(activity, R.string.accept),
                new DialogHelper.Callback() {
                    @Override
                    public void onConfirm() {
                        checkRecordAudio(activity, true);
                    }
                }, PackageInfoHelper.getResourceString(activity, R.string.cancel), null);
    }
    public void initPermissions(BaseActivity activity, boolean status, String[] permissions) {
        // The device id is refreshed on every call, even below API 23, where the method then
        // returns without touching either flag.
        deviceId = getDeviceId();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        if (requestCode == 1) {
            boolean audio = hasPermission(activity, Manifest.permission.RECORD_AUDIO);
            recordAudioGranted = audio;
            storageGranted = hasPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // The given permissions array is requested only when audio access is missing; a
            // missing storage grant alone triggers no request.
            if (status && !audio) {
                requestPermissions(activity, permissions, requestCode);
            }
        } else {
            recordAudioGranted = true;
        }
    }


    /**
     * Same dialog flow as the audio rationale, but accepting runs the storage check, which
     * requests read and write access.
     */
    public void showStorageRationale(BaseActivity activity){
        new DialogHelper().showConfirmWithButtons(activity, R.string.ops_title,
                R.string.ops_get_sd, PackageInfoHelper.getResourceString(activity, R.string.accept),
                new DialogHelper.Callback() {
                    @Override
                    public void onConfirm() {
                        checkStoragePermission(activity, true);
                    }
                }, PackageInfoHelper.getResourceString(activity, R.string.cancel), null);
    }
}
