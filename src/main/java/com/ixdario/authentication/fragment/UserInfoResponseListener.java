/*
 * Handles a GetRegUserInfo reply for HomeFragment. Status "02" only shows a toast. Status "10"
 * copies name, picture and id number from the userinfo object into the fragment's last fields,
 * shows the name or a placeholder, and decodes the picture into avatarView. "44", and "50" with a
 * usable message, clear preferences and switch to NoRealNameActivity. A status that reads as the
 * text null shows the status_24 toast; other statuses do nothing.
 */
package com.ixdario.authentication.fragment;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Response;
import com.ixdario.authentication.R;
import com.ixdario.authentication.ui.NoRealNameActivity;
import com.ixdario.authentication.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

class UserInfoResponseListener implements Response.Listener {
    final HomeFragment fragment;

    UserInfoResponseListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(Object o) {
        handleUserInfoResponse((JSONObject) o);
    }

    public void handleUserInfoResponse(JSONObject response) {
        // The empty object is only a starting value; it is replaced once userinfo is read.
        JSONObject userinfo = new JSONObject();
        Log.e("doing", "GetRegUserInfo response -> " + response.toString());

        try {
            fragment.lastStatus = (response.get("status")).toString();
            // msg is read for every status. Without it, getString throws and nothing below runs,
            // not even the status_24 toast.
            String errmsg = response.getString("msg");
            if (!fragment.lastStatus.equals("null")) {
                if (fragment.lastStatus.equals("02")) {
                    AppUtils.showToast(fragment.getContext(), fragment.getString(R.string.status_02));
                } else if (fragment.lastStatus.equals("10")) {
                    // The inner catch keeps a partial parse: fields read before the failure are
                    // updated, later ones keep their previous values, and the display below still
                    // runs with them.
                    try {
                        userinfo = response.getJSONObject("userinfo");
                        fragment.lastUserName = userinfo.get("name").toString();
                        fragment.lastUserPic = userinfo.getString("userpic");
                        // The id number is stored on the fragment but not displayed by this
                        // method.
                        fragment.lastIdNumber = userinfo.getString("num");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // A JSON null name reads back as the text null, and the fixed placeholder is
                    // shown in its place.
                    if (!fragment.lastUserName.equals("null")) {
                        fragment.nameView.setText(fragment.lastUserName);
                    } else {
                        fragment.nameView.setText("姓名为空");
                    }
                    if (!fragment.lastUserPic.equals("null")) {
                        byte[] decode = AppUtils.base64UrlDecode(fragment.lastUserPic);
                        // decodeByteArray returns null for bytes that are not an image, which
                        // triggers the toast. A picture that is the text null skips decoding and
                        // keeps the old avatar.
                        fragment.avatarBitmap = BitmapFactory.decodeByteArray(decode, 0, decode.length);// 解码
                        if (fragment.avatarBitmap == null)
                            Toast.makeText(fragment.getContext(), "头像图片为空！！！", Toast.LENGTH_LONG).show();
                        else
                            fragment.avatarView.setImageBitmap(fragment.avatarBitmap);// 显示图片
                    }
                } else if (fragment.lastStatus.equals("44")) {
                    AppUtils.showToast(fragment.getContext(), fragment.getString(R.string.session_error));
                    // The synchronous clear removes the session data before NoRealNameActivity
                    // starts and this activity finishes.
                    fragment.prefs.edit().clear().commit();
                    fragment.startActivity(new Intent(fragment.getActivity(), NoRealNameActivity.class));
                    fragment.getActivity().finish();
                } else if (fragment.lastStatus.equals("50")) {
                    // A blank message, or one that is the text null, means status "50" causes no
                    // logout.
                    if (!errmsg.equals("null") && errmsg.length() != 0) {
                        AppUtils.showToast(fragment.getContext(), errmsg);
                        fragment.prefs.edit().clear().commit();
                        fragment.startActivity(new Intent(fragment.getActivity(), NoRealNameActivity.class));
                        fragment.getActivity().finish();
                    }
                }
            } else {
                // This branch is reached only when the status reads as the text null, for example
                // when it is a JSON null.
                AppUtils.showToast(fragment.getContext(), fragment.getString(R.string.status_24));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
