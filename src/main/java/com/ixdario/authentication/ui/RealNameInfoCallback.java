/*
 * Handles the user-info reply for RealNameActivity. It sets the title first, then reads status
 * into sessionStatus and reads msg. "null" and "02" show string-resource toasts, and "99" shows a
 * busy toast. "44" and "50" (the latter only with a usable msg) clear the preferences, open
 * NoRealNameActivity and close the screen. "10" turns the userinfo userpic text into a bitmap and
 * shows it in userImage, or shows a toast if it cannot be decoded.
 */
package com.ixdario.authentication.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Response;
import com.ixdario.authentication.R;
import com.ixdario.authentication.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

class RealNameInfoCallback implements Response.Listener<JSONObject> {
    RealNameInfoCallback(RealNameActivity activity, SharedPreferences preferences) {
        this.activity = activity;
        this.preferences = preferences;
    }

    @Override
    public void onResponse(JSONObject response) {
        // The title changes even when the rest of the reply turns out to be unusable.
        activity.titleText.setText(R.string.user_img);
        JSONObject jsonObject = new JSONObject();
        Log.e("doing", "GetRegUserInfo response -> " + response.toString());
        try {
            activity.sessionStatus = response.get("status").toString();
            // msg is read for every status, so a reply without msg throws here and no branch runs,
            // not even "10".
            String msg = response.getString("msg");
            if (activity.sessionStatus.equals("null")) {
                AppUtils.showToast(activity.getApplicationContext(), activity.getString(R.string.status_24));
            } else if (activity.sessionStatus.equals("02")) {
                AppUtils.showToast(activity.getApplicationContext(), activity.getString(R.string.status_02));
            } else if (activity.sessionStatus.equals("44")) {
                AppUtils.showToast(activity, activity.getString(R.string.session_error));
                preferences.edit().clear().commit();
                Intent noRealNameActivity = new Intent(activity, NoRealNameActivity.class);
                activity.startActivity(noRealNameActivity);
                activity.finish();
            } else if (activity.sessionStatus.equals("50")) {
                // A "50" with an empty or "null" msg is ignored and the user stays on this screen.
                if (!msg.equals("null") && msg.length() != 0) {
                    AppUtils.showToast(activity, msg);
                    preferences.edit().clear().commit();
                    Intent noRealNameActivity = new Intent(activity, NoRealNameActivity.class);
                    activity.startActivity(noRealNameActivity);
                    activity.finish();
                }
            } else if (activity.sessionStatus.equals("10")) {
                try {
                    JSONObject userInfo = response.getJSONObject("userinfo");
                    activity.userPic = userInfo.getString("userpic");
                } catch (JSONException e) {
                    // Without userinfo or userpic there is no picture to show.
                    activity.userPic = "null";
                    e.printStackTrace();
                }
                // "null" covers both a JSON null userpic and the value set in the catch above; in
                // either case the image view is left unchanged.
                if (!activity.userPic.equals("null")) {
                    // AppUtils.base64UrlDecode turns the stored text into raw image bytes.
                    byte[] imgbytes = AppUtils.base64UrlDecode(activity.userPic);
                    // decodeByteArray returns null when the bytes are not a format it can decode.
                    // The check below then shows a toast and leaves the view as it was.
                    activity.userBitmap = BitmapFactory.decodeByteArray(imgbytes, 0, imgbytes.length);
                    if (activity.userBitmap == null) {
                        Toast.makeText(activity.getApplicationContext(), "头像图片为空！！！", Toast.LENGTH_LONG).show();
                    } else {
                        activity.userImage.setImageBitmap(activity.userBitmap);
                    }
                }
            } else if (activity.sessionStatus.equals("99")) {
                AppUtils.showToast(activity.getApplicationContext(), "系统繁忙");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    final RealNameActivity activity;
    final SharedPreferences preferences;
}
