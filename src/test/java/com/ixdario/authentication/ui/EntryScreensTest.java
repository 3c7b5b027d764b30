/*
 * Drives the app's entry screens under Robolectric against an AuthServer that is started fresh for
 * each test and stopped after it. Each test builds an activity, fills its fields or draws a
 * gesture, and clicks. It then checks the activity that was started, the latest toast, the "data"
 * and "status" preferences, and the list of endpoints the server received. loggedIn registers a
 * user and stores an open session the way a login does. type sets an EditText, and draw turns a
 * string of node numbers into a touch sequence over the gesture grid. Replies to network requests
 * arrive asynchronously, so each assertion that follows a request polls with TestSupport.waitFor
 * for up to ten seconds.
 */
package com.ixdario.authentication.ui;

import static com.ixdario.authentication.TestSupport.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixdario.authentication.R;
import com.ixdario.authentication.TestSupport;
import com.ixdario.authentication.util.AppUtils;
import com.ixdario.authentication.widget.LockIndicator;
import com.ixdario.stubs.AuthServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/** Phone entry, returning user, gesture, re-real-name. */
@RunWith(RobolectricTestRunner.class)
public class EntryScreensTest {

    /**
     * PHONE is the number that gets registered, and ID_CARD is the valid card used throughout.
     * rulesAndErrorPaths shows that the same card with a different last character is refused.
     */
    private static final String PHONE = "13800138000", ID_CARD = "11010519491231002X";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds authcode, sessionid and the gesture "value". Tests write it directly to set up a state
     * and read it to check what a screen stored.
     */
    private final SharedPreferences data = app.getSharedPreferences("data", 0);
    private AuthServer server;

