/*
 * Tests the main screen's three tabs, the About screen, handling of session errors and the two app
 * grids. Each test starts a fresh server with a registered user and a stored session. tab clicks a
 * bottom bar item and returns whatever fragment then fills layFrame. visits grows the user's log
 * by posting ReRegeister requests directly, and calls counts how often an endpoint was hit. Loads
 * that finish asynchronously are polled for, and countdowns are driven by advancing the main
 * looper clock.
 */
package com.ixdario.authentication.ui;

import static com.ixdario.authentication.TestSupport.next;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.*;
import android.widget.*;

import com.ixdario.authentication.R;
import com.ixdario.authentication.TestSupport;
import com.ixdario.authentication.fragment.AppFragment;
import com.ixdario.authentication.fragment.HomeFragment;
import com.ixdario.authentication.fragment.LoginFragment;
import com.ixdario.authentication.fragment.SetFragment;
import com.ixdario.authentication.util.AppUtils;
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

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The main screen, its tabs, About, session errors and the app grid. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * KEY is the DES key the tests use to build and read session tokens as the app does.
     */
    private static final String PHONE = "13800138000", ID_CARD = "11010519491231002X", KEY = "1234567890ABCDEF";
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences data = app.getSharedPreferences("data", 0);
    private AuthServer server;
    private String authcode;
    private byte[] photo;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        photo = TestSupport.photo();
        // a registered user with an open session, stored as the app's login listeners store it
        authcode = server.registerUser(PHONE, "张三", ID_CARD, photo);
        // login is run again by tests that have had the session cleared.
        login();
    }

    private void login() {
        TestSupport.storeSession(server, authcode);
    }

    @After public void tearDown() { server.stop(); }

    /** n visits in the user's log: re-registrations sent straight to the stand-in, one log line each. */
    private void visits(int n) throws Exception {
        String context = "{\"authcode\":\"" + authcode + "\",\"name\":\"张三\",\"num\":\"" + ID_CARD + "\"}";
        // The token is Base64 of DES(sessionid|1|SHA-256 hex of context), which ties it to this
        // exact context.
        String token = Base64.encodeToString(AppUtils.encryptDes((data.getString("sessionid", "") + "|1|"
                + AppUtils.sha256Hex(context)).getBytes(), KEY), Base64.NO_WRAP);
        byte[] body = ("{\"token\":\"" + token + "\",\"context\":" + context + ",\"userpic\":\""
                + Base64.encodeToString(photo, Base64.NO_WRAP) + "\"}").getBytes(StandardCharsets.UTF_8);
        // Every post must answer with "10". n posts give n entries in the log.
        for (int i = 0; i < n; i++) {
            URLConnection c = new URL(server.url() + "/AuthAppServer/rest/ReRegeister").openConnection();
            c.setDoOutput(true);
            c.getOutputStream().write(body);
            assertTrue(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("\"10\""));
        }
    }

    private static boolean waitFor(BooleanSupplier cond) { return TestSupport.waitFor(cond, 10000); }
    private int calls(String endpoint) { return Collections.frequency(server.requests(), endpoint); }
    private static <T extends Activity> T start(Class<T> screen) { return Robolectric.buildActivity(screen).setup().get(); }

    private static Fragment tab(MainActivity main, int position) {
        ((ViewGroup) main.findViewById(R.id.bottom_navigation_bar_item_container)).getChildAt(position).performClick();
        ShadowLooper.idleMainLooper();
        return main.getSupportFragmentManager().findFragmentById(R.id.layFrame);
    }

    /**
     * Assumes the ImageView holds a BitmapDrawable.
     */
    private static Bitmap bitmap(View image) { return ((BitmapDrawable) ((ImageView) image).getDrawable()).getBitmap(); }
    private static String text(Activity activity, int id) { return ((TextView) activity.findViewById(id)).getText().toString(); }
    /**
     * Only the ACTION_DOWN key event is delivered.
     */
    private static void back(Activity activity) { activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)); }

    @Test
    public void tabsSwitchFragmentsAndBackEndsTheApp() {
        MainActivity main = start(MainActivity.class);
        ShadowLooper.idleMainLooper();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.layFrame) instanceof HomeFragment);
        assertTrue(tab(main, 1) instanceof LoginFragment);
        assertTrue(tab(main, 2) instanceof SetFragment);
        assertTrue(tab(main, 0) instanceof HomeFragment);
        assertTrue(main.homeFragment.isVisible());
        SecurityManager previous = System.getSecurityManager();
        // checkPermission allows everything, so only the exit is intercepted. The previous manager
        // is restored in finally.
        System.setSecurityManager(new SecurityManager() { // System.exit throws instead of ending the test run
            @Override public void checkPermission(java.security.Permission perm) { }
            @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
        });
        try {
            back(main);
            // Reached only if back returned without calling System.exit.
            throw new AssertionError("back did not end the app");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(previous);
        }
        assertTrue(main.isFinishing());
    }

    @Test
    public void homeShowsQrCodeCountdownAndUser() {
        MainActivity main = start(MainActivity.class);
        assertTrue(waitFor(() -> ((ImageView) main.findViewById(R.id.qrcode)).getDrawable() != null
                && "张三".equals(text(main, R.id.Uname))));
        Bitmap first = bitmap(main.findViewById(R.id.qrcode));
        assertEquals(240, first.getWidth());
        assertEquals(8, bitmap(main.findViewById(R.id.imageview)).getWidth());
        // Shortly after loading, the countdown shows more than 55 seconds.
        int left = Integer.parseInt(text(main, R.id.tv_timer));
        assertTrue(left > 55);
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        // Advancing the clock 30 seconds lowers the timer by exactly 30.
        assertEquals(String.valueOf(left - 30), text(main, R.id.tv_timer));
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        // Another 30 seconds runs the countdown out, which fetches a second code as a new bitmap
        // and resets the timer above 55.
        assertTrue(waitFor(() -> bitmap(main.findViewById(R.id.qrcode)) != first));
        assertEquals(2, calls("GenerateQCode"));
        assertTrue(Integer.parseInt(text(main, R.id.tv_timer)) > 55);
        main.findViewById(R.id.qrcode).performClick();
        assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());
        assertEquals(240, bitmap(ShadowAlertDialog.getLatestDialog().findViewById(R.id.iv_code)).getWidth());
        GridView grid = main.findViewById(R.id.gridview);
        assertTrue(waitFor(() -> grid.getAdapter() != null));
        assertEquals(6, grid.getAdapter().getCount());
        assertTrue(grid.getHeight() > 0);
        // Cells from the fourth onward are half the grid's height.
        assertEquals(grid.getHeight() / 2, grid.getChildAt(3).getLayoutParams().height);
        // Cell 0 opens PoiKeywordSearchActivity and cell 3 opens AboutActivity.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        next(PoiKeywordSearchActivity.class);
        grid.performItemClick(grid.getChildAt(3), 3, 3);
        next(AboutActivity.class);
    }

    @Test
    public void footprintsLoadTwelveAPageAndTheNextAtTheFooter() throws Exception {
        MainActivity main = start(MainActivity.class);
        LoginFragment empty = (LoginFragment) tab(main, 1);
        ListView list = main.findViewById(R.id.footListView);
        // The footer is the adapter's last item. Its noData view appears when the log is empty.
        View footer = list.getAdapter().getView(list.getCount() - 1, null, list);
        assertTrue(waitFor(() -> footer.findViewById(R.id.noData).getVisibility() == View.VISIBLE));
        assertEquals(0, empty.logs.size());
        // 13 visits, then leaving the tab and returning gives a LoginFragment whose first page
        // holds 12 entries.
        visits(13);
        tab(main, 0);
        LoginFragment log = (LoginFragment) tab(main, 1);
        ListView pages = main.findViewById(R.id.footListView);
        assertTrue(waitFor(() -> log.logs.size() == 12));
        visits(12); // the log grows meanwhile: 25 visits, a third page
        // Selects the last row, measures and lays out the list at 480×800 so the footer is in
        // view, then reports the scroll as idle. The list itself is the scroll listener.
        Runnable stopAtFooter = () -> {
            pages.setSelection(pages.getCount() - 1);
            pages.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            pages.layout(0, 0, 480, 800); // the list stops with its footer in view
            ((AbsListView.OnScrollListener) pages).onScrollStateChanged(pages, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        };
        stopAtFooter.run();
        // Each stop at the footer loads one page: 25 entries come as 12, 12 and 1.
        assertTrue(waitFor(() -> log.logs.size() == 24));
        stopAtFooter.run();
        assertTrue(waitFor(() -> log.logs.size() == 25));
        View last = pages.getAdapter().getView(pages.getCount() - 1, null, pages);
        assertEquals(View.VISIBLE, last.findViewById(R.id.loadFull).getVisibility());
        assertEquals("全部加载完毕", ShadowToast.getTextOfLatestToast());
        // Four GetLogList calls: the empty load and three pages.
        assertEquals(4, calls("GetLogList"));
    }

    @Test
    public void personalShowsUserRefreshesAndLogsOut() {
        MainActivity main = start(MainActivity.class);
        tab(main, 2);
        assertTrue(waitFor(() -> PHONE.equals(text(main, R.id.u_name))));
        assertEquals("张三", text(main, R.id.user_name));
        assertEquals(ID_CARD, text(main, R.id.user_idcard));
        assertEquals(8, bitmap(main.findViewById(R.id.userImg)).getWidth());
        main.findViewById(R.id.iv_refresh).performClick();
        // A refresh adds one GetRegUserInfo call to the two made while loading.
        assertTrue(waitFor(() -> calls("GetRegUserInfo") == 3));
        main.findViewById(R.id.btn_realname).performClick();
        next(ReRealNameActivity.class);
        // Exit sends LogOut, clears the stored data and returns to phone entry.
        main.findViewById(R.id.btn_exit).performClick();
        assertTrue(waitFor(main::isFinishing));
        next(NoRealNameActivity.class);
        assertFalse(data.contains("authcode"));
        assertTrue(server.requests().contains("LogOut"));
    }

    @Test
    public void aboutShowsTwoPartsAndBackCloses() {
        AboutActivity about = start(AboutActivity.class);
        assertTrue(waitFor(() -> text(about, R.id.tv_content).length() > 0));
        // The content joins a version line and a line ending in the server URL.
        assertEquals("实名认证 版本 1.0\nAuthAppServer 替身 " + server.url(), text(about, R.id.tv_content));
        about.findViewById(R.id.iv_back).performClick();
        assertTrue(about.isFinishing());
        AboutActivity again = start(AboutActivity.class);
        back(again);
        assertTrue(again.isFinishing());
    }

    @Test
    public void sessionErrorsClearDataAndReturnToPhoneEntry() {
        // Code 44 on the first QR request shows session_error, clears data and returns to phone
        // entry.
        server.failNext("GenerateQCode", "44", "会话已失效");
        MainActivity home = start(MainActivity.class);
        assertTrue(waitFor(home::isFinishing));
        assertEquals(app.getString(R.string.session_error), ShadowToast.getTextOfLatestToast());
        next(NoRealNameActivity.class);
        assertFalse(data.contains("authcode"));
        login();
        // Drops the starts recorded above, so the next check sees only this run.
        shadowOf(app).clearNextStartedActivities();
        // Code 50 with a message shows that message and clears the session.
        server.failNext("GetLogList", "50", "账号已在别处登录");
        MainActivity log = start(MainActivity.class);
        tab(log, 1);
        assertTrue(waitFor(log::isFinishing));
        assertEquals("账号已在别处登录", ShadowToast.getTextOfLatestToast());
        assertFalse(data.contains("sessionid"));
        next(NoRealNameActivity.class);
        // 50 without a message keeps the user in
        login();
        server.failNext("GetAboutInfo", "50", "");
        AboutActivity about = start(AboutActivity.class);
        // Code 50 with an empty message keeps the user in. The screen is still open after a
        // second.
        assertFalse(TestSupport.waitFor(about::isFinishing, 1000));
        assertTrue(data.contains("authcode"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** A host that places the app grid, as an activity of the app would. */
    public static class Host extends AppCompatActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_main);
            getSupportFragmentManager().beginTransaction().add(R.id.layFrame, new AppFragment()).commit();
        }
    }

    @Test
    public void appFragmentShowsFiveCells() {
        Host host = start(Host.class);
        ShadowLooper.idleMainLooper();
        GridView grid = host.findViewById(R.id.gv_app);
        // The app grid holds five cells, and each one has a label and an image.
        assertEquals(5, grid.getAdapter().getCount());
        View cell = grid.getAdapter().getView(1, null, grid);
        assertEquals("网吧", ((TextView) cell.findViewById(R.id.app_text)).getText().toString());
        assertNotNull(((ImageView) cell.findViewById(R.id.app_image)).getDrawable());
    }
}
