/*
 * Runs a multi-step face liveness check on the front camera and, when every step passes, uploads
 * the best captured face image to one of four server endpoints. The "from" intent extra picks the
 * endpoint. onCreate builds the views and detector. onResume opens the camera, and once the
 * texture exists each preview frame goes to the Detector. Detector callbacks pass through an
 * orientation check, occlusion checks and face-quality checks before startStepAnimation begins the
 * action steps. onDetectionSuccess advances stepIndex through stepOverlay.detectionSteps and,
 * after the last step, handleDetectResult sends the upload. onPause tears everything down and
 * finishes, so leaving the screen ends the attempt.
 */
package com.ixdario.authentication.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.TextureView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.ixdario.authentication.R;
import com.ixdario.authentication.control.AgentApplication;
import com.ixdario.authentication.gesture.OrderedJsonObject;
import com.ixdario.authentication.util.AppUtils;
import com.ixdario.authentication.widget.CustomHttpStack;
import com.ixdario.authentication.widget.LivenessStepView;
import com.ixdario.livenesslib.FaceMask;
import com.ixdario.livenesslib.util.CameraManager;
import com.ixdario.livenesslib.util.DialogHelper;
import com.ixdario.livenesslib.util.LivenessUtil;
import com.ixdario.livenesslib.util.OrientationChecker;
import com.ixdario.livenesslib.util.ResultTracker;
import com.ixdario.livenesslib.util.ScreenUtil;
import com.ixdario.livenesslib.util.VoicePlayer;
import com.megvii.livenessdetection.DetectionConfig;
import com.megvii.livenessdetection.DetectionFrame;
import com.megvii.livenessdetection.Detector;
import com.megvii.livenessdetection.Detector.DetectionFailedType;
import com.megvii.livenessdetection.Detector.DetectionListener;
import com.megvii.livenessdetection.Detector.DetectionType;
import com.megvii.livenessdetection.FaceQualityManager;
import com.megvii.livenessdetection.FaceQualityManager.FaceQualityErrorType;
import com.megvii.livenessdetection.bean.FaceInfo;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FaceLiveDetectActivity extends AppCompatActivity implements Camera.PreviewCallback, TextureView.SurfaceTextureListener, DetectionListener {
    
    /**
     * The string "null" serves as the "not provided" sentinel for these fields, and the later
     * branches compare against it instead of against null.
     */
    public String telephoneNo = "null";
    public String loginUserName = "null";
    public String idNum = "null";
    public String reName = "null";
    public String reIdCard = "null";
    public String registerUserName = "null";
    public String registerPhone = "null";
    public String registerIdCard = "null";
    public String status = "null";
    public String userPicBase64 = "";
    public String authCode = "null";
    public String token = "";
    public String source = "null";
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    public RequestQueue requestQueue;
    private CameraManager cameraManager;
    private VoicePlayer voicePlayer;
    private DialogHelper toaster;
    private Detector detector;
    /** 用于刷新UI */
    private Handler handler;
    private FaceMask faceMask;
    private Camera camera;

    private FaceQualityManager qualityManager;
    ResultTracker resultTracker;
    /**
     * This is the index into stepOverlay.detectionSteps of the action now required. startDetection
     * resets it to 0, and showStep uses 0 to pick the step's own sound.
     */
    private int stepIndex = 0;

    LinearLayout timeoutLayout;
    TextView timeoutText;

    /**
     * Set and cleared by the texture callbacks. startCameraPreview does nothing until it is true.
     */
    private boolean surfaceReady = false;
    private OrientationChecker orientationChecker;
    String sessionTag;

    /** 人脸框内外的提示语 **/
    private TextView promptText;
    LivenessStepView stepOverlay;

    private LinearLayout bottomTipsHead;

    private ProgressBar progressBar;

    private TextureView cameraTexture;
    private RelativeLayout rootLayout;

    /**
     * Makes startStepAnimation run only once per resume. onResume resets it to false.
     */
    private boolean stepStarted;
    /** 输出帧计数 **/
    private int frameCount = 0;

    /**
     * Every frame increments frameCount. A prompt is shown only once the count exceeds 10, and
     * showing it resets the count, so a prompt appears at most once every 11 frames. If either eye
     * or the mouth occlusion is above 0.5, the method returns before the quality manager sees the
     * frame, so a covered face can never start the steps. A null frame or a null FaceInfo skips
     * these checks and goes straight to feedFrame.
     */
    private void handleFrame(DetectionFrame detectionFrame) {
        frameCount++;
        if (detectionFrame != null) {
            FaceInfo faceInfo = detectionFrame.getFaceInfo();
            if (faceInfo != null) {
                if (faceInfo.eyeLeftOcclusion > 0.5 || faceInfo.eyeRightOcclusion > 0.5) {
                    if (frameCount > 10) {
                        frameCount = 0;
                        promptText.setText("请勿用手遮挡眼睛");
                    }
                    return;
                }
                if (faceInfo.mouthOcclusion > 0.5) {
                    if (frameCount > 10) {
                        frameCount = 0;
                        promptText.setText("请勿用手遮挡嘴巴");
                    }
                    return;
                }
            }
        }
        // The result is a raw list of quality error types. An empty list means the face is
        // acceptable.
        List qualityErrors = qualityManager.feedFrame(detectionFrame);
        showFaceHint(qualityErrors);
    }

    /**
     * Creates the helpers the rest of the class relies on, including handler, toaster, voicePlayer
     * and stepOverlay. It must run before initDetector, which uses toaster when initialisation
     * fails.
     */
    private void initViews() {
        orientationChecker = new OrientationChecker(this);
        ScreenUtil.init(this);
        sessionTag = LivenessUtil.getTimeString(System.currentTimeMillis());
        handler = new Handler();
        voicePlayer = new VoicePlayer(this);
        resultTracker = new ResultTracker();
        toaster = new DialogHelper(this);
        rootLayout = findViewById(R.id.live_detect_rootRel);
        stepOverlay = new LivenessStepView(this, rootLayout);
        faceMask = findViewById(R.id.live_detect_facemask);
        cameraManager = new CameraManager();
        promptText = findViewById(R.id.live_detect_promptText);
        cameraTexture = findViewById(R.id.live_detect_textureview);
        cameraTexture.setSurfaceTextureListener(this);
        progressBar = findViewById(R.id.live_detect_progressbar);
        progressBar.setVisibility(View.INVISIBLE);
        bottomTipsHead = findViewById(R.id.live_detect_bottom_tips_head);
        bottomTipsHead.setVisibility(View.VISIBLE);
        timeoutLayout = findViewById(R.id.detection_step_timeoutLinear);
        timeoutText = findViewById(R.id.detection_step_timeout);
        stepOverlay.init();
    }

    /**
     * readIntentExtras runs first because it sets source and creates requestQueue, which later
     * steps use. Even when detector.init fails, the dialog is shown and the StartDetectRunnable
     * thread is still started.
     */
    private void initDetector() {
        readIntentExtras();
        DetectionConfig.Builder faceConfig = new DetectionConfig.Builder();
        DetectionConfig detectorConfig = faceConfig.build();
        detector = new Detector(this, detectorConfig);
        String model = LivenessUtil.getDetectorModel(this);
        boolean ok = detector.init(this, model, "");
        if (!ok) {
            toaster.showDialog("检测器初始化失败");
        }

        new Thread(new StartDetectRunnable(this)).start();
    }

    /**
     * The launching intent must carry extras with a "from" string, because source is dereferenced
     * without a null check. A "LoginMessageHintActivity" source fills none of these fields and
     * later reads its auth code from prefs. Any other value leaves every field at "null".
     */
    private void readIntentExtras() {
        prefs = getSharedPreferences("data", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        source = extras.getString("from");
        if (!source.equals("null") && source.equals("MessageHintActivity")) {
            telephoneNo = extras.getString("telephoneno");
            loginUserName = extras.getString("username");
            idNum = extras.getString("num");
            authCode = extras.getString("authcode");
        } else if (!source.equals("null") && source.equals("ReMessageHintActivity")) {
            reName = extras.getString("re_name");
            reIdCard = extras.getString("re_idcard");
        } else if (!source.equals("null") && source.equals("RegisterMessageHintActivity")) {
            registerUserName = extras.getString("user_name");
            registerIdCard = extras.getString("user_idcard");
            registerPhone = extras.getString("user_phone");
        }
        requestQueue = Volley.newRequestQueue(this.getApplicationContext(), new CustomHttpStack());
    }

    /**
     * This runs on every frame that passes the quality check, and the stepStarted guard keeps it
     * to the first one. It slides the tips header out and the first step view in, then posts
     * stepTimeoutTask to the UI handler.
     */
    private void startStepAnimation() {
        if (!stepStarted) {
            stepStarted = true;
            Animation rightIn = AnimationUtils.loadAnimation(this, R.anim.liveness_rightin);
            Animation leftOut = AnimationUtils.loadAnimation(this, R.anim.liveness_leftout);
            bottomTipsHead.startAnimation(leftOut);
            stepOverlay.stepViews[0].setVisibility(View.VISIBLE);
            stepOverlay.stepViews[0].startAnimation(rightIn);
            ShowViewAnimationListener listener = new ShowViewAnimationListener(this);
            leftOut.setAnimationListener(listener);
            handler.post(stepTimeoutTask);
        }
    }

    /**
     * Created during construction, so it exists before any frame arrives. onPause removes it from
     * the handler together with all other callbacks.
     */
    private Runnable stepTimeoutTask = new StartLivenessRunnable(this);

    /**
     * This does nothing unless the camera is open. prepareSteps builds detectionSteps for the
     * current source, and get(0) then requires that list to hold at least one step. Resetting the
     * detector before changeDetectionType starts the new sequence from a clean state.
     */
    final void startDetection() {
        if (cameraManager.camera != null) {
            progressBar.setVisibility(View.INVISIBLE);
            stepOverlay.prepareSteps(source);
            stepIndex = 0;
            detector.reset();
            detector.changeDetectionType(stepOverlay.detectionSteps.get(0));
        }
    }

    private void startCameraPreview() {
        if (surfaceReady) {
            SurfaceTexture texture = cameraTexture.getSurfaceTexture();
            cameraManager.startPreview(texture);
        }
    }

    /**
     * The returned type tells the detector what to look for next. With three steps, the first
     * success moves stepIndex to 1, shows step 1 with a timeout of 10 and returns that step. The
     * third success moves stepIndex to 3, which equals the size, so the method shows the progress
     * bar, calls handleDetectResult and returns DONE.
     */
    @Override
    public DetectionType onDetectionSuccess(final DetectionFrame detectionFrame) {
        voicePlayer.stop();
        stepIndex++;
        faceMask.setFaceInfo(null);
        if (stepIndex >= stepOverlay.detectionSteps.size()) {
            progressBar.setVisibility(View.VISIBLE);
            handleDetectResult(detector.getFaceIDDataStruct());
        } else {
            showStep(stepOverlay.detectionSteps.get(stepIndex), 10L);
        }

        return stepIndex >= stepOverlay.detectionSteps.size()
                ? DetectionType.DONE
                : stepOverlay.detectionSteps.get(stepIndex);
    }

    /**
     * This is called for every detected frame, so a positive t posts a new CountdownRunnable each
     * time. A value of zero or less posts nothing.
     */
    public void scheduleTimeout(long timeout) {
        if (timeout > 0L) {
            final CountdownRunnable countdown = new CountdownRunnable(this, timeout);
            handler.post(countdown);
        }
    }

    @Override
    public void onFrameDetected(long t, DetectionFrame detectionFrame) {
        // Frames taken while the phone is not upright never reach the occlusion checks, the
        // quality checks, the timeout or the face mask.
        boolean vertical = orientationChecker.isVertical();
        if (vertical) {
            handleFrame(detectionFrame);
            scheduleTimeout(t);
            faceMask.setFaceInfo(detectionFrame);
        } else {
            promptText.setText("请竖直握紧手机");
        }
    }

    /**
     * Only the "image_best" attribute triggers an action, and any other key is skipped. Each
     * branch builds its own JSON body and posts it under a tag that the lifecycle methods cancel.
     * A validation failure returns from the whole method. A JSONException is only printed, and the
     * request is still sent with whatever fields were added before it.
     */
    public void handleDetectResult(com.megvii.livenessdetection.data.Attributes attrs) {
        for (Object key : attrs.attributes.keySet()) {
            String k = (String) key;
            byte[] bytes = (byte[]) attrs.attributes.get(k);
            if (k.equals("image_best")) {
                Toast.makeText(getApplicationContext(), "采集成功!", Toast.LENGTH_LONG).show();
                // Registration needs a phone, a name and an ID number. Any of them still set to
                // "null" aborts with a toast before a request is built.
                if (!source.equals("null") && source.equals("RegisterMessageHintActivity")) {
                    JSONObject json = new JSONObject();
                    try {
                        if (registerPhone.equals("null")) {
                            AppUtils.showToast(getApplicationContext(), "手机号为空!");
                            return;
                        } else {
                            json.put("telephoneno", registerPhone);
                        }
                        if (registerUserName.equals("null")) {
                            AppUtils.showToast(getApplicationContext(), "姓名为空!");
                            return;
                        } else {
                            json.put("username", registerUserName);
                        }
                        if (registerIdCard.equals("null")) {
                            AppUtils.showToast(getApplicationContext(), "身份证号为空!");
                            return;
                        } else {
                            json.put("num", registerIdCard);
                        }

                        // An empty image array also aborts before userPicBase64 is updated.
                        if (bytes.length == 0) {
                            AppUtils.showToast(getApplicationContext(), "采集图片为空");
                            return;
                        } else {
                            userPicBase64 = Base64.encodeToString(bytes, Base64.NO_WRAP);
                        }
                        json.put("userpic", userPicBase64);
                        // The device fingerprint is logged and sent as "deviceid" so the request
                        // is bound to this device.
                        String deviceFp = AppUtils.getDeviceFingerprint(getApplicationContext());
                        Log.e("doing", "注册设备唯一标示  " + deviceFp);
                        json.put("deviceid", deviceFp);

                        Log.e("doing", "AuthOfNameByUserFace request");
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                    String registerUrl = "https://api.example/AuthAppServer/rest/AuthOfNameByUserFace";
                    JsonObjectRequest registerRequest = new JsonObjectRequest(Request.Method.POST,
                            registerUrl,
                            json,
                            new AuthOfNameResponseListener(this),
                            new AuthOfNameErrorListener(this)
                    );
                    registerRequest.setTag("FAAuthOfNameByUserFace");
                    registerRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
                    requestQueue.add(registerRequest);
                } else if (!source.equals("null") && source.equals("MessageHintActivity")) {
                    // This reads a separate preferences file, "status", and proceeds only when its
                    // stored status is "10". Any other value shows a toast and closes the screen
                    // without a request.
                    SharedPreferences spStatus = getSharedPreferences("status", MODE_PRIVATE);
                    String statusVal = spStatus.getString("status", "null");
                    if (statusVal.equals("10")) {
                        JSONObject json = new JSONObject();
                        try {
                            json.put("authcode", authCode);

                            if (bytes.length == 0) {
                                AppUtils.showToast(getApplicationContext(), "采集图片为空");
                                return;
                            } else {
                                userPicBase64 = Base64.encodeToString(bytes, Base64.NO_WRAP);
                            }
                            json.put("userpic", userPicBase64);
                            String deviceFp = AppUtils.getDeviceFingerprint(getApplicationContext());
                            Log.e("doing", "登录设备唯一标示  " + deviceFp);
                            json.put("deviceid", deviceFp);
                            Log.e("doing", "LoginByUserFace request");
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }
                        String loginUrl = "https://api.example/AuthAppServer/rest/LoginByUserFace";
                        JsonObjectRequest loginReq = new JsonObjectRequest(Request.Method.POST,
                                loginUrl,
                                json,
                                new LoginWithAuthCodeResponseListener(this),
                                new FaceLoginErrorListener(this)
                        );
                        loginReq.setTag("FALoginByUserFace");
                        loginReq.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
                        requestQueue.add(loginReq);
                    } else {
                        AppUtils.showToast(getApplicationContext(), "人脸登录失败");
                        finish();
                    }
                } else if (!source.equals("null") && source.equals("LoginMessageHintActivity")) {
                    // When no auth code has been saved, "1111" is sent in its place, together with
                    // a fixed sessionid string.
                    String storedAuthCode = prefs.getString("authcode", "1111");
                    JSONObject json = new JSONObject();
                    try {
                        json.put("sessionid", "1234567890");
                        json.put("authcode", storedAuthCode);
                        if (bytes.length == 0) {
                            AppUtils.showToast(getApplicationContext(), "采集图片为空");
                            return;
                        } else {
                            userPicBase64 = Base64.encodeToString(bytes, Base64.NO_WRAP);
                        }
                        json.put("userpic", userPicBase64);
                        String deviceFp = AppUtils.getDeviceFingerprint(getApplicationContext());
                        Log.e("doing", "登录设备唯一标示  " + deviceFp);
                        json.put("deviceid", deviceFp);

                        Log.e("doing", "LoginByUserFace request");
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                    String loginUrl = "https://api.example/AuthAppServer/rest/LoginByUserFace";
                    JsonObjectRequest loginReq = new JsonObjectRequest(Request.Method.POST,
                            loginUrl,
                            json,
                            new StoredAuthCodeLoginResponseListener(this),
                            new FaceLoginErrorHandler(this)
                    );
                    loginReq.setTag("FALoginByStoredAuthCode");
                    loginReq.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
                    requestQueue.add(loginReq);
                } else if (!source.equals("null") && source.equals("ReMessageHintActivity")) {
                    // The token is built the same way as in AboutActivity, with the digest taken
                    // over contextObj. Name and ID are checked before the counter moves, but the
                    // image check comes after the commit, so an empty image still uses up one
                    // count. For example, stored recount "7" becomes 8, and the raw value is
                    // "sid|8|<hex>".
                    String saved = prefs.getString("authcode", "1111");
                    OrderedJsonObject tokenObj = new OrderedJsonObject();
                    OrderedJsonObject contextObj = new OrderedJsonObject();
                    try {
                        contextObj.put("authcode", saved);
                        if (reName.equals("null") || reIdCard.equals("null")) {
                            Toast.makeText(this, "姓名或者身份证号为空!", Toast.LENGTH_LONG).show();
                            return;
                        } else {
                            contextObj.put("name", reName);
                            contextObj.put("num", reIdCard);
                        }
                        String sid = prefs.getString("sessionid", "null");
                        String counterStr = prefs.getString("recount", "0");
                        int next = Integer.parseInt(counterStr);
                        next++;
                        prefsEditor.putString("recount", String.valueOf(next));
                        prefsEditor.commit();
                        String digest = AppUtils.sha256Hex(contextObj.toString());
                        String rawStr = sid + '|' + next + '|' + digest;
                        byte[] cipher = AppUtils.encryptDes(rawStr.getBytes(), "1234567890ABCDEF");
                        String b64 = Base64.encodeToString(cipher, android.util.Base64.NO_WRAP);
                        tokenObj.put("token", b64);

                        tokenObj.put("context", contextObj);
                        if (bytes.length == 0) {
                            AppUtils.showToast(getApplicationContext(), "采集图片为空");
                            return;
                        } else {
                            userPicBase64 = Base64.encodeToString(bytes, Base64.NO_WRAP);
                        }
                        tokenObj.put("userpic", userPicBase64);
                    } catch (JSONException je) {
                        je.printStackTrace();
                    }
                    Log.e("doing", "ReRegeister request");
                    String reRegUrl = "https://api.example/AuthAppServer/rest/ReRegeister";
                    JsonObjectRequest reRegReq = new JsonObjectRequest(Request.Method.POST,
                            reRegUrl,
                            tokenObj,
                            new ReRegisterResponseListener(this),
                            new ReRegisterErrorListener(this)
                    );
                    reRegReq.setTag("FAReRegeister");
                    reRegReq.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
                    requestQueue.add(reRegReq);
                } else {
                    // Reached when source matches none of the four known launchers, so nothing is
                    // sent.
                    Toast.makeText(this.getApplicationContext(), "跳转有误", Toast.LENGTH_LONG).show();
                }
            } else if (k.equals("image_env")) {
            }
        }
    }

    /**
     * Every failure type falls to the default case. It reports the error code on a background
     * thread through ActionEventRunnable, shows a toast and closes the screen.
     */
    @Override
    public void onDetectionFailed(final DetectionFailedType errorCode) {
        switch (errorCode) {

            default:
                new Thread(new ActionEventRunnable(this, errorCode)).start();
                Toast.makeText(this, "活体检测失败", Toast.LENGTH_LONG).show();
                FaceLiveDetectActivity.this.finish();
                break;
        }
    }

    /**
     * The first step plays its own instruction sound. Later steps play the well-done sound and
     * hand the next step to voicePlayer through setNextStep.
     */
    public void showStep(DetectionType step, long timeout) {
        stepOverlay.showStep(step, timeout);
        faceMask.setFaceInfo(null);
        if (stepIndex == 0) {
            voicePlayer.play(voicePlayer.getStepSoundRes(step));
        } else {
            voicePlayer.play(R.raw.meglive_well_done);
            voicePlayer.setNextStep(step);
        }
    }

    /**
     * Only the first error in the list is shown, and any type not listed here maps to an empty
     * message. Updates share frameCount with handleFrame, so they are throttled to once every 11
     * frames. A null or empty list starts the step sequence.
     */
    public void showFaceHint(List hints) {
        if (hints != null && hints.size() != 0) {
            FaceQualityErrorType errorType = (FaceQualityErrorType) hints.get(0);
            String message;
            if (errorType == FaceQualityErrorType.FACE_NOT_FOUND) {
                message = "请让我看到您的正脸";
            } else if (errorType == FaceQualityErrorType.FACE_POS_DEVIATED) {
                message = "请让我看到您的正脸";
            } else if (errorType == FaceQualityErrorType.FACE_NONINTEGRITY) {
                message = "请让我看到您的正脸";
            } else if (errorType == FaceQualityErrorType.FACE_TOO_DARK) {
                message = "请让光线再亮点";
            } else if (errorType == FaceQualityErrorType.FACE_TOO_BRIGHT) {
                message = "请让光线再暗点";
            } else if (errorType == FaceQualityErrorType.FACE_TOO_SMALL) {
                message = "请再靠近一些";
            } else if (errorType == FaceQualityErrorType.FACE_TOO_LARGE) {
                message = "请再离远一些";
            } else if (errorType == FaceQualityErrorType.FACE_TOO_BLURRY) {
                message = "请避免侧光和背光";
            } else if (errorType == FaceQualityErrorType.FACE_OUT_OF_RECT) {
                message = "请保持脸在人脸框中";
            } else {
                message = "";
            }
            if (frameCount > 10) {
                frameCount = 0;
                promptText.setText(message);
            }
        } else {
            startStepAnimation();
        }
    }

    // 生命周期方法
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_live_detect);
        // Registers this screen with the application-wide activity list.
        AgentApplication.getInstance().addActivity(this);
        initViews();
        initDetector();
    }

    /**
     * Cancels all four upload tags before stopping the queue, so no response listener runs after
     * destruction.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (detector != null) {
            detector.release();
        }
        toaster.dismiss();
        stepOverlay.release();
        orientationChecker.release();
        requestQueue.cancelAll("FAAuthOfNameByUserFace");
        requestQueue.cancelAll("FALoginByUserFace");
        requestQueue.cancelAll("FALoginByStoredAuthCode");
        requestQueue.cancelAll("FAReRegeister");
        requestQueue.stop();
    }

    /**
     * Removing every handler callback stops pending countdowns and the step-start task before the
     * camera closes. The method then cancels the uploads and calls finish, so a Volley response
     * that arrives after pausing is not delivered, and coming back means relaunching the screen.
     */
    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacksAndMessages(null);
        cameraManager.closeCamera();
        camera = null;
        voicePlayer.release();
        requestQueue.cancelAll("FAAuthOfNameByUserFace");
        requestQueue.cancelAll("FALoginByUserFace");
        requestQueue.cancelAll("FALoginByStoredAuthCode");
        requestQueue.cancelAll("FAReRegeister");
        finish();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        // The preview size is read from the camera parameters on every frame. The rotation passed
        // to the detector is 360 minus the camera angle, so an angle of 270 gives 90.
        Camera.Parameters params = cam.getParameters();
        Camera.Size size = params.getPreviewSize();
        int width = size.width;
        int height = size.height;
        int angle = 360 - cameraManager.getCameraAngle(this);
        detector.doDetection(data, width, height, angle);
    }

    /**
     * The camera is reopened on every resume, and stepStarted is cleared so the step animation can
     * run again. qualityManager is created only here, so handleFrame depends on a successful
     * resume. The code treats camera index 1 as front-facing only when its facing value is 1,
     * which is CAMERA_FACING_FRONT.
     */
    @Override
    protected void onResume() {
        super.onResume();
        stepStarted = false;
        camera = cameraManager.openCamera((Activity) this);
        if (camera != null) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(1, info);
            boolean front = info.facing == 1;
            faceMask.setFrontal(front);
            RelativeLayout.LayoutParams liveViewParams = cameraManager.getLayoutParams();
            cameraTexture.setLayoutParams(liveViewParams);
            faceMask.setLayoutParams(liveViewParams);
            qualityManager = new FaceQualityManager(0.5f, 0.5f);
            stepOverlay.currentStep = -1;
        } else {
            // This is shown when openCamera returns null. In that case qualityManager is not
            // created for this resume.
            toaster.showDialog("打开前置摄像头失败,请开启相机权限");
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        requestQueue.cancelAll("FAAuthOfNameByUserFace");
        requestQueue.cancelAll("FALoginByUserFace");
        requestQueue.cancelAll("FALoginByStoredAuthCode");
        requestQueue.cancelAll("FAReRegeister");
    }

    /**
     * The preview starts first. The detection listener and the preview callback are attached
     * afterwards, so frames flow only once the texture exists.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surfaceReady = true;
        startCameraPreview();
        detector.setDetectionListener(this);
        cameraManager.setPreviewCallback((Camera.PreviewCallback) this);
    }

    /**
     * Returning false tells TextureView not to release the SurfaceTexture itself.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        surfaceReady = false;
        return false;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
