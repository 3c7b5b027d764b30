/*
 * Handles the GetRegUserInfo reply for SetFragment by status code. 02 shows a notice; 10 fills the
 * name, ID, account and avatar views; 44 and 50 clear all stored prefs and send the user to
 * NoRealNameActivity. The dialog is dismissed before parsing, so it closes on every reply.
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

class SetUserInfoResponseListener implements Response.Listener {
    final SetFragment fragment;

    SetUserInfoResponseListener(SetFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(Object response) {
        // The listener interface passes Object, and JsonObjectRequest delivers a JSONObject, so
        // the cast holds.
        handleUserInfo((JSONObject) response);
    }

    public void handleUserInfo(JSONObject response) {
        String lastMessage = "null";
        JSONObject returnData = new JSONObject();
        fragment.progressDialog.dismiss();

        Log.e("doing", "GetRegUserInfo response -> " + response.toString());
        try {
            returnData = response;
            // A JSON null status prints as "null" and reaches the status_24 toast. A missing
            // status or msg key throws JSONException, and the reply is dropped after the stack
            // trace is printed.
            fragment.status = returnData.get("status").toString();
            lastMessage = returnData.getString("msg");

            if (!fragment.status.equals("null")){
                // Status codes not listed here fall through with no action.
                switch (fragment.status) {
                    case "02":
                        AppUtils.showToast(fragment.getContext(), fragment.getString(R.string.status_02));
                        break;
                    case "10":
                        JSONObject userInfoData = null;
                        // Fields are read in order. If one is missing, the later ones keep their
                        // earlier values; e.g. a reply without "num" leaves idNumber and account
                        // unchanged.
                        try {
                            userInfoData = returnData.getJSONObject("userinfo");
                            fragment.userName = userInfoData.get("name").toString();
                            fragment.avatarUrl = userInfoData.getString("userpic");
                            fragment.idNumber = userInfoData.getString("num");
                            fragment.account = userInfoData.getString("username");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Each view is written only for a value other than "null", so otherwise
                        // the earlier text stays on screen.
                        if (!fragment.userName.equals("null")) {
                            fragment.nameView.setText(fragment.userName);
                        }
                        if (!fragment.idNumber.equals("null")) {
                            fragment.idCardView.setText(fragment.idNumber);
                        }
                        if (!fragment.account.equals("null")) {
                            fragment.realNameView.setText(fragment.account);
                        }
                        if (!fragment.avatarUrl.equals("null")) {
                            // userpic is decoded with base64UrlDecode. decodeByteArray returns
                            // null when the bytes are not a decodable image, which triggers the
                            // warning toast.
                            final byte[] userPicDecode = AppUtils.base64UrlDecode(fragment.avatarUrl);
                            fragment.avatarBitmap = BitmapFactory.decodeByteArray(userPicDecode, 0, userPicDecode.length);
                            if (fragment.avatarBitmap == null) {
                                Toast.makeText(fragment.getContext(), "头像图片为空！！！", Toast.LENGTH_LONG).show();
                            } else {
                                fragment.avatarView.setImageBitmap(fragment.avatarBitmap);
                            }
                        }
                        break;
                    case "44":
                        AppUtils.showToast(fragment.getContext(), fragment.getString(R.string.session_error));
                        // Clears every key in the "data" prefs, including sessionid, authcode and
                        // recount, so the next screen starts with no stored session id.
                        fragment.prefs.edit().clear().commit();
                        fragment.startActivity(new Intent(fragment.getActivity(), NoRealNameActivity.class));
                        // Finishing the host activity after starting NoRealNameActivity removes
                        // the current screen from the back stack.
                        fragment.getActivity().finish();
                        break;
                    case "50":
                        // Status 50 acts only when msg has text; a blank or "null" message leaves
                        // the screen and prefs as they are.
                        if (!lastMessage.equals("null") && lastMessage.length() != 0) {
                            AppUtils.showToast(fragment.getContext(), lastMessage);
                            fragment.prefs.edit().clear().commit();
                            fragment.startActivity(new Intent(fragment.getActivity(), NoRealNameActivity.class));
                            fragment.getActivity().finish();
                        }
                        break;
                }
            } else {
                AppUtils.showToast(fragment.getContext(), fragment.getString(R.string.status_24));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
