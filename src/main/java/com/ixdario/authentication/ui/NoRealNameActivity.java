/*
 * Asks for a phone number and checks with the server whether it is registered. initViews builds
 * the views, a progress dialog and a Volley queue. onClick checks the number, shows the dialog and
 * posts the number as JSON; NoRealNameStatusCallback or NoRealNameErrorCallback handle the reply.
 * onDestroy cancels the tagged request and closes the dialog.
 */
package com.ixdario.authentication.ui;

import static com.ixdario.authentication.util.AppUtils.isEditTextEmpty;
import static com.ixdario.authentication.util.AppUtils.isValidPhoneNumber;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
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

/**
 * Phone entry for a user without a stored authcode: GetVerifyRegUserInfo tells whether the number
 * is registered (NoRealNameStatusCallback routes on it). The register text opens RegisterActivity.
 */
public class NoRealNameActivity extends AppCompatActivity implements View.OnClickListener {

    EditText phoneNumberEdit;
    private Button nextButton;
    private TextView registerText;
    ProgressDialog progressDialog;
    public RequestQueue requestQueue;
    String authStatus = "null", userName = "null", idNumber = "null", authCode = "null";

    public void initViews() {
        phoneNumberEdit = (EditText) findViewById(R.id.nr_et_phone);
        nextButton = (Button) findViewById(R.id.nr_btn_next);
        registerText = (TextView) findViewById(R.id.nr_tv_register);
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("请稍等...");
        progressDialog.setMessage("获取数据中...");
        progressDialog.setCanceledOnTouchOutside(false);
        // CustomHttpStack replaces Volley's default HTTP stack for every request on this queue.
        requestQueue = Volley.newRequestQueue(getApplicationContext(), new CustomHttpStack());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.nr_tv_register:
            startActivity(new Intent(this, RegisterActivity.class));
            break;
        case R.id.nr_btn_next:
            // Three checks in order: empty field, fewer than 11 characters, then
            // isValidPhoneNumber; any failure shows a toast and sends nothing.
            if (isEditTextEmpty(phoneNumberEdit) || phoneNumberEdit.getText().toString().length() < 11
                    || !isValidPhoneNumber(phoneNumberEdit.getText().toString())) {
                Toast.makeText(getApplicationContext(), "请输入正确的手机号码!", Toast.LENGTH_LONG).show();
                return;
            }
            // Shown before the request goes out; the earlier setCanceledOnTouchOutside(false)
            // stops an outside tap from closing it, and onDestroy dismisses it.
            progressDialog.show();
            JSONObject verifyJsonReq = new JSONObject();
            try {
                verifyJsonReq.put("telephoneno", phoneNumberEdit.getText().toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.e("doing", "GetVerifyRegUserInfo request -> " + verifyJsonReq.toString());
            JsonObjectRequest verifyRequest = new JsonObjectRequest(Request.Method.POST,
                    "https://api.example/AuthAppServer/rest/GetVerifyRegUserInfo", verifyJsonReq,
                    new NoRealNameStatusCallback(this), new NoRealNameErrorCallback(this));
            // The tag lets onDestroy cancel this request by name.
            verifyRequest.setTag("GetVerifyRegUserInfo");
            // 20 s timeout, no retries and a backoff multiplier of 1.0, so a slow server gives one
            // error callback and never a second post.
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
        setContentView(R.layout.activity_no_real_name);
        // Must run before the listeners are set, since onClick uses the fields and queue it
        // creates.
        initViews();
        nextButton.setOnClickListener(this);
        registerText.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops Volley from delivering a late reply to a destroyed activity, and
        // dismissing the dialog avoids leaking its window.
        requestQueue.cancelAll("GetVerifyRegUserInfo");
        progressDialog.dismiss();
    }
}
