/*
 * Runs FaceLiveDetectActivity down each entry path, fed with camera preview frames built in code.
 * setUp starts a fresh server and registers a back camera at 90° and a front camera at 270°.
 * detect opens the screen with the path's extras and makes its TextureView surface available so
 * the screen opens a camera. It then pushes frames through that camera's preview callback while
 * advancing the main looper. checkPath runs a path twice: still frames must fail without any
 * request, and moving frames must reach exactly the path's endpoint and open MainActivity. The
 * tests differ only in the preferences and extras each path needs.
 */
package com.ixdario.authentication.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Base64;
import android.view.TextureView;

import com.ixdario.authentication.R;
import com.ixdario.authentication.TestSupport;
import com.ixdario.authentication.util.AppUtils;
import com.ixdario.stubs.AuthServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;
import java.util.Random;
import java.util.concurrent.TimeUnit;

/** The face liveness screen on each path, fed camera frames the test makes. */
@RunWith(RobolectricTestRunner.class)
public class FaceLiveDetectActivityTest {

    private static final String ID_CARD = "11010519491231002X";
    private AuthServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        server = TestSupport.startServer();
        // The facing value equals the id, so camera 0 faces back and camera 1 faces front.
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id;
            info.orientation = id == 1 ? 270 : 90;
            ShadowCamera.addCameraInfo(id, info);
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A 640x480 NV21 preview frame: flat grey with a textured face in the middle, drawn from seed. */
    private static byte[] frame(long seed) {
        // NV21 is a full 640×480 luma plane followed by interleaved chroma at half the size again,
        // 460800 bytes in all.
        byte[] nv21 = new byte[640 * 480 * 3 / 2];
        // 128 makes the luma mid-grey and the chroma neutral everywhere.
        Arrays.fill(nv21, (byte) 128);
        Random random = new Random(seed);
        // Only the luma of the central 320×240 block gets values from 60 to 199. Equal seeds give
        // identical frames, so seed 0 every time means no movement.
        for (int y = 120; y < 360; y++) {
            for (int x = 160; x < 480; x++) {
                nv21[y * 640 + x] = (byte) (60 + random.nextInt(140));
            }
        }
        return nv21;
    }

    /** Opens the screen as the path does and feeds it frames, 0.5 s apart, until it closes or 30 s pass. */
    private FaceLiveDetectActivity detect(Bundle extras, boolean moving) {
        Intent intent = new Intent(app, FaceLiveDetectActivity.class).putExtras(extras);
        FaceLiveDetectActivity screen = Robolectric.buildActivity(FaceLiveDetectActivity.class, intent).setup().get();
        TextureView texture = screen.findViewById(R.id.live_detect_textureview);
        // Calls the listener directly, with a 720×1280 surface, so the screen sets up its camera
        // as it would on a device.
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 720, 1280);
        // The screen keeps its camera in a private field, which is read here so frames can be
        // pushed through its preview callback.
        Camera camera = ReflectionHelpers.getField(screen, "camera");
        // At most 60 frames half a second apart, which is 30 seconds of looper time. The loop
        // stops early once the screen is finishing.
        for (int i = 1; i <= 60 && !screen.isFinishing(); i++) {
            shadowOf(camera).invokePreviewCallback(frame(moving ? i : 0));
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        }
        return screen;
    }

    /** Still frames: the step times out and the screen closes with its failure message, nothing sent.
     *  Moving frames: the steps pass, the path's request reaches the server and MainActivity opens. */
    private void checkPath(String from, Bundle extras, String endpoint) {
        extras.putString("from", from);
        assertTrue(detect(extras, false).isFinishing());
        assertEquals("活体检测失败", ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.emptyList(), server.requests());

        detect(extras, true);
        // A one-element array lets the polling lambda keep the intent it took.
        Intent[] next = new Intent[1];
        assertTrue(TestSupport.waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null, 10000));
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        // Exactly one request over both runs, which shows the still run sent nothing.
        assertEquals(Collections.singletonList(endpoint), server.requests());
    }

    private Bundle extras(String... pairs) {
        Bundle bundle = new Bundle();
        // Arguments are read as key, value pairs; an odd count would index past the end.
        for (int i = 0; i < pairs.length; i += 2) {
            bundle.putString(pairs[i], pairs[i + 1]);
        }
        return bundle;
    }

    @Test
    public void registeredUserLogsInByFace() {
        String authcode = server.registerUser("13800000001", "张三", ID_CARD, null);
        app.getSharedPreferences("status", 0).edit().putString("status", "10").commit();
        checkPath("MessageHintActivity", extras("telephoneno", "13800000001", "username", "张三",
                "num", ID_CARD, "authcode", authcode), "LoginByUserFace");
        // A successful login by this path leaves the authcode stored in "data".
        assertEquals(authcode, app.getSharedPreferences("data", 0).getString("authcode", null));
    }

    @Test
    public void registrationSendsTheFace() {
        checkPath("RegisterMessageHintActivity", extras("user_name", "李四", "user_idcard", ID_CARD,
                "user_phone", "13900000002"), "AuthOfNameByUserFace");
        // Also checks that no log line contains the ID card number.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains(ID_CARD))); // no personal data logged
    }

    @Test
    public void returningUserLogsInByFace() {
        String authcode = server.registerUser("13800000003", "王五", ID_CARD, null);
        // This path takes no extras and relies on the authcode already being stored.
        app.getSharedPreferences("data", 0).edit().putString("authcode", authcode).commit();
        checkPath("LoginMessageHintActivity", extras(), "LoginByUserFace");
    }

    @Test
    public void reRealNameSendsTheNewFace() {
        String authcode = server.registerUser("13800000004", "赵六", ID_CARD, null);
        String token = server.openSession(authcode);
        // The token is Base64-decoded, DES-decrypted with the app's key and split on "|". Its
        // first part is the session id and its second the recount, stored as the app stores them.
        String[] session = new String(AppUtils.decryptDes(Base64.decode(token, Base64.NO_WRAP), "1234567890ABCDEF")).split("\\|");
        app.getSharedPreferences("data", 0).edit().putString("authcode", authcode)
                .putString("sessionid", session[0]).putString("recount", session[1]).commit();
        checkPath("ReMessageHintActivity", extras("re_name", "赵六", "re_idcard", ID_CARD), "ReRegeister");
    }
}
