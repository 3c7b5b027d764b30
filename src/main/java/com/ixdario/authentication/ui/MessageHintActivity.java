/*
 * Takes the phone number, user name, number and auth code from the incoming extras and passes them
 * to FaceLiveDetectActivity after checking that camera, microphone and storage access are granted.
 * The next button either requests the three permissions with code 113 or, if no request is needed,
 * opens the detection screen at once; the permission result either shows an alert or opens the
 * same screen. Both launch paths add from=MessageHintActivity, the value for which
 * ElvetiaLiveDetectActivity reads these same four keys.
 */
package com.ixdario.authentication.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.ixdario.authentication.R;
import com.ixdario.authentication.control.AgentApplication;

public class MessageHintActivity extends AppCompatActivity implements View.OnClickListener{

    /**
     * Default to the text "null" until readIntentData overwrites them.
     */
    public String telephoneNo = "null";
    public String userName = "null";
    public String number = "null";
    public String authCode = "null";

    /* 控件声明 */
    public ImageView backButton;
    public Button nextButton;

    // 初始化控件及全局变量
    public void initViews() {
        backButton = (ImageView) findViewById(R.id.iv_back);
        nextButton = (Button) findViewById(R.id.btn_next);
    }

    public void readIntentData() {
        Intent intent = getIntent();
        // Expects extras to be present; each value is read by the key the caller used.
        Bundle bundle = intent.getExtras();
        // 获取intent数据
        telephoneNo = bundle.getString("telephoneno");
        userName = bundle.getString("username");
        number = bundle.getString("num");
        authCode = bundle.getString("authcode");
    }

    // 控件事件监听
    public void bindListeners() {
        backButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
    }

    // 检查需要敏感权限
    public boolean lacksPermissions() {
        // True if any one of the three permissions is not granted.
        return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_next:
                // 权限不足且系统支持运行时权限，重新申请权限
                if (lacksPermissions() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Order matters: onRequestPermissionsResult reads grantResults 0 to 2 as
                    // camera, microphone and storage.
                    ActivityCompat.requestPermissions(MessageHintActivity.this,
                            new String[]{Manifest.permission.CAMERA,
                                    Manifest.permission.RECORD_AUDIO,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            113);
                } else {
                    // 无需申请权限，直接进入人脸检测
                    Intent it = new Intent();
                    it.setClass(MessageHintActivity.this, FaceLiveDetectActivity.class);

                    Bundle bundle = new Bundle();
                    // 传递数据
                    bundle.putString("telephoneno", telephoneNo);
                    bundle.putString("username", userName);
                    bundle.putString("num", number);
                    bundle.putString("authcode", authCode);
                    // 再传递个来源标志
                    bundle.putString("from", "MessageHintActivity");
                    it.putExtras(bundle);

                    startActivity(it);
                    // Finishing removes this hint screen from the back stack.
                    finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_hint);
        AgentApplication.getInstance().addActivity(this);

        initViews();
        // 获取intent数据
        readIntentData();
        bindListeners();
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 113 && grantResults.length > 0) {
            // One denied permission is enough to block the launch and show the alert instead.
            if (grantResults[0] == PackageManager.PERMISSION_DENIED
                    || grantResults[1] == PackageManager.PERMISSION_DENIED
                    || grantResults[2] == PackageManager.PERMISSION_DENIED) {
                /* 该权限不能授权，则提示软件无法使用,并提示用户设置响应权限 */
                AlertDialog.Builder dialog = new AlertDialog.Builder(MessageHintActivity.this);
                dialog.setMessage("请开启软件相关权限")
                        .setTitle("权限申请")
                        .setPositiveButton("确定", new MessageHintDismissListener(this))
                        .create()
                        .show();
            } else {
                Intent it = new Intent();
                it.setClass(MessageHintActivity.this, FaceLiveDetectActivity.class);

                Bundle bundle = new Bundle();
                // 传递数据
                bundle.putString("telephoneno", telephoneNo);
                bundle.putString("username", userName);
                bundle.putString("num", number);
                bundle.putString("authcode", authCode);
                // 再传递个来源标志
                bundle.putString("from", "MessageHintActivity");
                // Same four values and source tag as the direct launch in onClick.
                it.putExtras(bundle);

                startActivity(it);
                finish();
            }
        }
    }
}
