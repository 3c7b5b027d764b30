/*
 * Registration step that collects a real name and an ID card number, validates them, and opens
 * RegisterMessageHintActivity with those values and the phone number it received. The name must be
 * 2 to 8 characters, all from CJK or punctuation Unicode blocks. The ID number must be at least 18
 * characters and pass isValidIdCard. Any failed check shows the same generic toast and keeps the
 * user here.
 */
package com.ixdario.authentication.ui;

import static com.ixdario.authentication.util.AppUtils.isEditTextEmpty;
import static com.ixdario.authentication.util.AppUtils.isValidIdCard;
import static com.ixdario.authentication.util.AppUtils.showToast;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.ixdario.authentication.R;
import com.ixdario.authentication.control.AgentApplication;

import java.lang.Character.UnicodeBlock;

public class RegisterUserinfoActivity extends AppCompatActivity implements View.OnClickListener {

    private String phone;
    private ImageView backImage;
    private EditText nameEdit, idCardEdit;
    private Button nextButton;

    /**
     * Accepts a character whose Unicode block is CJK ideographs or Extension A, CJK compatibility
     * ideographs, general punctuation, CJK symbols and punctuation, or half- and full-width forms.
     * As a result, full-width Latin letters also pass.
     */
    public boolean isChineseChar(char c) {
        boolean ret = false;
        UnicodeBlock ub = UnicodeBlock.of(c);
        if (ub == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || ub == UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                || ub == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || ub == UnicodeBlock.GENERAL_PUNCTUATION
                || ub == UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                || ub == UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS) {
            ret = true;
        }
        return ret;
    }

    /**
     * An empty string returns true because the loop never runs; onClick rejects empty fields
     * before calling this.
     */
    public boolean isChineseString(String str) {
        boolean ret = true;
        char[] chars = str.toCharArray();
        for (int i = 0; i < str.length(); i++) {
            if (!isChineseChar(chars[i])) {
                ret = false;
                break;
            }
        }
        return ret;
    }

    public void initViews() {
        backImage = (ImageView) findViewById(R.id.iv_back);
        nameEdit = (EditText) findViewById(R.id.edit_name);
        idCardEdit = (EditText) findViewById(R.id.edit_idcard);
        nextButton = (Button) findViewById(R.id.btn_next);
    }

    public void readPhone() {
        // The phone arrives under "telephoneno" and is forwarded under "user_phone". A missing
        // extras bundle would throw here.
        phone = getIntent().getExtras().getString("telephoneno");
    }

    public void bindClickListeners() {
        nextButton.setOnClickListener(this);
        backImage.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_back:
            finish();
            break;
        case R.id.btn_next:
            // The empty check comes first so that the later checks only see non-empty text.
            if (isEditTextEmpty(nameEdit) || isEditTextEmpty(idCardEdit)) {
                showToast(getApplicationContext(), "请填写正确信息!");
                return;
            }
            // For example, a two-character name passes and a nine-character name fails, as does
            // any name with an ASCII letter or digit.
            if (!isChineseString(nameEdit.getText().toString())
                    || nameEdit.getText().toString().length() > 8
                    || nameEdit.getText().toString().length() < 2) {
                showToast(getApplicationContext(), "请填写正确信息!");
                return;
            }
            // Anything shorter than 18 characters is rejected without calling isValidIdCard,
            // because || short-circuits.
            if (idCardEdit.getText().toString().length() < 18
                    || !isValidIdCard(idCardEdit.getText().toString())) {
                showToast(getApplicationContext(), "请填写正确信息!");
                return;
            }
            Intent intent = new Intent();
            intent.setClass(this, RegisterMessageHintActivity.class);
            Bundle bundle = new Bundle();
            // These keys must match those read by RegisterMessageHintActivity.readExtras.
            bundle.putString("user_phone", phone);
            bundle.putString("user_name", nameEdit.getText().toString());
            bundle.putString("user_idcard", idCardEdit.getText().toString());
            intent.putExtras(bundle);
            // This screen is not finished, so back from the hint screen returns here with the
            // fields still filled.
            startActivity(intent);
            break;
        default:
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_userinfo);
        AgentApplication.getInstance().addActivity(this);
        initViews();
        readPhone();
        bindClickListeners();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press is handled, and it simply finishes. Held-key repeats and all
        // other keys return false without calling super.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            finish();
            return true;
        }
        return false;
    }
}
