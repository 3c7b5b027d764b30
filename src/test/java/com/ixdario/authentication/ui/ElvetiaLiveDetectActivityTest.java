/*
 * Robolectric tests that drive ElvetiaLiveDetectActivity end to end. The camera gets synthetic
 * NV21 frames through ShadowCamera, the microphone gets the shown digits as recorded speech
 * through ShadowAudioRecord, and the local AuthServer with the speech handler answers the
 * requests. run() is the shared driver: it builds the screen, reads the digits it shows, queues
 * matching audio, starts the preview surface, feeds frames and advances the looper past the start
 * and end delays. The surface test checks that the camera previews again after the surface is
 * recreated, and that the overlay stops posting once the screen is destroyed.
 */
package com.ixdario.authentication.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.elvetia.lib.ui.view.CameraPreview;
import com.ixdario.authentication.R;
import com.ixdario.authentication.TestSupport;
import com.ixdario.stubs.AuthServer;
import com.ixdario.stubs.SpeechStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * Face and voice liveness. Camera frames of a "face" whose mouth moves, and the shown
 * digits spoken into the microphone (src/test/resources/com/elvetia/lib/digits/N.raw, made once:
 * espeak-ng -v en-us+klatt4 -s 200 -w N.wav WORD; sox N.wav -D -r 16000 -c 1 -b 16 -e signed-integer -L
 * -t raw N.raw vol 0.8 silence 1 0.01 0.5% reverse silence 1 0.01 0.5% reverse).
 */
@RunWith(RobolectricTestRunner.class)
public class ElvetiaLiveDetectActivityTest {
    private AuthServer server;
    private String authcode;

