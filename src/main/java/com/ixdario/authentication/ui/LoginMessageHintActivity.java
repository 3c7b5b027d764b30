/*
 * Shows a 4 s countdown screen before the face capture step. onCreate starts a LoginCountdownTimer
 * ticking every second and posts PermissionCheckTask to run after the same 4 s; leaving through
 * the back icon or the back key finishes the screen and removes that pending task. A permission
 * result for request 113 either shows an alert or opens FaceLiveDetectActivity marked as coming
 * from this screen.
 */
package com.ixdario.authentication.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdario.authentication.R;
import com.ixdario.authentication.control.AgentApplication;

public class LoginMessageHintActivity extends AppCompatActivity implements View.OnClickListener{

    public ImageView backButton;
    public TextView timerText;
    /**
     * Created in startCountdown; onClick, onKeyDown and onDestroy remove timeoutRunnable through
     * it.
     */
    public Handler handler;
    public LoginCountdownTimer countdownTimer;

    /**
     * Built with this activity at construction; startCountdown posts it.
     */
    Runnable timeoutRunnable = new PermissionCheckTask(this);

    // 初始化控件及全局变量
    public void initViews() {
        backButton = (ImageView) findViewById(R.id.iv_back);
        timerText = (TextView) findViewById(R.id.tv_timer);
    }

    // 倒计时功能
    public void startCountdown() {
        // Runs for 4000 ms and ticks every 1000 ms, matching the 4000 ms delay of the timeout
        // task.
        countdownTimer = new LoginCountdownTimer(this, 4000, 1000);
        countdownTimer.start();

        // 4 秒后执行超时任务
        handler = new Handler();
        handler.postDelayed(timeoutRunnable, 4000);
    }

    // 控件事件监听
    public void bindListeners() {
        backButton.setOnClickListener(this);
    }

    // 检查需要敏感权限
    public boolean lacksPermissions() {
        // True if any one of camera, microphone or storage write access is not granted.
        return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                // Removing the pending task keeps it from running after the user has left.
                handler.removeCallbacks(timeoutRunnable);
                break;
            default:
                break;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_message_hint);
        AgentApplication.getInstance().addActivity(this);

        initViews();
        startCountdown();
        bindListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both the timer and the pending task are stopped, so neither outlives the screen.
        countdownTimer.cancel();
        handler.removeCallbacks(timeoutRunnable);
    }

    // 按下返回键结束
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press is handled; repeats while the key is held and all other keys return
        // false without calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            finish();
            handler.removeCallbacks(timeoutRunnable);
            return true;
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // 进行人脸识别采集
        if (requestCode == 113 && grantResults.length > 0) {

            if (grantResults[0] == PackageManager.PERMISSION_DENIED
                    || grantResults[1] == PackageManager.PERMISSION_DENIED
                    || grantResults[2] == PackageManager.PERMISSION_DENIED) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(LoginMessageHintActivity.this);
                dialog.setMessage("请开启软件相关权限")
                        .setTitle("权限申请")
                        .setPositiveButton("确定", new LoginHintDismissListener(this))
                        .create()
                        .show();
            } else {
                Intent it = new Intent();
                // Only the source tag is passed, which tells the next screen where the request
                // came from.
                it.setClass(LoginMessageHintActivity.this, FaceLiveDetectActivity.class);

                Bundle bundle = new Bundle();
                // 告诉下一个页面数据来源
                bundle.putString("from", "LoginMessageHintActivity");
                it.putExtras(bundle);

                startActivity(it);
                finish();
            }
        }
    }
}
