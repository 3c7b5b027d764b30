/*
 * Hint page before the face check of re-real-name. It receives the new name and ID card as extras.
 * The next button makes sure camera, microphone and storage permissions are granted. Then
 * startDetection passes both values, plus a "from" marker, to FaceLiveDetectActivity and closes
 * this page. If any permission is denied, a dialog shows instead.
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

/**
 * Hint screen of re-real-name: after the permissions, face detection with the new name and ID card.
 */
public class ReMessageHintActivity extends AppCompatActivity implements View.OnClickListener {

    public String reName = "null", reIdCard = "null";
    public ImageView backImage;
    public Button nextButton;

    public boolean hasMissingPermissions() {
        // True if any of the three permissions is not granted.
        return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
    }

    private void startDetection() {
        Intent intent = new Intent(this, FaceLiveDetectActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("re_name", reName);
        bundle.putString("re_idcard", reIdCard);
        bundle.putString("from", "ReMessageHintActivity");
        intent.putExtras(bundle);
        startActivity(intent);
        // Finished so that back from detection skips this page.
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_back:
            finish();
            break;
        case R.id.btn_next:
            // Runtime requests exist only from Android 6.0 (M); on older versions the permissions
            // are granted at install, so detection starts at once.
            if (hasMissingPermissions() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA,
                        Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 113);
                return;
            }
            startDetection();
            break;
        default:
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AgentApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_re_message_hint);
        backImage = (ImageView) findViewById(R.id.iv_back);
        nextButton = (Button) findViewById(R.id.btn_next);
        // getStringExtra returns null when the extra is missing, which replaces the "null" text
        // default.
        reName = getIntent().getStringExtra("re_name");
        reIdCard = getIntent().getStringExtra("re_idcard");
        backImage.setOnClickListener(this);
        nextButton.setOnClickListener(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, which the system gives when the request is interrupted, does
        // nothing and leaves the user on this page.
        if (requestCode == 113 && grantResults.length > 0) {
            // Results follow the order requested: camera, record audio, then external storage.
            if (grantResults[0] == PackageManager.PERMISSION_DENIED || grantResults[1] == PackageManager.PERMISSION_DENIED
                    || grantResults[2] == PackageManager.PERMISSION_DENIED) {
                new AlertDialog.Builder(this).setMessage("请开启软件相关权限").setTitle("权限申请")
                        .setPositiveButton("确定", new ReMessageHintDismissListener(this)).create().show();
                return;
            }
            startDetection();
        }
    }
}
