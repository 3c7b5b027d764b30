/*
 * Drives the action prompts shown during liveness detection. init must run first: it adds two
 * hidden text views at the bottom of rootLayout. prepareSteps picks the random actions. Each
 * showStep hides the visible prompt and shows the next one in the other view, so the two
 * alternate. prepareStepViews loads the slide animations; until it has run, showStep works without
 * animation. release also needs init to have run.
 */
package com.ixdario.authentication.widget;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdario.authentication.R;
import com.megvii.livenessdetection.Detector.DetectionType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/** 活体检测底部的动作提示: 两个提示视图轮流滑入 */
public class LivenessStepView {
    private final Activity activity;
    private final RelativeLayout rootLayout;
    /**
     * Two views let one slide out while the other slides in.
     */
    public View[] stepViews;
    /** 本次检测的动作 */
    public ArrayList<DetectionType> detectionSteps;
    /** 正在显示的提示视图, -1 为还没有 */
    public int currentStep = -1;
    private Animation rightIn;
    private Animation leftOut;

    public LivenessStepView(Activity activity, RelativeLayout rootLayout) {
        this.activity = activity;
        this.rootLayout = rootLayout;
    }

    /** 在底部放两个动作提示视图 */
    public void init() {
        stepViews = new View[2];
        for (int i = 0; i < stepViews.length; i++) {
            TextView view = new TextView(activity);
            view.setGravity(Gravity.CENTER);
            view.setTextColor(Color.WHITE);
            view.setTextSize(20);
            view.setPadding(0, 40, 0, 40);
            view.setVisibility(View.INVISIBLE);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            rootLayout.addView(view, params);
            stepViews[i] = view;
        }
    }

    /** 在后台线程预先载入提示视图的切换动画 */
    public void prepareStepViews() {
        rightIn = AnimationUtils.loadAnimation(activity, R.anim.liveness_rightin);
        leftOut = AnimationUtils.loadAnimation(activity, R.anim.liveness_leftout);
    }

    /** 本次检测的动作, 顺序随机: 实名认证(注册, 重新实名)三个, 登录两个 */
    public void prepareSteps(String source) {
        ArrayList<DetectionType> actions = new ArrayList<DetectionType>(Arrays.asList(
                DetectionType.BLINK, DetectionType.MOUTH, DetectionType.POS_PITCH, DetectionType.POS_YAW));
        // Shuffling and then taking the first entries gives distinct actions in random order.
        Collections.shuffle(actions);
        // source is matched by name. "ReMessageHintActivity" gives 3 of the 4 actions, while any
        // other value, including null, gives 2.
        int count = "RegisterMessageHintActivity".equals(source) || "ReMessageHintActivity".equals(source) ? 3 : 2;
        detectionSteps = new ArrayList<DetectionType>(actions.subList(0, count));
    }

    /** 换到该动作的提示, timeout 为限时(秒) */
    public void showStep(DetectionType step, long timeout) {
        if (currentStep != -1) {
            stepViews[currentStep].setVisibility(View.INVISIBLE);
            if (leftOut != null) {
                stepViews[currentStep].startAnimation(leftOut);
            }
        }
        // Steps through -1 → 0, 0 → 1, 1 → 0.
        currentStep = currentStep == 0 ? 1 : 0;
        TextView view = (TextView) stepViews[currentStep];
        view.setText(stepName(step));
        view.setVisibility(View.VISIBLE);
        if (rightIn != null) {
            view.startAnimation(rightIn);
        }
        ((TextView) rootLayout.findViewById(R.id.detection_step_timeout)).setText(String.valueOf(timeout));
    }

    private static String stepName(DetectionType step) {
        switch (step) {
            case BLINK:
                return "请眨眼";
            case MOUTH:
                return "请张嘴";
            case POS_PITCH:
                return "请缓慢点头";
            case POS_YAW:
                return "请左右摇头";
            default:
                // Any other detection type shows an empty prompt.
                return "";
        }
    }

    public void release() {
        for (View view : stepViews) {
            // Stops any running slide before the view is detached.
            view.clearAnimation();
            rootLayout.removeView(view);
        }
    }
}
