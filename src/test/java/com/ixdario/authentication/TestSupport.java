package com.ixdario.authentication;

import com.ixdario.authentication.widget.CustomHttpStack;
import com.ixdario.stubs.AuthServer;

import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/** Shared test helpers: the server stand-in on loopback, and polling the main looper. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Starts the AuthAppServer stand-in and points the app's server setting at it. */
    public static AuthServer startServer() {
        AuthServer server = new AuthServer();
        server.start();
        System.setProperty(CustomHttpStack.SERVER_PROPERTY, server.url());
        return server;
    }

    /** Idles the main looper and sleeps until cond holds or ms have passed; returns cond's last value. */
    public static boolean waitFor(BooleanSupplier cond, long ms) {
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
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }
}
