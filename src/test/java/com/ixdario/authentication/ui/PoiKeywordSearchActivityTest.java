/*
 * Drives the internet-bar search screen under Robolectric against a local AuthServer, with a
 * registered user and a stored session set up before each test. The first test waits for the
 * bar-name list and the keyword search to finish. It then calls onPoiSearched by hand with a
 * one-item result, taps the marker this produces with real touch events, and checks that the
 * navigate button starts a geo: view intent. The second test makes the list request fail with a
 * session error and expects the screen to finish, open phone entry and leave the "data"
 * preferences empty.
 */
package com.ixdario.authentication.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.amap.api.maps2d.model.Marker;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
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

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/** Internet-bar search - name list, AMap POI search (its cloud is out of reach here, so the test hands the screen an answer), tap on the marker, session error. */
@RunWith(RobolectricTestRunner.class)
public class PoiKeywordSearchActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The preferences file the session-error test expects to be emptied; it is read only after the
     * activity has run.
     */
    private final SharedPreferences data = app.getSharedPreferences("data", 0);
    private AuthServer server;

    @Before
    public void setUp() {
        server = TestSupport.startServer();
        // The returned authcode is handed to storeSession, so every test starts logged in as this
        // user.
        String authcode = server.registerUser("13800138000", "张三", "11010519491231002X", new byte[0]);
        TestSupport.storeSession(server, authcode);
    }

    @After
    public void tearDown() {
        // Each test gets its own server from setUp, so stopping it here keeps requests and
        // failNext settings from leaking into the next test.
        server.stop();
    }

    @Test
    public void listArrivesSearchIsIssuedAndMarkerNavigates() {
        PoiKeywordSearchActivity activity = Robolectric.setupActivity(PoiKeywordSearchActivity.class);
        TextView message = activity.findViewById(R.id.tv_message);
        // A message ending in the error-code label and digits marks the end of the search round
        // trip, so cityName and keywords are only asserted after it; the long 60000 ms limit
        // covers the list request plus the search attempt.
        assertTrue(TestSupport.waitFor(() -> message.getText().toString().matches(".*错误码：\\d+"), 60000));
        assertEquals("北京", activity.cityName);
        assertEquals(Arrays.asList("星际网咖(中关村店)", "极速网络会所", "蓝海电竞馆", "云端网吧"), activity.keywords);
        // Exactly one server call: starting the screen asks only for the name list.
        assertEquals(Arrays.asList("GetInternetBarNameList"), server.requests());

        // These coordinates become the "geo:39.98,116.31" prefix asserted at the end.
        ArrayList<PoiItem> pois = new ArrayList<>(Arrays.asList(new PoiItem("1", new LatLonPoint(39.98, 116.31), "云端网吧", "")));
        // Feeding a success code makes the activity treat this as a real search answer; idle()
        // then runs the main-looper work it posted, such as placing the marker.
        activity.onPoiSearched(PoiResult.createPagedResult(null, null, null, null, 10, 1, pois), AMapException.CODE_AMAP_SUCCESS);
        shadowOf(Looper.getMainLooper()).idle();
        Marker marker = activity.aMap.getMapScreenMarkers().get(0);
        Point point = activity.aMap.getProjection().toScreenLocation(marker.getPosition());
        long now = SystemClock.uptimeMillis();
        // DOWN and UP share one downTime and lie 50 ms apart, so the pair reads as a short tap,
        // not a long press.
        activity.mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, point.x, point.y - 10, 0));
        activity.mapView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, point.x, point.y - 10, 0));
        // btn_navigate is looked up under mapView, so it exists only after the tap has been
        // handled; idling 1 s lets posted and delayed work run first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.mapView.findViewById(R.id.btn_navigate).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // Only latitude and longitude, in that order, are checked; the text after q= is left open.
        assertTrue(intent.getDataString().startsWith("geo:39.98,116.31?q="));
    }

    @Test
    public void sessionErrorReturnsToPhoneEntry() {
        // Only the next GetInternetBarNameList answers with code 44; later requests go through as
        // usual.
        server.failNext("GetInternetBarNameList", "44", "会话已失效");
        PoiKeywordSearchActivity activity = Robolectric.setupActivity(PoiKeywordSearchActivity.class);
        assertTrue(TestSupport.waitFor(activity::isFinishing, 10000));
        assertEquals(NoRealNameActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // An empty file shows the error removed the whole stored session, not just the authcode.
        assertTrue(data.getAll().isEmpty());
    }
}
