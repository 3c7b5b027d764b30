/*
 * Posts one ready-made request body to a URL and turns the reply into a result object when call
 * runs. A 200 reply becomes an AudioResponse carrying the body as UTF-8 text, this task's sample
 * count and its final flag. Any other status, or an IOException, becomes an ErrorResult with code
 * 2 instead of an exception. Every instance posts through one lazily built HttpClient whose
 * thread-safe pooled connection manager allows concurrent posts.
 */
package com.elvetia.lib.net;

import com.elvetia.lib.ErrorResult;
import com.elvetia.lib.audio.AudioResponse;
import com.elvetia.lib.util.Logger;
import com.elvetia.lib.util.Utils;

import java.io.IOException;
import java.util.concurrent.Callable;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class HttpCallTask implements Callable {
    private final String url;
    private final HttpEntity entity;
    private final int sampleCount;
    private final boolean isFinal;
    /**
     * Built on first use by getHttpClient and kept for the life of the class; it is read and set
     * only under the class lock.
     */
    private static HttpClient sharedClient = null;

    public HttpCallTask(final String url, final HttpEntity entity, final int sampleCount, final boolean isFinal) {
        this.url = url;
        this.entity = entity;
        this.sampleCount = sampleCount;
        this.isFinal = isFinal;
    }

    private Object postRequest(final String url, HttpEntity entity) {
        String TAG = "POST";
        Object result = null;
        try {
            HttpPost post = new HttpPost(url);
            post.setEntity(entity);
            HttpResponse response = getHttpClient().execute(post);
            int statusCode = response.getStatusLine().getStatusCode();
            // Only 200 counts as success; other 2xx codes are treated as errors too.
            if (statusCode == 200) {
                byte[] content = EntityUtils.toByteArray(response.getEntity());
                // The body is decoded as UTF-8 whatever charset the response declares.
                String text = new String(content, "utf-8");
                Logger.debug(TAG + "response: " + text);
                result = new AudioResponse(text, sampleCount, isFinal);
            } else {
                Logger.error(TAG + "statusCode: " + statusCode);
                // The body is read to its end, so the pooled connection is released.
                EntityUtils.consume(response.getEntity());
                result = new ErrorResult(2, "HTTP状态错误：" + statusCode);
            }
        } catch (IOException e) {
            e.printStackTrace();
            result = new ErrorResult(2, Utils.getErrorMessage(e));
        }
        if (result instanceof ErrorResult) {
            Logger.error(TAG + " error. " + ((ErrorResult) result).message);
        }
        return result;
    }

    private static synchronized HttpClient getHttpClient() {
        if (sharedClient == null) {
            BasicHttpParams params = new BasicHttpParams();
            // Waiting for a free pooled connection gives up after 5 seconds, and with 5
            // connections in total and per route, a sixth concurrent post waits.
            ConnManagerParams.setTimeout(params, 5000);
            ConnManagerParams.setMaxTotalConnections(params, 5);
            ConnManagerParams.setMaxConnectionsPerRoute(params, new ConnPerRouteBean(5));
            // Connecting and each socket read time out after 15 seconds.
            HttpConnectionParams.setConnectionTimeout(params, 15000);
            HttpConnectionParams.setSoTimeout(params, 15000);

            SchemeRegistry schemeRegistry = new SchemeRegistry();
            // Only plain http on port 80 is registered.
            schemeRegistry.register(
                    new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));

            ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);
            sharedClient = new DefaultHttpClient(cm, params);
        }
        return sharedClient;
    }

    @Override
    public Object call() {
        return this.postRequest(url, entity);
    }
}
