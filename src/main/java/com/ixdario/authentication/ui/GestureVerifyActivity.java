/*
 * Screen that checks a drawn gesture. It registers with AgentApplication, reads the saved gesture
 * and builds a GestureLayout into the gesture container; GestureVerifyCallback handles the
 * outcome.
 */
package com.ixdario.authentication.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixdario.authentication.R;
import com.ixdario.authentication.control.AgentApplication;
import com.ixdario.authentication.widget.GestureLayout;

/**
 * Gesture login: the drawn gesture is checked against the one saved under "value" in the "data"
 * preferences; GestureVerifyCallback opens MainActivity or counts the failure.
 */
public class GestureVerifyActivity extends AppCompatActivity {

    TextView tipText;
    GestureLayout gestureView;
    int errorCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AgentApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_gesture_verify);
        tipText = (TextView) findViewById(R.id.text_tip);
        // Empty string when no gesture has been saved yet.
        String savedPath = getSharedPreferences("data", MODE_PRIVATE).getString("value", "");
        gestureView = new GestureLayout(this, true, savedPath, new GestureVerifyCallback(this));
        // Must follow setContentView, since findViewById finds the container only after the layout
        // is set.
        gestureView.setParentView((FrameLayout) findViewById(R.id.gesture_container));
    }
}
