/*
 * Reacts to gesture checks on a GestureVerifyActivity. On success it clears the drawing, opens
 * MainActivity and closes the verify screen. Each failure increments the activity's errorCount and
 * shows a shaking red tip; when the count reaches five, a toast is shown, the count goes back to
 * zero and the activity closes without opening MainActivity. onGestureInput runs no code here.
 */
package com.ixdario.authentication.ui;

import android.content.Intent;
import android.text.Html;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.ixdario.authentication.R;
import com.ixdario.authentication.widget.GestureCallback;

class GestureVerifyCallback implements GestureCallback {
    GestureVerifyCallback(GestureVerifyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGestureInput(String data) {

    }

    @Override
    public void onSuccess() {
        activity.gestureView.clearDrawLines(0);
        Toast.makeText(activity, "密码正确", Toast.LENGTH_LONG).show();
        Intent mainActivity = new Intent(activity, MainActivity.class);
        activity.startActivity(mainActivity);
        activity.finish();
    }

    @Override
    public void onFailure() {
        activity.errorCount++;
        activity.gestureView.clearDrawLines(1300);
        String msg = "<font color='#c70c1e'>密码错误</font>";
        activity.tipText.setText(Html.fromHtml(msg));
        Animation shake = AnimationUtils.loadAnimation(activity, R.anim.shake);
        activity.tipText.startAnimation(shake);
        // The test is for exactly 5. The count is set back to 0 before finish() runs.
        if (activity.errorCount == 5) {
            Toast.makeText(activity.getApplicationContext(), "已经出错五次,请重新设置!!!", Toast.LENGTH_LONG).show();
            activity.errorCount = 0;
            activity.finish();
        }

    }

    final GestureVerifyActivity activity;
}
