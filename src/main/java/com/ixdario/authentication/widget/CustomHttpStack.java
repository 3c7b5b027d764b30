/*
 * Plugs a URL rewriter into Volley's HurlStack, so requests can go to another server chosen at run
 * time. rewrite keeps the path and query of each URL and swaps only the part before them.
 */
package com.ixdario.authentication.widget;

import com.android.volley.toolbox.HurlStack;

/**
 * The app's HTTP stack for Volley. When the system property "authentication.server" is set
 * (for example http://127.0.0.1:8080), the scheme, host and port of every URL are replaced by it;
 * otherwise URLs are left as they are.
 */
public class CustomHttpStack extends HurlStack {

    public static final String SERVER_PROPERTY = "authentication.server";

    public CustomHttpStack() {
        super(new UrlRewriter() {
            @Override
            public String rewriteUrl(String originalUrl) {
                // The property is read again for every request, so setting or clearing it affects
                // later requests without a new stack.
                return rewrite(originalUrl, System.getProperty(SERVER_PROPERTY));
            }
        });
    }

    /** Replaces scheme://host[:port] of url by server; url unchanged when server is unset. */
    public static String rewrite(String url, String server) {
        if (server == null || server.isEmpty()) {
            return url;
        }
        int hostStart = url.indexOf("://");
        if (hostStart < 0) {
            // A URL without "://" is returned unchanged even when a server is set.
            return url;
        }
        int pathStart = url.indexOf('/', hostStart + 3);
        String base = server.endsWith("/") ? server.substring(0, server.length() - 1) : server;
        return pathStart < 0 ? base : base + url.substring(pathStart);
    }
}
