/*
 * Sets up a gesture-pattern editing screen: it finds its views, attaches a GestureLayout with a
 * GestureEditCallback to the container and clears the LockIndicator preview, while the reset text
 * returns to first-entry mode. A gesture counts as valid only if it is non-empty and has at least
 * four characters.
 */
package com.ixdario.authentication.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixdario.authentication.R;
import com.ixdario.authentication.widget.GestureLayout;
import com.ixdario.authentication.widget.LockIndicator;

public class GestureEditActivity extends AppCompatActivity implements View.OnClickListener{

    TextView tipText;

    private FrameLayout gestureContainer;

    GestureLayout gestureView;

    private TextView titleText;

    TextView resetText;

    private LockIndicator lockIndicator;

    /**
     * firstPath, confirmPath and tempPath hold the pattern across the enter-then-confirm steps;
     * settingFirst tells which step is active.
     */
    private String firstPath = null;

    boolean settingFirst = true;

    String confirmPath = null;

    private String tempPath = null;

    void showPath(String gesturePath) {
        lockIndicator.setPath(gesturePath);

    }

    boolean isValidGesture(String event) {
        // For example "0124" passes, while "012" or null fails.
        return !TextUtils.isEmpty(event) && event.length() >= 4;
    }

    private void initViews() {
        titleText = (TextView) findViewById(R.id.text_title);

        resetText = (TextView) findViewById(R.id.text_reset);

        // The reset link starts disabled; setOnClickListener in bindListeners can make a view
        // clickable again.
        resetText.setClickable(false);//禁止点击

        lockIndicator = (LockIndicator) findViewById(R.id.lock_indicator);

        tipText = (TextView) findViewById(R.id.text_tip);

        gestureContainer = (FrameLayout) findViewById(R.id.gesture_container);

        //init gesture view
        gestureView = new GestureLayout(this, false, "", new GestureEditCallback(this));

        // The GestureLayout is built in code and attached to the container from the layout here.
        gestureView.setParentView(gestureContainer);

        showPath("");

    }

    private void bindListeners() {
        resetText.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.text_reset:
                // Reset returns to the first-entry step, clears the preview and restores the
                // set-pattern tip.
                settingFirst = true;
                showPath("");
                tipText.setText(getString(R.string.set_gesture_pattern));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gesture_edit);

        // initViews must run before bindListeners, which uses resetText.
        initViews();
        bindListeners();

    }

}
