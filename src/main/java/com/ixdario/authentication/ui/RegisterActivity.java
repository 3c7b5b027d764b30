/*
 * Phone-registration screen with two network steps. The get-code button validates the phone
 * number, starts a 90-second countdown with the button made unclickable, and posts an SMS request.
 * The next button validates both phone and code and posts a verification request. Each request
 * body is a single "token" field: pipe-joined fields plus a SHA-256 signature, DES-encrypted with
 * the fixed key and Base64-encoded. Replies go to RegisterSmsCallback, RegisterVerifyCallback and
 * their error counterparts, and both tagged requests are cancelled whenever the screen pauses,
 * stops or is destroyed.
 */
package com.ixdario.authentication.ui;

import static com.ixdario.authentication.util.AppUtils.encryptDes;
import static com.ixdario.authentication.util.AppUtils.isEditTextEmpty;
import static com.ixdario.authentication.util.AppUtils.isValidPhoneNumber;
import static com.ixdario.authentication.util.AppUtils.sha256Hex;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.ixdario.authentication.R;
import com.ixdario.authentication.control.AgentApplication;
import com.ixdario.authentication.widget.CustomHttpStack;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends AppCompatActivity implements View.OnClickListener {

    EditText phoneEdit;
    private EditText codeEdit;
    Button getCodeButton;
    private ImageView backImage;
    private Button nextButton;
    /**
     * Both start as the string "null", the sentinel these screens use for an unset value instead
     * of Java null.
     */
    private String status = "null", cachedText = "null";
    public RequestQueue requestQueue;
    /**
     * Created only on the first valid get-code click, so it stays null until then; onDestroy
     * checks for that.
     */
    public RegisterCountdownTimer countTimer;
    String authCode = "null";

    public void initViews() {
        phoneEdit = (EditText) findViewById(R.id.re_et_phone);
        codeEdit = (EditText) findViewById(R.id.re_et_code);
        getCodeButton = (Button) findViewById(R.id.re_btn_getcode);
        backImage = (ImageView) findViewById(R.id.iv_back);
        nextButton = (Button) findViewById(R.id.re_btn_next);
        initRequestQueue();
    }

    public void initRequestQueue() {
        // Built from initViews, so it exists once onCreate has run. The lifecycle methods below
        // dereference it without a null check.
        requestQueue = Volley.newRequestQueue(getApplicationContext(), new CustomHttpStack());
    }

    public void bindClickListeners() {
        getCodeButton.setOnClickListener(this);
        backImage.setOnClickListener(this);
        nextButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String url = "";
        switch (v.getId()) {
        case R.id.iv_back:
            finish();
            break;
        case R.id.re_btn_getcode:
            // The length check runs before isValidPhoneNumber, and || short-circuits, so input
            // shorter than 11 characters is rejected without that call.
            if (isEditTextEmpty(phoneEdit) || phoneEdit.getText().toString().length() < 11
                    || !isValidPhoneNumber(phoneEdit.getText().toString())) {
                Toast.makeText(getApplicationContext(), "请输入正确的手机号码!", Toast.LENGTH_LONG).show();
                return;
            }
            // 90000 ms total with 1000 ms ticks gives a 90-second countdown that ticks once a
            // second.
            countTimer = new RegisterCountdownTimer(this, 90000, 1000);
            countTimer.start();
            // Making the button unclickable prevents a second SMS request while the countdown
            // runs.
            getCodeButton.setClickable(false);
 
            url = "https://service.example/AuthAppServer/rest/GetSMSReqFromClient";
            JSONObject getJsonReq = new JSONObject();
 
            // Math.random() * 9000 + 1000 lies in [1000, 10000) and is concatenated as a double.
            // For example, 0.5 gives "5500.0", not an integer string.
            String str = "" + (Math.random() * 9000.0 + 1000.0);

            // The signature covers the phone and the random value, and both also appear in the
            // encrypted payload "phone|random|sign".
            String sign = sha256Hex(phoneEdit.getText().toString() + str);
            byte[] token = encryptDes((phoneEdit.getText().toString() + "|" + str + "|" + sign).getBytes(), "1234567890ABCDEF");
            // NO_WRAP keeps the Base64 text on one line so it fits in a single JSON string value.
            String req = Base64.encodeToString(token, Base64.NO_WRAP);
            try {
                getJsonReq.put("token", req);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            Log.e("doing", "GetSMSReqFromClient request -> " + getJsonReq.toString());
            JsonObjectRequest getRequest = new JsonObjectRequest(Request.Method.POST, url, getJsonReq,
                    new RegisterSmsCallback(this), new RegisterSmsErrorCallback(this));

            // onPause, onStop and onDestroy cancel this request by this tag.
            getRequest.setTag("GetSMSReqFromClient");
            // A 20-second timeout with zero retries and a backoff multiplier of 1.0, so each
            // request is sent only once.
            getRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0F));
            requestQueue.add(getRequest);

            break;
        case R.id.re_btn_next:
            if (isEditTextEmpty(phoneEdit) || phoneEdit.getText().toString().length() < 11
                    || !isValidPhoneNumber(phoneEdit.getText().toString())) {
                Toast.makeText(getApplicationContext(), "请输入正确的手机号码!", Toast.LENGTH_LONG).show();
                return;
            }
            // The code must be at least 6 characters; longer input passes this check.
            if (isEditTextEmpty(codeEdit) || codeEdit.getText().toString().length() < 6) {
                Toast.makeText(getApplicationContext(), "请输入正确的验证码!", Toast.LENGTH_LONG).show();
                return;
            }

            url = "https://service.example/AuthAppServer/rest/VerifySMSCodeFromClient";
            JSONObject verifyJsonReq = new JSONObject();
            
            // A fresh random value is drawn, formatted the same way as in the SMS step.
            String regstr = "" + (Math.random() * 9000.0 + 1000.0);

            // The signed text orders the fields phone, code, random, while the payload below
            // orders them phone, random, code, then the signature.
            String regsign = sha256Hex(phoneEdit.getText().toString() + codeEdit.getText().toString() + regstr);
            byte[] regtoken = encryptDes((phoneEdit.getText().toString() + "|" + regstr 
                    + "|" + codeEdit.getText().toString() + "|" + regsign).getBytes(), "1234567890ABCDEF");
            String regreq = Base64.encodeToString(regtoken, Base64.NO_WRAP);
            try {
                verifyJsonReq.put("token", regreq);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            Log.e("doing", "VerifySMSCodeFromClient request -> " + verifyJsonReq.toString());
            JsonObjectRequest verifyRequest = new JsonObjectRequest(Request.Method.POST, url,
                    verifyJsonReq, new RegisterVerifyCallback(this), new RegisterVerifyErrorCallback(this));

            verifyRequest.setTag("VerifySMSCodeFromClient");
            verifyRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0F));
            requestQueue.add(verifyRequest);

            break;
        default:
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AgentApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_register);
        initViews();
        bindClickListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling by tag means Volley delivers no response to the Register callbacks after the
        // screen is gone.
        requestQueue.cancelAll("GetSMSReqFromClient");
        requestQueue.cancelAll("VerifySMSCodeFromClient");
        // countTimer is still null when no code was ever requested.
        if (countTimer != null) {
            countTimer.cancel();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing also cancels both requests, so a reply that arrives while the screen is in the
        // background is dropped.
        requestQueue.cancelAll("GetSMSReqFromClient");
        requestQueue.cancelAll("VerifySMSCodeFromClient");
    }

    @Override
    protected void onStop() {
        super.onStop();
        requestQueue.cancelAll("GetSMSReqFromClient");
        requestQueue.cancelAll("VerifySMSCodeFromClient");
    }

}