    @Before
    public void setUp() {
        server = TestSupport.startServer();
        SpeechStub.register(server.httpServer());
        // Points elvetia.server at the same loopback server as the app's server setting.
        System.setProperty("elvetia.server", server.url());
        // Registers a user and keeps the returned authcode, which intent() passes to the screen.
        authcode = server.registerUser("13800138000", "张三", "11010519491231002X", new byte[0]);
        RuntimeEnvironment.getApplication().getSharedPreferences("status", 0).edit().putString("status", "10").commit();
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // A single front-facing camera with orientation 270 is registered as id 0, so the screen's
        // camera lookup finds it.
        info.orientation = 270;
        ShadowCamera.addCameraInfo(0, info);
        Camera.open(0).getParameters().set("focus-mode-values", "auto");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void digitsReadRightLogInByFace() throws Exception {
        ElvetiaLiveDetectActivity activity = run(0);
        // Success is observed at the server: a LoginByUserFace request arrives within 30 s, then
        // the screen finishes and starts MainActivity.
        assertTrue(TestSupport.waitFor(() -> server.requests().contains("LoginByUserFace"), 30000));
        assertTrue(TestSupport.waitFor(() -> activity.isFinishing(), 10000));
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains("token"))); // the session stays out of the log
    }

    @Test
    public void wrongDigitsFailAndClose() throws Exception {
        ElvetiaLiveDetectActivity activity = run(1);
        assertTrue(TestSupport.waitFor(() -> activity.isFinishing(), 30000));
        assertEquals("活体检测失败!", ShadowToast.getTextOfLatestToast());
        // The empty request list shows that the failure is decided on the device, and no login
        // request is sent.
        assertEquals(Arrays.asList(), server.requests());

        // a hint narrower than its padding settles on a small text size
        activity.progressHintTextView.setPadding(40, 0, 40, 0);
        // The padding of 40 + 40 exceeds the 60 px width, leaving no room for text, yet the size
        // must stay positive after layout.
        activity.progressHintTextView.layout(0, 0, 60, 40);
        assertTrue(activity.progressHintTextView.getTextSize() > 0);
    }

    @Test
    public void newSurfacePreviewsAgainAndOverlayStopsWithScreen() throws Exception {
        ActivityController<ElvetiaLiveDetectActivity> controller = Robolectric.buildActivity(ElvetiaLiveDetectActivity.class, intent()).setup();
        CameraPreview preview = controller.get().findViewById(R.id.cameraPreview);
        ViewGroup parent = (ViewGroup) preview.getParent();
        // The surface callbacks are called by hand, and 480 by 640 is a portrait surface.
        preview.surfaceCreated(preview.getHolder());
        preview.surfaceChanged(preview.getHolder(), 0, 480, 640);
        // The third child of the preview's parent is the overlay that the screen adds once the
        // preview is running.
        assertTrue(TestSupport.waitFor(() -> parent.getChildCount() == 3, 10000));
        // The test expects the camera to preview again after only surfaceCreated, without a new
        // surfaceChanged.
        preview.surfaceDestroyed(preview.getHolder());
        preview.surfaceCreated(preview.getHolder());                  // e.g. back from the background
        Field camera = CameraPreview.class.getDeclaredField("camera");
        camera.setAccessible(true);
        assertTrue(TestSupport.waitFor(() -> previewing(camera, preview), 10000));

        // The overlay sits right after the preview in the parent and is itself the Runnable that
        // it posts to its handler.
        View overlay = parent.getChildAt(parent.indexOfChild(preview) + 1);
        Field handler = overlay.getClass().getDeclaredField("handler");
        handler.setAccessible(true);
        controller.pause().stop().destroy();
        // After pause, stop and destroy, no overlay run may remain queued on that handler.
        assertFalse(((Handler) handler.get(overlay)).hasCallbacks((Runnable) overlay));
    }

    private static boolean previewing(Field camera, CameraPreview preview) {
        try {
            // A null camera field means the preview has not reopened the camera yet.
            return camera.get(preview) != null && shadowOf((Camera) camera.get(preview)).isPreviewing();
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Sets the extras as MessageHintActivity sends them, with the same phone number, name, ID
     * number and authcode that were registered in setUp.
     */
    private Intent intent() {
        return new Intent(RuntimeEnvironment.getApplication(), ElvetiaLiveDetectActivity.class)
                .putExtra("from", "MessageHintActivity").putExtra("telephoneno", "13800138000")
                .putExtra("username", "张三").putExtra("num", "11010519491231002X").putExtra("authcode", authcode);
    }

    /** Runs the screen to its result; each spoken digit is the shown one plus shift (mod 10). */
    private ElvetiaLiveDetectActivity run(int shift) throws Exception {
        ElvetiaLiveDetectActivity activity = Robolectric.buildActivity(ElvetiaLiveDetectActivity.class, intent()).setup().get();
        // The digits are shown spaced out, so the spaces are removed to get one character per
        // digit.
        String digits = activity.digitsTextView.getText().toString().replace(" ", "");
        ByteArrayOutputStream speech = new ByteArrayOutputStream();
        for (char c : digits.toCharArray()) {
            // With shift 1, a shown 9 plays (9 + 1) % 10 = 0.raw, so every spoken digit differs
            // from the shown one. With shift 0 the digits are played as shown.
            speech.write(Files.readAllBytes(Paths.get("src/test/resources/com/elvetia/lib/digits/" + (c - '0' + shift) % 10 + ".raw")));
            speech.write(new byte[6400]);
        }
        short[] pcm = new short[speech.size() / 2];
        ByteBuffer.wrap(speech.toByteArray()).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(pcm);
        int[] pos = {0};
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] buf, int offset, int size, boolean blocking) {
                // Hands out the prepared samples in order, as many as asked for. pos is an array
                // so that the anonymous class can update it.
                int n = Math.min(size, pcm.length - pos[0]);
                if (n > 0) {
                    System.arraycopy(pcm, pos[0], buf, offset, n);
                    pos[0] += n;
                    return n;
                }
                try {
                    Thread.sleep(size / 16);   // silence in real time once the digits are said
                } catch (InterruptedException e) {
                    return 0;
                }
                // Once the speech is used up, each read sleeps size / 16 ms, which is 16 samples
                // per ms at 16 kHz (1600 samples wait 100 ms), then returns that many zeros.
                // Recording therefore goes on at real-time pace.
                Arrays.fill(buf, offset, offset + size, (short) 0);
                return size;
            }
        });

        CameraPreview preview = activity.findViewById(R.id.cameraPreview);
        ViewGroup parent = (ViewGroup) preview.getParent();
        preview.surfaceCreated(preview.getHolder());
        preview.surfaceChanged(preview.getHolder(), 0, 480, 640);
        assertTrue(TestSupport.waitFor(() -> parent.getChildCount() == 3, 10000));   // overlay added
        Field field = CameraPreview.class.getDeclaredField("camera");
        field.setAccessible(true);
        // The shadow of the camera that the preview opened lets the test push frames as if the
        // sensor had delivered them.
        ShadowCamera camera = shadowOf((Camera) field.get(preview));

        // A first frame with the mouth closed is sent, then the test waits for the screen to
        // report detecting.
        camera.invokePreviewCallback(frame(false));
        assertTrue(TestSupport.waitFor(() -> activity.detecting, 10000));
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);   // ScanStartRunnable: digits shown, speaking starts
        for (int i = 0; i < 10; i++) {
            // Sends ten frames 40 ms apart, alternating open and closed mouth and starting open,
            // so the mouth is seen moving.
            camera.invokePreviewCallback(frame(i % 2 == 0));
            Thread.sleep(40);
        }
        // Waits until the microphone source has handed out every sample, that is, until all the
        // digits have been said.
        assertTrue(TestSupport.waitFor(() -> pos[0] == pcm.length, 10000));
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);   // ScanDelayRunnable: detection finishes
        return activity;
    }

    /** An NV21 640x480 frame: a bright face on grey; its lower (mouth) part dark when open. */
    private static byte[] frame(boolean mouthOpen) {
        // NV21 holds a full Y plane (640*480) followed by interleaved V/U at quarter resolution,
        // 460800 bytes in all. Filling with 128 makes the chroma neutral, so only the Y plane
        // drawn below matters.
        byte[] nv21 = new byte[640 * 480 * 3 / 2];
        Arrays.fill(nv21, (byte) 128);
        for (int row = 0; row < 480; row++) {
            for (int col = 0; col < 640; col++) {
                // sensor turned by 90 degrees: column is the upright y, row the mirrored x
                boolean face = row >= 120 && row < 360 && col >= 160 && col < 480;
                boolean mouth = row >= 180 && row < 300 && col >= 380 && col < 440;
                // Sets the luma to 60 for the background, 220 for the face and 30 for the mouth
                // rectangle only when the mouth is open. The mouth, at columns 380 to 439 and rows
                // 180 to 299, lies inside the face.
                nv21[row * 640 + col] = (byte) (face ? (mouth && mouthOpen ? 30 : 220) : 60);
            }
        }
        return nv21;
    }
}
