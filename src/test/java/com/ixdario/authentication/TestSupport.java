/*
 * Static helpers for the app tests. They start the local AuthServer and point the app at it, poll
 * the Robolectric main looper until a condition holds, make a small photo, seed a logged-in
 * session into preferences and check which activity was started next.
 */
package com.ixdario.authentication;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.Base64;

import com.ixdario.authentication.util.AppUtils;
import com.ixdario.authentication.widget.CustomHttpStack;
import com.ixdario.stubs.AuthServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/** Shared test helpers: the server stand-in on loopback, and polling the main looper. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Starts the AuthAppServer stand-in and points the app's server setting at it. */
    public static AuthServer startServer() {
        AuthServer server = new AuthServer();
        server.start();
        // Sets the property named by CustomHttpStack.SERVER_PROPERTY, so the app's requests go to
        // this server's URL.
        System.setProperty(CustomHttpStack.SERVER_PROPERTY, server.url());
        return server;
    }

    /** Idles the main looper and sleeps until cond holds or ms have passed; returns cond's last value. */
    public static boolean waitFor(BooleanSupplier cond, long ms) {
        // The looper is idled and cond is checked before the deadline test, so cond is evaluated
        // at least once even when ms is 0. For example, ms of 100 gives about six checks 20 ms
        // apart.
        long end = System.currentTimeMillis() + ms;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (cond.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt sets the thread's flag again and returns false, as if the time had
                // run out.
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** A small PNG the stand-in accepts as a face photo. */
    public static byte[] photo() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // Every pixel of the 8 by 8 RGB image is 0, so the PNG is a black square.
            ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** Opens a session for authcode and stores it in the "data" preferences as the app's login listeners do. */
    public static void storeSession(AuthServer server, String authcode) {
        // openSession answers with Base64 text of DES-encrypted bytes. Decrypted with the key
        // below, it splits on '|' into the session id, then recount.
        String[] session = new String(AppUtils.decryptDes(Base64.decode(server.openSession(authcode), Base64.NO_WRAP),
                "1234567890ABCDEF")).split("\\|");
        // commit writes synchronously, so the values are already stored when the next activity
        // reads them.
        RuntimeEnvironment.getApplication().getSharedPreferences("data", 0).edit().putString("authcode", authcode)
                .putString("sessionid", session[0]).putString("recount", session[1]).commit();
    }

    /** The next activity the app started, checked to be of class expected. */
    public static Intent next(Class<?> expected) {
        // getNextStartedActivity removes the intent it returns. With no activity started it
        // returns null, and the next line throws.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
