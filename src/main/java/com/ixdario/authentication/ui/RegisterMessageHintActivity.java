/*
 * Hint screen in the registration flow that passes the phone, name and ID card number it receives
 * on to FaceLiveDetectActivity. Before moving on it checks camera, audio-recording and
 * external-storage permissions. On Android M and later, if any is missing, it requests all three
 * and waits for onRequestPermissionsResult. That callback either shows a dialog asking the user to
 * enable them or starts the next screen exactly as the button would. The next screen gets the same
 * three values plus a "from" marker naming this activity, and this screen finishes after launching
 * it.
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

public class RegisterMessageHintActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * The values start as the "null" sentinel and are overwritten from the launching intent in
     * onCreate.
     */
    public String phone = "null", userName = "null", idCard = "null";
    public ImageView backImage;
    public Button nextButton;

    public void initViews() {
        backImage = (ImageView) findViewById(R.id.iv_back);
        nextButton = (Button) findViewById(R.id.btn_next);
    }

    /**
     * Requires the launching intent to carry extras under these three keys, which
     * RegisterUserinfoActivity supplies.
     */
    public void readExtras() {
        Bundle extras = getIntent().getExtras();
        phone = extras.getString("user_phone");
        userName = extras.getString("user_name");
        idCard = extras.getString("user_idcard");
    }

    public void bindClickListeners() {
        backImage.setOnClickListener(this);
        nextButton.setOnClickListener(this);
    }

    /**
     * Returns true when any one of the three permissions is not granted.
     */
    public boolean hasMissingPermissions(){
        int cameraPer = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        int recordPer = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
        int storagePer = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return (cameraPer != PackageManager.PERMISSION_GRANTED) || (recordPer != PackageManager.PERMISSION_GRANTED)
                || (storagePer != PackageManager.PERMISSION_GRANTED);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_back:
            finish();
            break;
        case R.id.btn_next:
            // Below Android M the SDK check fails, so the flow proceeds directly even if a
            // permission reports as not granted.
            if(hasMissingPermissions() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                // Request code 113 is how onRequestPermissionsResult recognises this request. The
                // array order camera, audio, storage fixes the result indices checked there.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA,Manifest.permission.RECORD_AUDIO,Manifest.permission.WRITE_EXTERNAL_STORAGE},113);
                return;
            }
            Intent intent = new Intent();
            intent.setClass(this, FaceLiveDetectActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("user_name", userName);
            bundle.putString("user_idcard", idCard);
            bundle.putString("user_phone", phone);
            // The "from" extra names this activity for the receiving screen.
            bundle.putString("from", "RegisterMessageHintActivity");
            intent.putExtras(bundle);
            startActivity(intent);
            // Finishing removes this hint from the back stack once detection starts.
            finish();
            break;
        default:
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AgentApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_register_message_hint);
        initViews();
        readExtras();
        bindClickListeners();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for other request codes, or an empty result after a cancelled dialog, are
        // ignored.
        if (requestCode == 113 && grantResults.length > 0) {
            // If any of the three is denied, the flow stops and a dialog asks the user to enable
            // the permissions. RegisterMessageHintDismissListener handles its button.
            if(grantResults[0] == PackageManager.PERMISSION_DENIED || grantResults[1] == PackageManager.PERMISSION_DENIED
                    || grantResults[2] == PackageManager.PERMISSION_DENIED) {
                new AlertDialog.Builder(RegisterMessageHintActivity.this).setMessage("请开启软件相关权限").setTitle("权限申请")
                        .setPositiveButton("确定", new RegisterMessageHintDismissListener(this)).create().show();
                return;
            }
            // Builds the same bundle as onClick so both paths hand identical extras to
            // FaceLiveDetectActivity.
            Intent intent = new Intent();
            intent.setClass(this, FaceLiveDetectActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("user_name", userName);
            bundle.putString("user_idcard", idCard);
            bundle.putString("user_phone", phone);
            bundle.putString("from", "RegisterMessageHintActivity");
            intent.putExtras(bundle);
            startActivity(intent);
            finish();
        }
    }
}
