/*
 * Drives the app from SplashActivity through every screen it opens against the local AuthServer
 * and speech handler, printing what a user would see instead of asserting it. A loop idles the
 * main looper every 20 ms and reports each new dialog, toast and started activity. The loop ends
 * after a quiet period that each new dialog or screen extends. A depth-first view walk produces
 * the printed text lists.
 */
package com.ixdario.authentication;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdario.authentication.ui.SplashActivity;
import com.ixdario.authentication.widget.CustomHttpStack;
import com.ixdario.stubs.AuthServer;
import com.ixdario.stubs.SpeechStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The start (README: mvn -q test -Dtest=AppLaunch): does the host's part and no more. Starts the
 * server stand-ins on a free loopback port, sets the server settings, launches SplashActivity,
 * runs the main looper through the version check and the routing, starting each activity the
 * app asks for, and prints each screen it reaches (activity and visible texts; #id for named
 * views without text), dialog and toast.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLaunch {

    @Test
    public void start() throws Exception {
        AuthServer server = TestSupport.startServer();
        SpeechStub.register(server.httpServer());
        // Points elvetia.server at the same loopback server as the app's own server setting.
        System.setProperty("elvetia.server", server.url());
        System.out.println("AuthAppServer and speech stand-ins at " + server.url()
                + " (" + CustomHttpStack.SERVER_PROPERTY + ", elvetia.server)");
        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        List<String> shown = show(screen.getClass().getSimpleName(), screen.getWindow().getDecorView());
        Dialog dialog = null;
        String toast = null;
        // The quiet deadline starts 6 s out and is moved to 3 s after each new dialog or screen.
        // The loop ends once nothing new appears before the deadline.
        long quiet = System.currentTimeMillis() + 6000;
        while (System.currentTimeMillis() < quiet) {
            ShadowLooper.idleMainLooper();
            Dialog d = ShadowDialog.getLatestDialog();
            // getLatestDialog keeps returning the same dialog, so comparing it with the last one
            // printed, and requiring it to be showing, prints each dialog once.
            if (d != null && d != dialog && d.isShowing()) {
                dialog = d;
                show("dialog", d.getWindow().getDecorView());
                quiet = System.currentTimeMillis() + 3000;
            }
            String t = ShadowToast.getTextOfLatestToast();
            // Toasts are compared by text, so a later toast with the same text as the last one is
            // not printed again.
            if (t != null && !t.equals(toast)) {
                toast = t;
                System.out.println("toast: " + t);
            }
            // getNextStartedActivity removes the intent it returns, so each start is handled once.
            // An intent without a component is only printed, while one with a component is built
            // with that intent, set up and printed as a real start would be.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() == null) {
                System.out.println("intent: " + next);
            } else if (next != null) {
                screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get();
                ShadowLooper.idleMainLooper();
                shown = show(screen.getClass().getSimpleName(), screen.getWindow().getDecorView());
                quiet = System.currentTimeMillis() + 3000;
            }
            // The sleep gives background threads time to finish their requests, and the next idle
            // then runs the callbacks they posted.
            Thread.sleep(20);
        }
        // A screen that filled in its texts after its requests were answered is printed again, but
        // only when its list differs from the one printed when it arrived.
        if (!texts(screen.getWindow().getDecorView(), new ArrayList<>()).equals(shown)) {
            show(screen.getClass().getSimpleName() + " (after its requests)", screen.getWindow().getDecorView());
        }
        System.out.println("server requests: " + server.requests());
        server.stop();
    }

    private static List<String> show(String title, View root) {
        List<String> texts = texts(root, new ArrayList<>());
        System.out.println("== " + title + ": " + texts);
        return texts;
    }

    /**
     * Walks the views depth first, parents before children, and skips an invisible view together
     * with its whole subtree.
     */
    private static List<String> texts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            // A text view adds its text, or its hint in brackets when the text is empty, and adds
            // nothing when it has neither.
            if (text != null && text.length() > 0) {
                out.add(text.toString());
            } else if (hint != null && hint.length() > 0) {
                out.add("[" + hint + "]");
            }
        } else if (view.getId() > 0 && (view.getId() >>> 24) == 0x7f) {
            out.add("#" + view.getResources().getResourceEntryName(view.getId()));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }
}