    @Before
    public void setUp() {
        // A new server per test keeps requests() limited to the calls made by the current test.
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A registered user with an open session, stored as the app stores it after a login. */
    private String loggedIn() throws Exception {
        // registerUser returns the authcode, and storeSession saves it together with a freshly
        // opened session in the app's preferences.
        String authcode = server.registerUser(PHONE, "张三", ID_CARD, TestSupport.photo());
        TestSupport.storeSession(server, authcode);
        return authcode;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Drags a finger over the gesture nodes numbered in path (1 to 9, row by row). */
    private static void draw(Activity activity, String path) {
        ViewGroup container = activity.findViewById(R.id.gesture_container);
        // Each cell is a third of the screen width, which treats the gesture grid as three equal
        // square columns spanning the screen.
        int cell = AppUtils.getScreenSize(activity)[0] / 3;
        long t = SystemClock.uptimeMillis();
        // The loop runs path.length() + 1 times, so the last pass repeats the final node as
        // ACTION_UP. For "14789" it sends DOWN on node 1, MOVE on 4, 7, 8 and 9, then UP on 9.
        for (int i = 0; i <= path.length(); i++) {
            // Nodes become zero-based, so '1' maps to 0 and '9' maps to 8. Math.min keeps the
            // extra UP pass on the last character.
            int n = path.charAt(Math.min(i, path.length() - 1)) - '1';
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == path.length() ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Each touch lands in the centre of its cell, in column n % 3 and row n / 3. Node 5 (n
            // = 4) therefore falls at 1.5 cells across and 1.5 cells down.
            container.dispatchTouchEvent(MotionEvent.obtain(t, t, action, n % 3 * cell + cell / 2, n / 3 * cell + cell / 2, 0));
        }
        // Runs the work the screen posted to the main thread, so its reaction to the gesture has
        // finished before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void phoneEntryRoutesRegisteredAndUnknownNumbers() throws Exception {
        String authcode = server.registerUser(PHONE, "张三", ID_CARD, TestSupport.photo());
        NoRealNameActivity entry = Robolectric.buildActivity(NoRealNameActivity.class).setup().get();
        type(entry, R.id.nr_et_phone, PHONE);
        entry.findViewById(R.id.nr_btn_next).performClick();
        // The lookup reply is asynchronous, so this waits until some activity has been started
        // before next checks which one it is.
        assertTrue(TestSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 10000));
        Intent hint = next(MessageHintActivity.class);
        // A registered number carries phone, name, card and authcode to MessageHintActivity under
        // these four extra keys.
        assertEquals(Arrays.asList(PHONE, "张三", ID_CARD, authcode), Arrays.asList(hint.getStringExtra("telephoneno"),
                hint.getStringExtra("username"), hint.getStringExtra("num"), hint.getStringExtra("authcode")));

        type(entry, R.id.nr_et_phone, "13900139000");
        entry.findViewById(R.id.nr_btn_next).performClick();
        // An unknown number produces the status_02 toast instead of a new screen.
        assertTrue(TestSupport.waitFor(() -> app.getString(R.string.status_02).equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("02", app.getSharedPreferences("status", 0).getString("status", null));
        // Each click made exactly one GetVerifyRegUserInfo lookup.
        assertEquals(Arrays.asList("GetVerifyRegUserInfo", "GetVerifyRegUserInfo"), server.requests());

        // The register link opens RegisterActivity without any request.
        entry.findViewById(R.id.nr_tv_register).performClick();
        next(RegisterActivity.class);
    }

    @Test
    public void returningUserSeesPhotoAndGoesToFaceLogin() throws Exception {
        loggedIn();
        RealNameActivity user = Robolectric.buildActivity(RealNameActivity.class).setup().get();
        // The photo is fetched in the background, so the test waits for the bitmap.
        // TestSupport.photo decodes to an image 8 pixels wide.
        assertTrue(TestSupport.waitFor(() -> user.userBitmap != null, 10000));
        assertEquals(8, user.userBitmap.getWidth());
        assertNotNull(user.userImage.getDrawable());
        assertEquals(user.getString(R.string.user_img), user.titleText.getText().toString());

        user.findViewById(R.id.rn_btn_face).performClick();
        Intent hint = next(LoginMessageHintActivity.class);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Request code 113 with empty arrays is how the system reports a cancelled permission
        // request, and the screen must start nothing.
        Robolectric.buildActivity(LoginMessageHintActivity.class, hint).setup().get()
                .onRequestPermissionsResult(113, new String[0], new int[0]); // an interrupted request does nothing
        assertNull(shadowOf(app).getNextStartedActivity());
        // Because permissions are already granted, the screen moves on by itself once the looper
        // clock advances four seconds. The from extra names the calling screen.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertEquals("LoginMessageHintActivity", next(FaceLiveDetectActivity.class).getStringExtra("from"));

        // gesture login: set one first, then check it
        user.findViewById(R.id.rn_btn_gesture).performClick();
        // With no "value" stored, the gesture button leads to setting a pattern.
        next(GestureEditActivity.class);
        // Once a pattern is stored, the same button leads to verifying it.
        data.edit().putString("value", "1235").commit();
        user.findViewById(R.id.rn_btn_gesture).performClick();
        next(GestureVerifyActivity.class);
    }

    @Test
    public void gestureDrawnTwiceThenCheckedRightAndFiveTimesWrong() {
        GestureEditActivity edit = Robolectric.buildActivity(GestureEditActivity.class).setup().get();
        // The same pattern drawn twice is confirmed: it is stored as "value", and the screen
        // finishes and starts verification.
        draw(edit, "14789");
        draw(edit, "14789");
        assertEquals("14789", data.getString("value", null));
        assertTrue(edit.isFinishing());
        Intent verify = next(GestureVerifyActivity.class);

        // One verify intent serves both the right and the wrong attempt.
        GestureVerifyActivity right = Robolectric.buildActivity(GestureVerifyActivity.class, verify).setup().get();
        draw(right, "14789");
        next(MainActivity.class);
        assertTrue(right.isFinishing());

        GestureVerifyActivity wrong = Robolectric.buildActivity(GestureVerifyActivity.class, verify).setup().get();
        // Each wrong pattern raises errorCount, giving 1, 2, 3, 4. The fifth resets it to 0 (i %
        // 5), closes the screen with a toast and starts nothing.
        for (int i = 1; i <= 5; i++) {
            assertFalse(wrong.isFinishing());
            draw(wrong, "12369");
            assertEquals(i % 5, wrong.errorCount);
        }
        assertTrue(wrong.isFinishing());
        assertEquals("已经出错五次,请重新设置!!!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void reRealNameReachesLivenessWithExtras() {
        // The form's name and card travel through ReMessageHintActivity to the liveness screen as
        // re_name and re_idcard.
        ReRealNameActivity form = Robolectric.buildActivity(ReRealNameActivity.class).setup().get();
        type(form, R.id.edit_name, "李四");
        type(form, R.id.edit_idcard, ID_CARD);
        form.findViewById(R.id.btn_next).performClick();
        Intent hintIntent = next(ReMessageHintActivity.class);

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ReMessageHintActivity hint = Robolectric.buildActivity(ReMessageHintActivity.class, hintIntent).setup().get();
        hint.findViewById(R.id.btn_next).performClick();
        Intent live = next(FaceLiveDetectActivity.class);
        assertEquals(Arrays.asList("ReMessageHintActivity", "李四", ID_CARD), Arrays.asList(live.getStringExtra("from"),
                live.getStringExtra("re_name"), live.getStringExtra("re_idcard")));
        // The hint screen closes itself after starting liveness.
        assertTrue(hint.isFinishing());
    }

    @Test
    public void rulesAndErrorPaths() throws Exception {
        // phone entry: a malformed number is refused before any request; a network failure is told
        NoRealNameActivity entry = Robolectric.buildActivity(NoRealNameActivity.class).setup().get();
        // Ten digits, one short of the numbers used elsewhere. The toast is checked without
        // waiting, because the refusal happens on the click itself.
        type(entry, R.id.nr_et_phone, "1380013800");
        entry.findViewById(R.id.nr_btn_next).performClick();
        assertEquals("请输入正确的手机号码!", ShadowToast.getTextOfLatestToast());

        // returning user: a session error clears the stored data and returns to phone entry
        loggedIn();
        // failNext makes the next GetRegUserInfo reply carry this code and message. The screen
        // then clears the stored session and returns to phone entry.
        server.failNext("GetRegUserInfo", "44", "会话已失效");
        RealNameActivity user = Robolectric.buildActivity(RealNameActivity.class).setup().get();
        assertTrue(TestSupport.waitFor(user::isFinishing, 10000));
        next(NoRealNameActivity.class);
        assertFalse(data.contains("authcode"));
        // Only GetRegUserInfo was recorded, which confirms that the malformed number above sent
        // nothing.
        assertEquals(Arrays.asList("GetRegUserInfo"), server.requests());

        // With the server stopped, the lookup fails at the network level. The entry screen must
        // show error_network and dismiss its progress dialog.
        server.stop();
        type(entry, R.id.nr_et_phone, PHONE);
        entry.findViewById(R.id.nr_btn_next).performClick();
        assertTrue(TestSupport.waitFor(() -> app.getString(R.string.error_network).equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertFalse(entry.progressDialog.isShowing());
        // A new server is started so that tearDown has a running server to stop.
        server = TestSupport.startServer();

        // re-real-name: the name must be 2 to 8 Chinese characters, the ID card pass its check digit
        ReRealNameActivity form = Robolectric.buildActivity(ReRealNameActivity.class).setup().get();
        // Three refusals: Latin letters, a single character, and a card whose last character fails
        // the check.
        for (String[] bad : new String[][]{{"Li Si", ID_CARD}, {"李", ID_CARD}, {"李四", "110105194912310021"}}) {
            type(form, R.id.edit_name, bad[0]);
            type(form, R.id.edit_idcard, bad[1]);
            form.findViewById(R.id.btn_next).performClick();
            assertEquals("请填写正确信息!", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(app).getNextStartedActivity());
        }

        // re-real-name hint: permissions are asked under 113; a refusal shows the dialog and stays
        Intent hintIntent = new Intent(app, ReMessageHintActivity.class).putExtra("re_name", "李四").putExtra("re_idcard", ID_CARD);
        ReMessageHintActivity hint = Robolectric.buildActivity(ReMessageHintActivity.class, hintIntent).setup().get();
        hint.findViewById(R.id.btn_next).performClick();
        assertEquals(113, shadowOf(hint).getLastRequestedPermission().requestCode);
        // The permission request shows up here as a started intent without a component.
        assertNull(shadowOf(app).getNextStartedActivity().getComponent()); // the system's permission prompt
        // Grant results {0, -1, 0} deny only the second permission. That is enough to show the
        // dialog and keep the screen open.
        hint.onRequestPermissionsResult(113, shadowOf(hint).getLastRequestedPermission().requestedPermissions, new int[]{0, -1, 0});
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("请开启软件相关权限", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(hint.isFinishing());
        hint.onRequestPermissionsResult(113, new String[0], new int[0]); // interrupted: nothing happens
        assertNull(shadowOf(app).getNextStartedActivity());

        // gesture setup: fewer than four nodes is refused, and a different second drawing too
        GestureEditActivity edit = Robolectric.buildActivity(GestureEditActivity.class).setup().get();
        // Three nodes are refused with a tip. "1236" is then accepted as the first drawing, but
        // "1258" does not match it, so nothing is stored.
        draw(edit, "123");
        assertTrue(edit.tipText.getText().toString().contains("最少链接4个点"));
        draw(edit, "1236");
        draw(edit, "1258");
        assertTrue(edit.tipText.getText().toString().contains("不一致"));
        assertFalse(edit.isFinishing());
        assertFalse(data.contains("value"));
        // the pattern preview made in code measures without its drawables
        LockIndicator indicator = new LockIndicator(app);
        // A MeasureSpec of 0 is UNSPECIFIED with size 0, and the indicator reports a width of 0.
        indicator.measure(0, 0);
        assertEquals(0, indicator.getMeasuredWidth());
    }
}
