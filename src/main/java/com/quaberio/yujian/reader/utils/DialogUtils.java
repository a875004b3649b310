/*
 * Builds toasts and dialogs in code, without layout files. showProgressDialog assembles a panel of
 * views and passes it to showCustomDialog, which wraps any view in a bare dialog; both need the
 * activity as the window owner, and the caller is left to call show and later dismiss.
 */
package com.quaberio.yujian.reader.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Toasts and dialogs. The dialog builders return the dialog unshown: the caller shows it when its
 * activity can still take a window.
 */
public class DialogUtils {

    /** Shows msg for duration (Toast.LENGTH_SHORT or LENGTH_LONG), from any thread. */
    public static void showToast(final Activity activity, final String msg, final int duration) {
        // runOnUiThread runs at once when already on the UI thread and posts otherwise, since a
        // toast has to be made on a thread with a Looper.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The application context keeps the toast from holding a reference to the
                // activity.
                Toast.makeText(activity.getApplicationContext(), msg, duration).show();
            }
        });
    }

    /** A spinner with msg below it on a dark rounded panel; cancelable by back key and outside touch. */
    public static Dialog showProgressDialog(Activity activity, String msg, boolean cancelable,
                                           DialogInterface.OnCancelListener cancelListener) {
        // 20dp converted for the screen density serves as panel padding; half of it, 10dp,
        // separates the spinner from the text.
        int pad = DensityUtils.dipToPx(activity, 20);
        LinearLayout panel = new LinearLayout(activity);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setGravity(Gravity.CENTER);
        panel.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        // Black at alpha 0xCC (204 of 255), about 80% opaque.
        bg.setColor(0xCC000000);
        bg.setCornerRadius(DensityUtils.dipToPx(activity, 8));
        panel.setBackground(bg);
        panel.addView(new ProgressBar(activity));
        // Without a message the panel holds the spinner alone.
        if (!TextUtils.isEmpty(msg)) {
            TextView text = new TextView(activity);
            text.setText(msg);
            text.setTextColor(Color.WHITE);
            text.setPadding(0, pad / 2, 0, 0);
            panel.addView(text);
        }
        // The cancelable flag governs both the back key and outside touches, as applied in
        // showCustomDialog.
        return showCustomDialog(activity, panel, cancelable, cancelListener);
    }

    /** A title-less dialog on a transparent window holding view. */
    public static Dialog showCustomDialog(Activity activity, View view, boolean cancelable,
                                          DialogInterface.OnCancelListener cancelListener) {
        Dialog dialog = new Dialog(activity);
        // Must come before setContentView; requesting a window feature after content is set
        // throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        // A transparent window background lets the view's own shape, such as the rounded panel,
        // show without a frame around it.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        // A null listener is allowed and just means no callback on cancel.
        dialog.setOnCancelListener(cancelListener);
        return dialog;
    }
}
