/*
 * Handles a GenerateQCode reply for HomeFragment and records the status and image string on the
 * fragment. On status "10" it decodes the Base64 image into qrBitmap and shows it in qrCodeView.
 * On "44" or "50" it clears all preferences, opens NoRealNameActivity and finishes the host
 * activity; any other status changes nothing. Whatever the outcome, it then makes a tap on the QR
 * view open HomeQCodePopupClickListener's enlarged dialog.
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

class HomeQCodeResponseListener implements Response.Listener {
    final HomeFragment fragment;

    HomeQCodeResponseListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(Object o) {
        // JsonObjectRequest delivers a JSONObject through this raw Listener, so the Object is cast
        // back before handling.
        handleQCodeResponse((JSONObject) o);
    }

    public void handleQCodeResponse(JSONObject response) {
        Log.e("doing", "GenerateQCode response -> " + response.toString());

        try {
            // get().toString() turns any JSON type into text, so a numeric 10 and the string "10"
            // both match the checks below.
            fragment.lastStatus = (response.get("status")).toString();
            fragment.qrImage = response.getString("qcimage");
            // msg is read even when the reply succeeds. If the key is absent, getString throws,
            // every status branch is skipped, and only the click listener at the end is installed.
            String errmsg = response.getString("msg");
            if (!fragment.lastStatus.equals("null")) {
                if (fragment.lastStatus.equals("10")) {
                    // A JSON null image reads back through getString as the text null. In that
                    // case nothing is decoded, and the previous bitmap stays on screen.
                    if (!fragment.qrImage.equals("null")) {
                        byte[] decode = AppUtils.base64UrlDecode(fragment.qrImage);
                        // decodeByteArray returns null instead of throwing when the bytes are not
                        // an image, and the check below turns that into a toast.
                        fragment.qrBitmap = BitmapFactory.decodeByteArray(decode, 0, decode.length);// 解码
                        if (fragment.qrBitmap == null)
                            Toast.makeText(fragment.getContext(), "二维码图片为空！！！", Toast.LENGTH_LONG).show();
                        else
                            fragment.qrCodeView.setImageBitmap(fragment.qrBitmap);// 显示图片
                    }
                } else if (fragment.lastStatus.equals("44")) {
                    AppUtils.showToast(fragment.getContext(), fragment.getString(R.string.session_error));
                    // commit() writes the cleared preferences synchronously, so the session id and
                    // request counter are gone before NoRealNameActivity starts.
                    fragment.prefs.edit().clear().commit();
                    fragment.startActivity(new Intent(fragment.getActivity(), NoRealNameActivity.class));
                    fragment.getActivity().finish();
                } else if (fragment.lastStatus.equals("50")) {
                    // Status "50" logs out only when the server sent a non-empty message that is
                    // not the text null. Otherwise the screen is left as it is.
                    if (!errmsg.equals("null") && errmsg.length() != 0) {
                        AppUtils.showToast(fragment.getContext(), errmsg);
                        fragment.prefs.edit().clear().commit();
                        fragment.startActivity(new Intent(fragment.getActivity(), NoRealNameActivity.class));
                        fragment.getActivity().finish();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This sits after the try, so tap-to-enlarge works even after a parse failure. Each
        // response installs a fresh listener in place of the last one.
        fragment.qrCodeView.setOnClickListener(new HomeQCodePopupClickListener(this));
    }
}
