/*
 * Walks registration end to end against a local AuthServer, with camera, audio and storage
 * permissions granted before any screen starts. Robolectric records started activities without
 * launching them. So each screen is built by hand from the Intent the one before it started, which
 * next(...) takes from the queue. The first test shows that a wrong SMS code and an invalid ID
 * card both block progress, then that the hint screen forwards phone, name and ID card to face
 * liveness. The second does the same for the returning-user hint, which also passes an authcode.
 */
package com.ixdario.authentication.ui;

import static com.ixdario.authentication.TestSupport.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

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
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** SMS code, name and ID card, then the hint screens hand over to face liveness. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    private static final String PHONE = "13700137000", ID_CARD = "11010519491231002X";
    private final Application app = RuntimeEnvironment.getApplication();
    private AuthServer server;

    @Before
    public void setUp() {
        server = TestSupport.startServer();
        // Granted up front so that the permission checks made by the hint screens pass and
        // btn_next can start face liveness directly.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Sets the text directly, with no key events; the screen's own checks see it when btn_next is
     * clicked.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void smsCodeNameAndIdCardReachFaceLiveness() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.re_et_phone, PHONE);
        register.findViewById(R.id.re_btn_getcode).performClick();
        // The code is sent through a request the test does not wait on, so poll until the server
        // holds one for PHONE.
        assertTrue(TestSupport.waitFor(() -> server.smsCode(PHONE) != null, 10000));

        // Picks a code sure to be wrong: if the server sent 000000 the test types 111111,
        // otherwise 000000.
        type(register, R.id.re_et_code, "000000".equals(server.smsCode(PHONE)) ? "111111" : "000000");
        register.findViewById(R.id.re_btn_next).performClick();
        assertTrue(TestSupport.waitFor(() -> "验证码无效,请重新输入!".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // getNextStartedActivity also removes the entry, so a null here proves nothing started and
        // leaves the queue empty for later checks.
        assertNull(shadowOf(app).getNextStartedActivity());

        type(register, R.id.re_et_code, server.smsCode(PHONE));
        register.findViewById(R.id.re_btn_next).performClick();
        // peek keeps the Intent queued so next(...) can take it.
        assertTrue(TestSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 10000));
        Intent userinfo = next(RegisterUserinfoActivity.class);
        assertEquals(PHONE, userinfo.getStringExtra("telephoneno"));

        RegisterUserinfoActivity info = Robolectric.buildActivity(RegisterUserinfoActivity.class, userinfo).setup().get();
        type(info, R.id.edit_name, "王五");
        // The same number with a different final character fails the check-digit rule, so btn_next
        // starts nothing.
        type(info, R.id.edit_idcard, "110105194912310021");
        info.findViewById(R.id.btn_next).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
        type(info, R.id.edit_idcard, ID_CARD);
        info.findViewById(R.id.btn_next).performClick();
        Intent hintIntent = next(RegisterMessageHintActivity.class);

        Activity hint = Robolectric.buildActivity(RegisterMessageHintActivity.class, hintIntent).setup().get();
        hint.onRequestPermissionsResult(113, new String[0], new int[0]); // an interrupted request does nothing
        assertNull(shadowOf(app).getNextStartedActivity());
        hint.findViewById(R.id.btn_next).performClick();
        Intent live = next(FaceLiveDetectActivity.class);
        // "from" names the sending screen; this path uses the user_ keys for its extras.
        assertEquals(Arrays.asList("RegisterMessageHintActivity", PHONE, "王五", ID_CARD),
                Arrays.asList(live.getStringExtra("from"), live.getStringExtra("user_phone"),
                        live.getStringExtra("user_name"), live.getStringExtra("user_idcard")));
        // The verify call appears twice, once for the wrong code and once for the right one; the
        // info and hint screens make no server calls.
        assertEquals(Arrays.asList("GetSMSReqFromClient", "VerifySMSCodeFromClient", "VerifySMSCodeFromClient"),
                server.requests());
    }

    @Test
    public void registeredUserHintHandsItsDataToFaceLiveness() {
        Intent intent = new Intent(app, MessageHintActivity.class).putExtra("telephoneno", PHONE)
                .putExtra("username", "张三").putExtra("num", ID_CARD).putExtra("authcode", "A1");
        Activity hint = Robolectric.buildActivity(MessageHintActivity.class, intent).setup().get();
        hint.onRequestPermissionsResult(113, new String[0], new int[0]); // an interrupted request does nothing
        assertNull(shadowOf(app).getNextStartedActivity());
        hint.findViewById(R.id.btn_next).performClick();
        Intent live = next(FaceLiveDetectActivity.class);
        // This hint forwards the extras under the same keys it received, unlike the user_ keys of
        // the registration path, and adds "from".
        assertEquals(Arrays.asList("MessageHintActivity", PHONE, "张三", ID_CARD, "A1"),
                Arrays.asList(live.getStringExtra("from"), live.getStringExtra("telephoneno"),
                        live.getStringExtra("username"), live.getStringExtra("num"), live.getStringExtra("authcode")));
    }
}
