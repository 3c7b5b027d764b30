/*
 * Runs a face and spoken-digit liveness check. onCreate shows a waiting dialog, reads the caller's
 * extras, draws an 8-digit code and starts face detection through FaceSpeakerDetector.
 * Accelerometer and magnetometer readings give the phone's pitch; once the phone is held upright
 * and holdCount is positive, prepareLivingDetection shows the digits and, 3 s later, a posted
 * runnable starts speaker detection with those digits. finishLivingDetection stops both detectors
 * and shows a processing dialog. Pausing cancels detection and closes the screen, and Volley
 * requests under four tags are cancelled on pause, stop and destroy.
 */
package com.ixdario.authentication.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.elvetia.lib.FaceSpeakerDetector;
import com.elvetia.lib.RandomDigitGenerator;
import com.elvetia.lib.ui.view.CameraPreview;
import com.elvetia.lib.util.Logger;
import com.ixdario.authentication.R;
import com.ixdario.authentication.widget.AutoResizeProgressTextView;
import com.ixdario.authentication.widget.CustomHttpStack;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ElvetiaLiveDetectActivity extends AppCompatActivity implements SensorEventListener{

    private FaceSpeakerDetector detector;

    private SensorManager sensorManager;
    private Sensor accelerometer;
    private Sensor magnetometer;
    /**
     * Latest raw readings of each sensor; onSensorChanged needs both non-null before it can build
     * a rotation matrix.
     */
    float[] accelerometerValues;
    float[] magneticValues;

    ProgressDialog progressDialog;
    Toast toast;
    AutoResizeProgressTextView digitsTextView;
    TextView hintTextView;
    AutoResizeProgressTextView progressHintTextView;
    List pendingList = null;
    private boolean playSound = true;

    /**
     * Set to Working once face detection starts; onPause only cancels the detector, and
     * finishLivingDetection only stops it, in this state.
     */
    WorkState detectState = WorkState.Idle;
    /**
     * Starts at -1, so onSensorChanged shows the centring hint instead of preparing detection
     * until this becomes positive.
     */
    int holdCount = -1;
    byte[] frameBuffer;

    /**
     * Time of the last upright reading; onSensorChanged waits more than 500 ms past it before
     * asking the user to hold the phone upright.
     */
    long lastTimestamp = 0;
    /**
     * Set by prepareLivingDetection; from then on onSensorChanged ignores every sensor event.
     */
    boolean detecting = false;

    /**
     * Set in onPause so a later prepareLivingDetection returns early instead of touching a closing
     * screen.
     */
    private boolean canceled = false;

    Handler handler = new Handler();
    /**
     * The spoken code: shown in digitsTextView and passed to the detector as ref.digits.
     */
    private String digits = "";

    /* intnet数据 */
    public String telephoneNo = "null";
    public String username = "null";
    public String num = "null";

    public String reName = "null";
    public String reIdCard = "null";

    public String registerName = "null";
    public String registerPhone = "null";
    public String registerIdCard = "null";

    public String status = "null";
    public String authCode = "null";

    public String source = "null";
    public String userPicBase64 = "";
    public String token = "";

    /**
     * Created in readIntentData; the lifecycle callbacks cancel its requests by tag.
     */
    public RequestQueue authClient;

    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_elvetia_live_detect);

        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("请稍候");
        progressDialog.setMessage("检查环境...");
        progressDialog.setIndeterminate(true);
        // The dialog stays up until finishLivingDetection reuses it or onPause dismisses it.
        progressDialog.show();

        toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);

        /* 获取响应 intent 数据　*/
        readIntentData();

        /* 初始化检测提示 textview */
        hintTextView = (TextView) findViewById(R.id.hintTextView);
        progressHintTextView = (AutoResizeProgressTextView) findViewById(R.id.progressHintTextView);

        /* 判断是否有加速器和磁场模块 */
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        // Without both sensors the phone's orientation can't be computed, so the hint skips the
        // hold-upright step and asks for the head to be centred directly.
        if(accelerometer == null || magnetometer == null) {
            lastTimestamp = 1;
            hintTextView.setText("请将头部放置于像框中央");
        }

        /* 检测动效 */
        digitsTextView = (AutoResizeProgressTextView) findViewById(R.id.digitsTextView);
        digits = RandomDigitGenerator.generateDigits(8);
        // Draws again until the code contains at least one 8.
        while (!digits.contains("8")) {
            digits = RandomDigitGenerator.generateDigits(8);
        }
        digitsTextView.setDuration(4000);
        // Splits the 8 digits into four spaced pairs, e.g. "12345678" becomes "12  34  56  78";
        // substring(6) takes the last two only because the length is 8.
        digitsTextView.setProgressText(digits.substring(0, 2) + "  " + digits.substring(2, 4) + "  " + digits.substring(4, 6) + "  " + digits.substring(6));

        /* SDK */
        CameraPreview cameraPreview = (CameraPreview) findViewById(R.id.cameraPreview);

        // 设置屏幕常亮
        cameraPreview.setKeepScreenOn(true);

        // The callback gets this activity; options carry the sound flag and prompt file from
        // buildDetectorOptions.
        detector = new FaceSpeakerDetector(this, cameraPreview, buildDetectorOptions());
        detector.setCallback(new FaceDetectCallback(this));
        detector.startFaceDetect(buildCutConfig());
        // Marked Working only after startFaceDetect, so the cancel and finish paths act only on a
        // detector that has been started.
        detectState = WorkState.Working;

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // authClient is set in readIntentData during onCreate, so it exists whenever this runs
        // after a normal create.
        authClient.cancelAll("FAAuthOfNameByUserFace");
        authClient.cancelAll("FALoginByUserFace");
        authClient.cancelAll("FALoginByStoredAuthCode");
        authClient.cancelAll("FAReRegeister");
    }

    @Override
    protected void onPause() {
        super.onPause();

        // 解注册传感器
        sensorManager.unregisterListener(this);

        Logger.debug("onPause()");
        // Blocks any later prepareLivingDetection call.
        canceled = true;
        // Drops the pending 3 s start runnable, so speaker detection never begins after the pause.
        handler.removeCallbacksAndMessages(null);
        if(detectState == WorkState.Working) {
            Logger.debug("mCompoundAliveDetector.cancel()");
            detector.cancel();
        }

        progressDialog.dismiss();

        authClient.cancelAll("FAAuthOfNameByUserFace");
        authClient.cancelAll("FALoginByUserFace");
        authClient.cancelAll("FALoginByStoredAuthCode");
        authClient.cancelAll("FAReRegeister");

        // 关闭此页面 返回上一个页面
        finish();

    }

    @Override
    protected void onResume() {
        super.onResume();

        //注册加速度和磁场传感器，并绑定监听器
        boolean result = sensorManager.registerListener(this,
                accelerometer,
                SensorManager.SENSOR_DELAY_UI);
        // registerListener returns false for a missing sensor or a failed registration; &= keeps
        // result true only if both registrations succeed.
        result &= sensorManager.registerListener(this,
                magnetometer,
                SensorManager.SENSOR_DELAY_UI);

        if (!result) {
            // Same fallback as in onCreate: with no orientation data, the user is asked to centre
            // the head right away.
            lastTimestamp = 1;
            hintTextView.setText("请将头部放置于像框中央");
        }

    }

    public Map buildDetectorOptions() {
        Map options = new HashMap();
        // The same playSound flag decides in prepareLivingDetection whether the digits or the
        // animated hint are shown.
        options.put("isPlay", playSound);
        options.put("fileName", "tip_read.wav");

        return options;
    }

    private class ScanStartRunnable implements Runnable {
        private WeakReference<ElvetiaLiveDetectActivity> mActivity;

        /**
         * Holds the activity weakly, so a pending post does not keep a destroyed activity alive;
         * run() does nothing once it is gone.
         */
        public ScanStartRunnable(ElvetiaLiveDetectActivity activity) { mActivity = new WeakReference<>(activity); }

        @Override
        public void run() {
            ElvetiaLiveDetectActivity activity = mActivity.get();
            if (activity != null) {
                activity.startLivingDetection();
            }
        }
    }

    final void prepareLivingDetection() {
        Logger.debug(" prepareForLivingDetection");
        if (canceled) {
            Logger.debug("Activity Canceled");
            return;
        }

        // Set before the delayed start so sensor updates can't trigger this method again.
        detecting = true;

        hintTextView.setVisibility(View.INVISIBLE);
        // With sound, the user reads the digits aloud; without it, a 3 s animation fills the same
        // 3 s delay before speaker detection starts.
        if (playSound) {
            progressHintTextView.setVisibility(View.INVISIBLE);
            digitsTextView.setVisibility(View.VISIBLE);
        } else {
            progressHintTextView.setVisibility(View.VISIBLE);
            progressHintTextView.setDuration(3000);
            progressHintTextView.startAnimation();
        }

        handler.postDelayed(new com.ixdario.authentication.ui.ScanStartRunnable(this), 3000);
    }

    final void startLivingDetection() {
        Logger.debug(" before startLivingDetection");
        // The detector is given the digits generated in onCreate as the reference to match the
        // speech against.
        detector.startSpeakerDetect(buildRefConfig());
        Logger.debug(" after startLivingDetection");
    }

    final void finishLivingDetection() {
        Logger.debug(" before finishLivingDetection");

        if(detectState == WorkState.Working) {
            // Both detectors are stopped before the processing dialog is shown; nothing here runs
            // unless detectState is Working.
            detector.finishFaceDetect();
            detector.finishSpeakerDetect();

            // 检测完成
            digitsTextView.setVisibility(View.INVISIBLE);
            hintTextView.setVisibility(View.VISIBLE);
            hintTextView.setText("请稍候...");

            // 显示正在处理进度
            progressDialog.setTitle("提示");
            progressDialog.setMessage("正在处理，请稍候...");
            progressDialog.setIndeterminate(true);

            progressDialog.show();
        }
        Logger.debug(" after finishLivingDetection");
    }

    private Map buildCutConfig() {
        Map options = new HashMap();
        options.put("cut.black.side", true);
        return options;
    }

    private Map buildRefConfig() {
        Map options = new HashMap();
        options.put("ref.digits", digits);
        return options;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Once detection is being prepared, orientation no longer matters.
        if(detecting)
            return;

        // 加速度变化
        if(event.sensor.getType() == Sensor.TYPE_ACCELEROMETER){
            accelerometerValues = event.values;
        }
        //检测场的变化
        if(event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD){
            magneticValues = event.values;
        }
        if(accelerometerValues != null && magneticValues != null){
            // 旋转矩阵
            float[] R = new float[9];
            float[] I = new float[9];
            // getRotationMatrix returns false when no valid matrix can be formed, for example
            // during free fall, and the event is then skipped.
            if(SensorManager.getRotationMatrix(R, I, accelerometerValues, magneticValues)) {
                float[] orientation = new float[3];
                //得到方向
                SensorManager.getOrientation(R, orientation);

                float azimuth = orientation[0];
                float pitch = orientation[1];
                float roll = orientation[2];

                // pitch 在 -1.7 到 -1.1 之间视为手机竖直
                if (pitch < -1.1F && pitch > -1.7F) {
                    Logger.debug(String.format(Locale.getDefault(), "azimuth: %f, pitch: %f, roll: %f", azimuth, pitch, roll));
                    lastTimestamp = System.currentTimeMillis();

                    if(holdCount > 0) {
                        prepareLivingDetection();
                    } else {
                        hintTextView.setText("请将头部放置于像框中央");
                    }
                }  else {
                    long ts = System.currentTimeMillis();
                    // Waits more than 500 ms after the last upright reading before warning, so
                    // brief tilts don't flicker the hint; no warning is shown once detection is
                    // Working.
                    if ((detectState != WorkState.Working) && (ts - lastTimestamp) > 500) {
                        lastTimestamp = 0;

                        hintTextView.setText("请竖直握紧手机");
                    }
                }
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {}

    private void readIntentData() {
        prefs = getSharedPreferences("data", MODE_PRIVATE);
        prefsEditor = prefs.edit();

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // The "from" extra chooses which caller's fields are read; any other value leaves all of
        // them at "null".
        source = bundle.getString("from");
        // 判断数据来源
        if(!source.equals("null") && source.equals("MessageHintActivity")) {
            // 获取intent数据
            telephoneNo = bundle.getString("telephoneno");
            username = bundle.getString("username");
            num = bundle.getString("num");
            authCode = bundle.getString("authcode");
        }else if(!source.equals("null") && source.equals("ReMessageHintActivity")){

            reName = bundle.getString("re_name");
            reIdCard = bundle.getString("re_idcard");
        }else if(!source.equals("null") && source.equals("RegisterMessageHintActivity")){
            registerName = bundle.getString("user_name");
            registerIdCard = bundle.getString("user_idcard");
            registerPhone = bundle.getString("user_phone");
        }
        // Volley queue on the application context with a custom HTTP stack; it must exist before
        // onPause, onStop or onDestroy cancel its tags.
        authClient = Volley.newRequestQueue(this.getApplicationContext(), new CustomHttpStack());

    }

    @Override
    protected void onStop() {
        super.onStop();
        authClient.cancelAll("FAAuthOfNameByUserFace");
        authClient.cancelAll("FALoginByUserFace");
        authClient.cancelAll("FALoginByStoredAuthCode");
        authClient.cancelAll("FAReRegeister");
    }
}
