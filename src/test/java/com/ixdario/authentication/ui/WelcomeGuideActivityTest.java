/*
 * Checks the first-run guide. The pager is laid out at a fixed 480x800, then two synthetic left
 * swipes move it from page 0 to page 2. The dots follow, with the current page's dot disabled and
 * the others enabled. The start button on the last page opens phone entry, and after the activity
 * pauses, firstOpen must be true in "open".
 */
package com.ixdario.authentication.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.ixdario.authentication.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Three guide pages with dots; the last page's start button opens the phone entry. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeGuideActivityTest {

    /**
     * On a 480 px pager the finger goes down at x=432, moves to 360, 288, 216, 144 and 72 at 10 ms
     * steps, and lifts at 72, covering 75% of the width in 60 ms.
     */
    private static void swipeLeft(View pager) {
        long t = SystemClock.uptimeMillis();
        float y = pager.getHeight() / 2f;
        float from = pager.getWidth() * 0.9f;
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int i = 1; i <= 5; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, from - i * pager.getWidth() * 0.15f, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, from - pager.getWidth() * 0.75f, y, 0));
    }

    @Test
    public void swipingToTheLastPageAndStartingOpensThePhoneEntry() {
        ActivityController<WelcomeGuideActivity> controller = Robolectric.buildActivity(WelcomeGuideActivity.class).setup();
        WelcomeGuideActivity activity = controller.get();
        View pager = activity.findViewById(R.id.vp_guide);
        // Fixes the pager's size, so the swipe distances taken from getWidth and getHeight are
        // known values.
        pager.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 480, 800);
        LinearLayout dots = activity.findViewById(R.id.llayout);
        // The current page's dot is the disabled one, so dot 0 starts disabled.
        assertFalse(dots.getChildAt(0).isEnabled());

        swipeLeft(pager);
        assertTrue(dots.getChildAt(0).isEnabled());
        assertFalse(dots.getChildAt(1).isEnabled());
        swipeLeft(pager);
        // After the second swipe, page 2 is current.
        assertFalse(dots.getChildAt(2).isEnabled());

        // Clicks the start button through the activity's pages list, the same view shown on page
        // 2.
        activity.pages.get(2).findViewById(R.id.iv_start).performClick();
        assertEquals(NoRealNameActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        controller.pause();
        assertTrue(activity.getSharedPreferences("open", 0).getBoolean("firstOpen", false));
    }
}
