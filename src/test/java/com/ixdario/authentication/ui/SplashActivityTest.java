/*
 * Tests the splash screen's version check and its routing against a local AuthServer. Each launch
 * builds a fresh SplashActivity. Two helpers then poll for either the next started activity or the
 * latest alert dialog, so one test can launch several times in a row and change the server
 * version, preferences or failures between launches. Routing depends on the firstOpen flag in
 * "open" and on an authcode in "data". A version check that fails on the server, or a server that
 * cannot be reached, still ends on that route.
 */
package com.ixdario.authentication.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;

import com.ixdario.authentication.R;
import com.ixdario.authentication.TestSupport;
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

import java.util.Collections;

/** The start: version check against the server stand-in, update offers, routing. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private AuthServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String launchAndWaitForScreen() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        // A one-element array lets the lambda keep the Intent it pulled, since a lambda can only
        // capture effectively final locals; getNextStartedActivity removes the entry, so it must
        // be saved on the first non-null read.
        Intent[] next = new Intent[1];
        assertTrue(TestSupport.waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null, 10000));
        return next[0].getComponent().getClassName();
    }

    private AlertDialog launchAndWaitForDialog() {
        // Clears dialogs left by earlier launches, so the wait can only succeed on one shown by
        // this launch.
        ShadowAlertDialog.reset();
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertTrue(TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void firstStartChecksVersionAndOpensWelcomeGuide() {
        assertEquals(WelcomeGuideActivity.class.getName(), launchAndWaitForScreen());
        assertEquals(Collections.singletonList("GetAPPVersion"), server.requests());
        // With the server's default version no update dialog appears at all.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void updateOffersAndRoutes() {
        // a new major version forces the update: "update" opens the download address
        server.setVersion("2", "0", "http://127.0.0.1/authentication.apk");
        AlertDialog forced = launchAndWaitForDialog();
        // The negative button's label is what tells the forced offer from the optional one.
        assertEquals("取消", forced.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        forced.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted, so the download Intent has been started before it is
        // read.
        ShadowLooper.idleMainLooper();
        assertEquals("http://127.0.0.1/authentication.apk", shadowOf(app).getNextStartedActivity().getDataString());

        // a new minor version may be ignored, and the start goes on to its route
        server.setVersion("1", "1", "http://127.0.0.1/authentication.apk");
        AlertDialog optional = launchAndWaitForDialog();
        assertEquals("忽略", optional.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        optional.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(WelcomeGuideActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // guide seen: no stored authcode -> phone entry; a stored one -> returning user
        server.setVersion("1", "0", "http://127.0.0.1/authentication.apk");
        // commit writes synchronously, unlike apply, so the next launch is sure to read the flag.
        app.getSharedPreferences("open", 0).edit().putBoolean("firstOpen", true).commit();
        // With version 1.0 no dialog is expected, since this helper waits only for a started
        // activity.
        assertEquals(NoRealNameActivity.class.getName(), launchAndWaitForScreen());
        app.getSharedPreferences("data", 0).edit().putString("authcode", "0123456789ABCDEF").commit();
        assertEquals(RealNameActivity.class.getName(), launchAndWaitForScreen());

        // a version check that fails on the server side goes on to the route too
        server.failNext("GetAPPVersion", "99", "系统繁忙");
        // The authcode stored above is still there, so the failed check routes to the
        // returning-user screen.
        assertEquals(RealNameActivity.class.getName(), launchAndWaitForScreen());

        // server unreachable: the network error toast, then the route all the same
        server.stop();
        // After stop no connection can be made; the route still comes from the stored authcode.
        assertEquals(RealNameActivity.class.getName(), launchAndWaitForScreen());
        assertEquals(app.getString(R.string.error_network), ShadowToast.getTextOfLatestToast());
    }
}
