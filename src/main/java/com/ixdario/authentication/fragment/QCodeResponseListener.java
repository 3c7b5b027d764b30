/*
 * Handles a GenerateQCode reply for a QCodeRefreshTask and writes the status and image string onto
 * the task's HomeFragment. Status "10" decodes the Base64 image into qrBitmap and shows it in
 * qrCodeView. "44", and "50" with a usable message, clear preferences, open NoRealNameActivity and
 * finish the activity; other statuses change nothing. It always ends by making a tap on the QR
 * view open QCodePopupClickListener's dialog.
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

class QCodeResponseListener implements Response.Listener {
    final QCodeRefreshTask refreshTask;

    QCodeResponseListener(QCodeRefreshTask refreshTask) {
        this.refreshTask = refreshTask;
    }

    @Override
    public void onResponse(Object o) {
        // The raw Listener receives the JSONObject that JsonObjectRequest produced, so the Object
        // is cast back.
        handleQCodeResponse((JSONObject) o);
    }

    public void handleQCodeResponse(JSONObject response) {
        Log.e("doing", "GenerateQCode response -> " + response.toString());

        try {
            // toString() on whatever get() returns lets a numeric status 10 match the string "10".
            refreshTask.fragment.lastStatus = (response.get("status")).toString();
            refreshTask.fragment.qrImage = response.getString("qcimage");
            // msg is required even on success. If it is absent, getString throws and all status
            // handling is skipped; only the click listener below is still installed.
            String errmsg = response.getString("msg");
            if (!refreshTask.fragment.lastStatus.equals("null")) {
                if (refreshTask.fragment.lastStatus.equals("10")) {
                    // A JSON null qcimage reads back as the text null. Nothing is then decoded,
                    // and the previous bitmap stays displayed.
                    if (!refreshTask.fragment.qrImage.equals("null")) {
                        byte[] decode = AppUtils.base64UrlDecode(refreshTask.fragment.qrImage);
                        // decodeByteArray yields null for bytes that are not an image, and the
                        // branch below reports that with a toast.
                        refreshTask.fragment.qrBitmap = BitmapFactory.decodeByteArray(decode, 0, decode.length);// 解码
                        if (refreshTask.fragment.qrBitmap == null)
                            Toast.makeText(refreshTask.fragment.getContext(), "二维码图片为空！！！", Toast.LENGTH_LONG).show();
                        else
                            refreshTask.fragment.qrCodeView.setImageBitmap(refreshTask.fragment.qrBitmap);// 显示图片
                    }
                } else if (refreshTask.fragment.lastStatus.equals("44")) {
                    AppUtils.showToast(refreshTask.fragment.getContext(), refreshTask.fragment.getString(R.string.session_error));
                    // Synchronous commit, so the session id and counter are cleared before
                    // NoRealNameActivity opens.
                    refreshTask.fragment.prefs.edit().clear().commit();
                    refreshTask.fragment.startActivity(new Intent(refreshTask.fragment.getActivity(), NoRealNameActivity.class));
                    refreshTask.fragment.getActivity().finish();
                } else if (refreshTask.fragment.lastStatus.equals("50")) {
                    // Without a real message, meaning an empty msg or the text null, status "50"
                    // leaves the user where they are.
                    if (!errmsg.equals("null") && errmsg.length() != 0) {
                        AppUtils.showToast(refreshTask.fragment.getContext(), errmsg);
                        refreshTask.fragment.prefs.edit().clear().commit();
                        refreshTask.fragment.startActivity(new Intent(refreshTask.fragment.getActivity(), NoRealNameActivity.class));
                        refreshTask.fragment.getActivity().finish();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This is placed after the try so the enlarged view is available even after a parse
        // failure. A new listener replaces the old one on every reply.
        refreshTask.fragment.qrCodeView.setOnClickListener(new QCodePopupClickListener(this));
    }
}
