/*
 * Shows a title-only alert over the given activity that cannot be cancelled, whose single confirm
 * button finishes that activity. dismiss does nothing until showDialog has run.
 */
package com.ixdario.livenesslib.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/** 提示框, 确认后关闭界面 */
public class DialogHelper {
    private final Activity activity;
    private AlertDialog dialog;

    public DialogHelper(Activity activity) {
        this.activity = activity;
    }

    public void showDialog(String message) {
        // setCancelable(false) keeps back presses and outside touches from closing the alert, so
        // the confirm button is the only way out and it always ends the activity.
        dialog = new AlertDialog.Builder(activity).setTitle(message).setCancelable(false)
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        activity.finish();
                    }
                }).create();
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
