/*
 * Builds confirm and message dialogs on CustomDialog and shows toasts. The public
 * showMessage/showConfirm overloads resolve resource ids to strings and funnel into
 * showConfirmDialog, or into showConfirmDialogWithButtons for custom button labels. A dialog gets
 * a Cancel button only when a confirm callback is passed, so the message overloads, which pass
 * none, show a single OK button. Neither dialog closes on an outside touch. Toasts are either made
 * fresh per call or, through showToastText, one static Toast is reused.
 */
package com.zenvito.util;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.Toast;

import com.zenvito.component.CustomDialog;

public class DialogHelper {
    /**
     * Created lazily on the application context, because this static field outlives any activity,
     * and reused by showToastText so successive calls update one toast.
     */
    private static Toast toast;

    /**
     * An empty title falls back to the platform alert title; cback runs on OK, cbDenied on Cancel,
     * and the dialog is dismissed after either.
     */
    private void showConfirmDialog(Context ctx, String title, String msg, final Callback cback, final Callback cbDenied) {
        CustomDialog.Builder dlgBuilder = new CustomDialog.Builder(ctx);
        if (TextUtils.isEmpty(title)) {
            dlgBuilder.setTitle(android.R.string.dialog_alert_title);
        } else {
            dlgBuilder.setTitle(title);
        }
        dlgBuilder.setMessage(msg);
        dlgBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    if (cback != null)
                        cback.onConfirm();
                } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                    if (cbDenied != null)
                        cbDenied.onConfirm();
                }

                // Dismissal follows the callback step, so OK closes the dialog whether or not
                // cback is null.
                dialog.dismiss();
            }
        });

        // Without a confirm callback there is no choice to decline, so the dialog is a plain
        // message with OK only.
        if (cback != null) {
            // Cancel calls cbDenied, if set, then dismisses.
            dlgBuilder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (cbDenied != null)
                        cbDenied.onConfirm();
                    dialog.dismiss();
                }
            });
        }

        CustomDialog diag = dlgBuilder.create();
        //不可按空白处取消
        diag.setCanceledOnTouchOutside(false);
        diag.show();
    }

    /**
     * Like showConfirmDialog but with caller-chosen labels: an empty btnText becomes the platform
     * OK label and an empty btnCancelText the platform Cancel label, the latter only when cback is
     * set.
     */
    private void showConfirmDialogWithButtons(Context ctx, String title, String msg, String btnText, final Callback cback, String btnCancelText, final Callback cbDenied) {
        CustomDialog.Builder dlgBuilder = new CustomDialog.Builder(ctx);
        if (TextUtils.isEmpty(title)) {
            dlgBuilder.setTitle(android.R.string.dialog_alert_title);
        } else {
            dlgBuilder.setTitle(title);
        }
        dlgBuilder.setMessage(msg);

        if (TextUtils.isEmpty(btnText)) btnText = ctx.getString(android.R.string.ok);
        dlgBuilder.setPositiveButton(btnText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    if (cback != null)
                        cback.onConfirm();
                } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                    if (cbDenied != null)
                        cbDenied.onConfirm();
                }

                dialog.dismiss();
            }
        });

        if (cback != null) {
            if (TextUtils.isEmpty(btnCancelText)) btnCancelText = ctx.getString(android.R.string.cancel);
            dlgBuilder.setNegativeButton(btnCancelText,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (cbDenied != null)
                                cbDenied.onConfirm();
                            dialog.dismiss();
                        }
                    });
        }

        CustomDialog diag = dlgBuilder.create();
        diag.setCanceledOnTouchOutside(false);
        diag.show();
    }

    //显示消息
    public void showMessage(Context ctx, int resId) {
        // Resolves to the String-title showConfirm, and the empty title shows the platform alert
        // title.
        showConfirm(ctx, "", resId, null, null);
    }

    //顺序为title, content
    public void showMessage(Context ctx, int title, int contentId) {
        // Both ints are resource ids resolved through ctx.getString, title first.
        showConfirm(ctx, title, contentId, null, null);
    }

    public void showConfirm(Context ctx, int title, int contentId, Callback cback, final Callback cbDenied) {
        // Both ids are resolved before the dialog is built, so an unknown id throws
        // Resources.NotFoundException here.
        showConfirmDialog(ctx, ctx.getString(title), ctx.getString(contentId), cback, cbDenied);
    }

    public void showConfirmWithButtons(Context ctx, int title, int msg, String btnText, Callback cback, String btnCancelText, final Callback cbDenied) {
        showConfirmDialogWithButtons(ctx, ctx.getString(title), ctx.getString(msg), btnText, cback, btnCancelText, cbDenied);
    }

    /**
     * Overload for text built at runtime, as UpdateChecker uses for the decrypted update notes.
     */
    public void showConfirm(Context ctx, int title, String content, Callback cback, Callback cbDenied) {
        showConfirmDialog(ctx, ctx.getString(title), content, cback, cbDenied);
    }

    //确定提示
    public void showMessage(Context ctx, String content) {
        showConfirmDialog(ctx, "", content, null, null);
    }

    /**
     * Makes a new Toast on each call, unlike showToastText.
     */
    public void showToast(Context ctx, String text, int duration) {
        Toast.makeText(ctx, text, duration).show();
    }

    public void showConfirm(Context ctx, String title, int content, Callback cback, final Callback cbDenied) {
        showConfirmDialog(ctx, title, ctx.getString(content), cback, cbDenied);
    }

    //复用同一个Toast显示文本
    public void showToastText(Context ctx, String text, int duration) {
        // The first caller's text and duration create the toast; later calls reuse it and only
        // reset duration and text.
        if (toast == null)
            toast = Toast.makeText(ctx.getApplicationContext(), text, duration);
        toast.setDuration(duration);
        toast.setText(text);
        toast.show();
    }

    //Toast显示提示
    public void showToast(Context ctx, int resId) {
        // Short duration is the default for resource-id toasts.
        showToast(ctx, resId, Toast.LENGTH_SHORT);
    }

    public void showToast(Context ctx, int resId, int duration) {
        Toast.makeText(ctx, resId, duration).show();
    }

    //Toast显示消息
    public void showToast(Context ctx, String text) {
        showToast(ctx, text, Toast.LENGTH_SHORT);
    }

    /**
     * One no-argument hook used for both the confirm and the decline actions.
     */
    public interface Callback {
        void onConfirm();
    }
}
