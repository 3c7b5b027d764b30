/*
 * Runs the two-step gesture setup for a GestureEditActivity, using the activity's settingFirst
 * flag and confirmPath as shared state. A drawing the activity calls invalid is rejected with a
 * red tip. The first valid drawing is stored as confirmPath, shown, and enables the reset text.
 * Any later valid drawing must equal confirmPath exactly; a match saves it under "value" in the
 * private "data" preferences and moves on to GestureVerifyActivity. onSuccess and onFailure run no
 * code here.
 */
package com.ixdario.authentication.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Html;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.ixdario.authentication.R;
import com.ixdario.authentication.widget.GestureCallback;

class GestureEditCallback implements GestureCallback {
    GestureEditCallback(GestureEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess() {

    }

    @Override
    public void onGestureInput(String data) {
        // An invalid drawing leaves settingFirst as it was, so the user stays on the same step.
        if (!activity.isValidGesture(data)) {
            String msg = "<font color='#c70c1e'>最少链接4个点,请重新输入</font>";
            activity.tipText.setText(Html.fromHtml(msg));
            activity.gestureView.clearDrawLines(0);
        } else {
            // The first drawing is remembered; the second one has to match it.
            if (activity.settingFirst) {
                activity.confirmPath = data;
                activity.showPath(data);
                activity.gestureView.clearDrawLines(0);
                activity.resetText.setClickable(true);
                activity.resetText.setText(activity.getString(R.string.reset_gesture_code));
            } else if (data.equals(activity.confirmPath)) {
                Toast.makeText(activity, "设置成功" + activity.confirmPath, Toast.LENGTH_LONG).show();
                SharedPreferences.Editor editor = activity.getSharedPreferences("data", activity.MODE_PRIVATE).edit();
                editor.putString("value", activity.confirmPath);
                editor.commit();
                activity.gestureView.clearDrawLines(0);
                Intent gestureVerifyActivity = new Intent(activity, GestureVerifyActivity.class);
                activity.startActivity(gestureVerifyActivity);
                activity.finish();
            } else {
                String msg = "<font color='#c70c1e'>与上一次绘制不一致，请重新绘制</font>";
                activity.tipText.setText(Html.fromHtml(msg));
                Animation shake = AnimationUtils.loadAnimation(activity, R.anim.shake);
                activity.tipText.setAnimation(shake);
                // This branch passes 1300 to clearDrawLines, while the other branches pass 0.
                activity.gestureView.clearDrawLines(1300);
            }
            // Every valid drawing ends the first step, so after a mismatch the next drawing is
            // compared with the same confirmPath and does not start the setup over.
            activity.settingFirst = false;
        }
    }

    @Override
    public void onFailure() {

    }

    final GestureEditActivity activity;
}
