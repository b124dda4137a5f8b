/*
 * Builds a simple dialog entirely in code. The Builder collects the title, message, button texts
 * and listeners. create lays these out as a padded vertical LinearLayout, with the two text views
 * above a row of equal-width buttons. Each button passes the dialog and the matching
 * DialogInterface constant to its listener, or dismisses the dialog when it has no listener.
 */
package com.zenvito.component;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Dialog with a title, a message, OK and an optional Cancel, built through its Builder. The views
 * carry the framework's ids (title, message, button1 for OK, button2 for Cancel).
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context);
        // Has to run before setContentView in create; the title is shown by its own text view
        // rather than a window title bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public static class Builder {
        /**
         * Used for string lookups, display density and every view the dialog creates.
         */
        private final Context context;
        private String title;
        private String message;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * The resource-id overloads resolve the string when called, through the builder's context.
         */
        public Builder setTitle(int title) {
            return setTitle(context.getString(title));
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(int text, DialogInterface.OnClickListener listener) {
            return setPositiveButton(context.getString(text), listener);
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int text, DialogInterface.OnClickListener listener) {
            return setNegativeButton(context.getString(text), listener);
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        public CustomDialog create() {
            final CustomDialog dialog = new CustomDialog(context);
            // 16dp in pixels. At density 2.0 this gives 32 px; the cast truncates, so density 1.33
            // gives 21.
            int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setPadding(pad, pad, pad, pad);
            // The title and message views are always added, even when their text was never set.
            addText(layout, android.R.id.title, title, 20);
            addText(layout, android.R.id.message, message, 16);
            LinearLayout buttons = new LinearLayout(context);
            // Cancel exists only when a negative listener was given.
            if (negativeListener != null) {
                // Added first, so Cancel sits to the left of OK when it is present.
                addButton(buttons, dialog, android.R.id.button2, negativeText, negativeListener,
                        DialogInterface.BUTTON_NEGATIVE);
            }
            // OK is always added; with no positive text set its label is empty, and with no
            // listener it only dismisses.
            addButton(buttons, dialog, android.R.id.button1, positiveText, positiveListener,
                    DialogInterface.BUTTON_POSITIVE);
            layout.addView(buttons);
            dialog.setContentView(layout);
            return dialog;
        }

        private void addText(LinearLayout layout, int id, String text, float size) {
            TextView view = new TextView(context);
            view.setId(id);
            view.setText(text);
            view.setTextSize(size);
            // The bottom padding equals the layout's own padding, which spaces the title, message
            // and buttons evenly.
            view.setPadding(0, 0, 0, layout.getPaddingTop());
            layout.addView(view);
        }

        private void addButton(LinearLayout buttons, final CustomDialog dialog, int id, String text,
                               final DialogInterface.OnClickListener listener, final int which) {
            Button button = new Button(context);
            button.setId(id);
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When a listener is given, the dialog stays open unless that listener
                    // dismisses it.
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
            // Zero width with weight 1 splits the row evenly: a lone button takes the full width,
            // and two take half each.
            buttons.addView(button, new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        }
    }
}
