/*
 * Receives the liveness detector's callbacks for ElvetiaLiveDetectActivity and, once detection
 * ends, submits the captured face to the server. Progress callbacks update activity fields and
 * hint text, and onFaceFrames keeps the collected frames. onResult takes the first frame, encodes
 * it and posts it with fields chosen by the activity's source screen. Each of the four sources
 * uses its own endpoint and listener pair, all built with this callback so they reach the same
 * activity. Requests go through the activity's authClient with a 20-second timeout and no retries,
 * and the replies decide where the activity navigates.
 */
package com.ixdario.authentication.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.elvetia.lib.DetectCallback;
import com.elvetia.lib.ErrorResult;
import com.elvetia.lib.util.Logger;
import com.ixdario.authentication.gesture.OrderedJsonObject;
import com.ixdario.authentication.util.AppUtils;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活体多帧检测回调
 */
class FaceDetectCallback implements DetectCallback
{
    /**
     * Shared with every response and error listener created here; they read and write its status,
     * token, preferences and lifecycle through this field.
     */
    final ElvetiaLiveDetectActivity activity;

    FaceDetectCallback(ElvetiaLiveDetectActivity activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public void onFaceDone()
    {
        Logger.debug(" onReadyFoeFaceDetect ");
        activity.progressDialog.dismiss();
    }

    @Override
    public void onStatus(int status)
    {
        Logger.debug(" onNewFaceStatus ");
        // holdCount always takes the latest status. The rest only acts when detection is not
        // running and lastTimestamp has been set above zero.
        activity.holdCount = status;
        if(!activity.detecting && activity.lastTimestamp > 0L)
        {
            // A non-negative status starts the living-detection preparation. A negative one only
            // resets the hint text, and not while detectState is Working.
            if(status >= 0)
                activity.prepareLivingDetection();
            else
            if(activity.detectState != WorkState.Working)
                activity.hintTextView.setText("\u8BF7\u5C06\u5934\u90E8\u653E\u7F6E\u4E8E\u50CF\u6846\u4E2D\u592E");
        }
    }

    @Override
    public void onError(ErrorResult error)
    {
        Logger.debug(" onError ");
        activity.toast.setText(error.toString());
        activity.toast.show();
        Logger.error((new StringBuilder("onError(): ")).append(error.toString()).toString());
        // Any detector error closes the activity after showing the error text in the activity's
        // shared toast.
        activity.finish();
    }

    @Override
    public void onFaceFrames(List list)
    {
        // The list is only stored here. onResult reads it later, so the frames it uses come from
        // the most recent call before the result.
        activity.pendingList = list;
        Logger.debug(" onCollectedImages ");
    }

    @Override
    public void onRawData(byte data[])
    {
        Logger.debug(" onReadyForSpeakerDetect ");
    }

    @Override
    public void onFaceStarted()
    {
        Logger.debug(" onEndFaceDetect ");
    }

    @Override
    public void onAudioFrames(List list)
    {
        Logger.debug(" onCollectedAudios ");
    }

    @Override
    public void onAudioStarted()
    {
        Logger.debug(" onReadyForSpeakerDetect ");
    }

    @Override
    public void onAudioStopping()
    {
        Logger.debug(" onEndOfSpeakerDetect ");
    }

    @Override
    public void onResult(Map map)
    {
        Logger.debug(" onFinish ");
        // Set to Idle before anything else, so onStatus can show its hint again even when this
        // method returns early.
        activity.detectState = WorkState.Idle;
        Object obj = map.get("error");
        // Success means the map holds no ErrorResult under "error". A missing key, or a value of
        // another type, counts as success.
        if((obj instanceof ErrorResult ? (ErrorResult)obj : null) == null)
        {
            // Only the first collected frame is uploaded. With no frames, frameBuffer keeps
            // whatever it held before.
            if(activity.pendingList != null && activity.pendingList.size() > 0)
                activity.frameBuffer = (byte[])activity.pendingList.get(0);
            Toast.makeText(activity.getApplicationContext(), "\u91C7\u96C6\u6210\u529F!", Toast.LENGTH_LONG).show();

            // The activity's source screen picks the request: phone, name and ID registration,
            // login with the activity's authCode, login with the stored authcode, or
            // re-registration. An unknown source only shows a toast.
            if(!activity.source.equals("null") && activity.source.equals("RegisterMessageHintActivity"))
            {
                JSONObject object = new JSONObject();
                try
                {
                    // Each required field is checked against the text "null" before it is added. A
                    // failed check shows a toast and returns without sending anything, which
                    // leaves the activity open.
                    if(activity.registerPhone.equals("null"))
                    {
                        AppUtils.showToast(activity.getApplicationContext(), "手机号为空!");
                        return;
                    }
                    object.put("telephoneno", activity.registerPhone);
                    if(activity.registerName.equals("null"))
                    {
                        AppUtils.showToast(activity.getApplicationContext(), "姓名为空!");
                        return;
                    }
                    object.put("username", activity.registerName);
                    if(activity.registerIdCard.equals("null"))
                    {
                        AppUtils.showToast(activity.getApplicationContext(), "身份证号为空!");
                        return;
                    }
                    object.put("num", activity.registerIdCard);
                    if(activity.frameBuffer.length == 0)
                    {
                        AppUtils.showToast(activity.getApplicationContext(), "采集图片为空");
                        return;
                    }
                    activity.userPicBase64 = AppUtils.base64UrlEncode(activity.frameBuffer);
                    object.put("userpic", activity.userPicBase64);
                    Log.e("doing", "AuthOfNameByUserFace request");
                }
                catch(JSONException e)
                {
                    e.printStackTrace();
                }
                JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://api.server.example/AuthAppServer/rest/AuthOfNameByUserFace", object, new AuthOfNameResponseHandler
                        (this), new AuthNameErrorListener(this));
                request.setTag("FAAuthOfNameByUserFace");
                // Volley's DefaultRetryPolicy with a 20000 ms timeout, zero retries and a backoff
                // multiplier of 1.0. A slow server therefore reaches the error listener after a
                // single attempt.
                request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0F));
                activity.authClient.add(request);
            }
            else if(!activity.source.equals("null") && activity.source.equals("MessageHintActivity"))
            {
                // This branch only sends when the "status" preferences file holds status "10". Any
                // other stored value, or none (read as "null"), ends here with no toast and no
                // request.
                SharedPreferences sharedPreferences = activity.getSharedPreferences("status", Context.MODE_PRIVATE);
                String status = sharedPreferences.getString("status", "null");
                if(status.equals("10"))
                {
                    JSONObject object = new JSONObject();
                    try
                    {
                        // Uses the authCode already held on the activity rather than the stored
                        // preference.
                        object.put("authcode", activity.authCode);
                        if(activity.frameBuffer.length == 0)
                        {
                            AppUtils.showToast(activity.getApplicationContext(), "采集图片为空");
                            return;
                        }
                        activity.userPicBase64 = AppUtils.base64UrlEncode(activity.frameBuffer);
                        object.put("userpic", activity.userPicBase64);
                        Log.e("doing", "LoginByUserFace request");
                    }
                    catch(JSONException e)
                    {
                        e.printStackTrace();
                    }
                    JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://api.server.example/AuthAppServer/rest/LoginByUserFace", object, new LoginAuthcodeListener(this),
                            new LoginErrorListener(this));
                    request.setTag("FALoginByUserFace");
                    request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0F));
                    activity.authClient.add(request);
                }
            }
            else if(!activity.source.equals("null") && activity.source.equals("LoginMessageHintActivity"))
            {
                // Reads the stored authcode preference, falling back to the text "1111" when it is
                // absent.
                String authcode = activity.prefs.getString("authcode", "1111");
                JSONObject object = new JSONObject();
                try
                {
                    object.put("sessionid", "1234567890");
                    object.put("authcode", authcode);
                    if(activity.frameBuffer.length == 0)
                    {
                        AppUtils.showToast(activity.getApplicationContext(), "采集图片为空");
                        return;
                    }
                    activity.userPicBase64 = AppUtils.base64UrlEncode(activity.frameBuffer);
                    object.put("userpic", activity.userPicBase64);
                    Log.e("doing", "LoginByUserFace request");
                }
                catch(JSONException e)
                {
                    e.printStackTrace();
                }
                JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://api.server.example/AuthAppServer/rest/LoginByUserFace", object, new LoginResponseListener(this),
                        new LoginFaceErrorListener(this));
                request.setTag("FALoginByStoredAuthCode");
                request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0F));
                activity.authClient.add(request);
            }
            else if(!activity.source.equals("null") && activity.source.equals("ReMessageHintActivity"))
            {
                String authcode = activity.prefs.getString("authcode", "1111");
                Log.e("doing", "重新实名的authcode");
                // The re-registration body holds a DES-encrypted token, the content object under
                // "context" and the picture. The token's hash is taken over the same content
                // object that is sent.
                OrderedJsonObject object = new OrderedJsonObject();
                OrderedJsonObject content = new OrderedJsonObject();
                try
                {
                    content.put("authcode", authcode);
                    // Name and ID number must both be present; otherwise nothing is sent and
                    // recount stays unchanged.
                    if(!activity.reName.equals("null") && !activity.reIdCard.equals("null"))
                    {
                        content.put("name", activity.reName);
                        content.put("num", activity.reIdCard);

                        String sessionId = activity.prefs.getString("sessionid", "null");
                        // recount is bumped and committed before the request is built. With a
                        // stored "2", the token uses 3 and "3" is saved; with nothing stored, it
                        // starts at 1.
                        int recount = Integer.parseInt(activity.prefs.getString("recount", "0")) + 1;
                        activity.prefsEditor.putString("recount", String.valueOf(recount));
                        activity.prefsEditor.commit();

                        // The token text joins the session id, the new recount and
                        // AppUtils.sha256Hex of the content as serialized at this point, for
                        // example "sid|3|<hash>". It is then DES-encrypted with the same key the
                        // registration reply is decrypted with, and Base64-encoded without line
                        // wraps.
                        String tokenText = sessionId + "|" + recount + "|" + AppUtils.sha256Hex(content.toString());

                        String token = Base64.encodeToString(
                                AppUtils.encryptDes(tokenText.getBytes(), "1234567890ABCDEF"), Base64.NO_WRAP);
                        object.put("token", token);
                        object.put("context", content);
                    }
                    else
                    {
                        Toast.makeText(activity, "姓名或者身份证号为空!", Toast.LENGTH_LONG).show();
                        return;
                    }
                    if(activity.frameBuffer.length == 0)
                    {
                        AppUtils.showToast(activity.getApplicationContext(), "采集图片为空");
                        return;
                    }
                    activity.userPicBase64 = AppUtils.base64UrlEncode(activity.frameBuffer);
                    object.put("userpic", activity.userPicBase64);

                }
                catch(JSONException e)
                {
                    e.printStackTrace();
                }
                Log.e("doing", "ReRegeister request");
                JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://api.server.example/AuthAppServer/rest/ReRegeister", object, new ReRegisterResponseHandler
                        (this), new ReRegisterErrorHandler(this));
                request.setTag("FAReRegeister");
                request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0F));
                activity.authClient.add(request);
            }
            else
            {
                Toast.makeText(activity.getApplicationContext(), "跳转有误", Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            // A detector-reported error closes the activity without contacting the server.
            Toast.makeText(activity.getApplicationContext(), "活体检测失败!", Toast.LENGTH_LONG).show();
            activity.finish();
        }
    }
}
