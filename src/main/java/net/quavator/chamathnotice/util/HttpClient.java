/*
 * Routes HTTP calls through one of two shared loopj clients, picked on each call by whether the
 * calling thread has a Looper. get forwards the request unchanged; postSync first sets 30-second
 * connect and response timeouts on the chosen client, then posts.
 */
package net.quavator.chamathnotice.util;

import android.os.Looper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import org.apache.http.impl.client.DefaultHttpClient;

public class HttpClient extends DefaultHttpClient {

    private static AsyncHttpClient async = new AsyncHttpClient();
    private static SyncHttpClient sync = new SyncHttpClient();

    public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        getClient().get(url, params, responseHandler);

    }

    public static void postSync(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        // 타임아웃 30초
        int LIMIT_TIME = 30 * 1000;
        // These timeouts stay on the shared static client, so later get calls from the same kind
        // of thread also wait up to 30 seconds.
        getClient().setTimeout(LIMIT_TIME);
        getClient().setResponseTimeout(LIMIT_TIME);
        getClient().post(url, params, responseHandler);
    }

    public static AsyncHttpClient getClient() {
        // Threads without a Looper get the blocking client, so the request and its handler run on
        // the calling thread.
        if (Looper.myLooper() == null) {
            return sync;
        }
        return async;
    }
}
