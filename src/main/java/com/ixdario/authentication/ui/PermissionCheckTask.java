/*
 * Runnable for LoginMessageHintActivity. When the activity reports missing permissions on API 23
 * or later, it requests camera, audio recording and external storage writing with request code
 * 113. Otherwise it opens FaceLiveDetectActivity with a "from" extra naming the login hint screen,
 * and closes that screen.
 */
package com.ixdario.authentication.ui;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

class PermissionCheckTask implements Runnable {
    PermissionCheckTask(LoginMessageHintActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {

        // Before API 23 permissions are granted at install, so older devices always go straight to
        // face detection. The permission result returns to the activity tagged 113.
        if (activity.lacksPermissions()  && Build.VERSION.SDK_INT >= 23) {
            ActivityCompat.requestPermissions(activity, new String[] { Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE }, 113);
        } else {
            Intent intent = new Intent();
            intent.setClass(activity, FaceLiveDetectActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("from", "LoginMessageHintActivity");
            intent.putExtras(bundle);
            activity.startActivity(intent);
            activity.finish();
        }

    }

    final LoginMessageHintActivity activity;
}
