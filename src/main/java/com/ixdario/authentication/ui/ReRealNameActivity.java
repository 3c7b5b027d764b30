/*
 * Form for a new real name and ID card. onClick checks both fields and passes them as re_name and
 * re_idcard extras to ReMessageHintActivity.
 */
package com.ixdario.authentication.ui;

import static com.ixdario.authentication.util.AppUtils.isEditTextEmpty;
import static com.ixdario.authentication.util.AppUtils.isValidIdCard;
import static com.ixdario.authentication.util.AppUtils.showToast;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.ixdario.authentication.R;
import com.ixdario.authentication.control.AgentApplication;

import java.lang.Character.UnicodeBlock;
import java.util.Arrays;
import java.util.List;

/**
 * Re-real-name: a new name and ID card, checked as at registration, go on to ReMessageHintActivity.
 */
public class ReRealNameActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * A character passes if it falls in any of these blocks, so punctuation and full-width forms
     * count as well as ideographs.
     */
    private static final List<UnicodeBlock> CHINESE_BLOCKS = Arrays.asList(
            UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS, UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS,
            UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A, UnicodeBlock.GENERAL_PUNCTUATION,
            UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION, UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS);

    private ImageView backImage;
    private EditText nameEdit, idCardEdit;
    private Button nextButton;

    public boolean isChineseString(String str) {
        // Tests each UTF-16 char on its own, so a character outside the BMP splits into surrogate
        // halves from surrogate blocks and fails; an empty string returns true, so callers must
        // reject empty text themselves.
        for (char c : str.toCharArray()) {
            if (!CHINESE_BLOCKS.contains(UnicodeBlock.of(c))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_back:
            finish();
            break;
        case R.id.btn_next:
            String name = nameEdit.getText().toString(), idCard = idCardEdit.getText().toString();
            // Short-circuit order: empty fields, non-Chinese name, name length outside 2 to 8, an
            // ID shorter than 18 characters, then isValidIdCard. For example, a two-ideograph name
            // with a valid 18-character ID passes, and "Tom" fails the script check.
            if (isEditTextEmpty(nameEdit) || isEditTextEmpty(idCardEdit) || !isChineseString(name)
                    || name.length() > 8 || name.length() < 2 || idCard.length() < 18 || !isValidIdCard(idCard)) {
                showToast(getApplicationContext(), "请填写正确信息!");
                return;
            }
            Intent intent = new Intent(this, ReMessageHintActivity.class);
            intent.putExtra("re_name", name);
            intent.putExtra("re_idcard", idCard);
            // This activity is not finished, so back from the hint returns to the filled form.
            startActivity(intent);
            break;
        default:
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_re_real_name);
        AgentApplication.getInstance().addActivity(this);
        backImage = (ImageView) findViewById(R.id.iv_back);
        nameEdit = (EditText) findViewById(R.id.edit_name);
        idCardEdit = (EditText) findViewById(R.id.edit_idcard);
        nextButton = (Button) findViewById(R.id.btn_next);
        backImage.setOnClickListener(this);
        nextButton.setOnClickListener(this);
    }
}
