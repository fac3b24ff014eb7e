/*
 * Builds HTTP requests from one set of client-wide settings: timeouts, redirect following, chunked
 * streaming, gzip and an optional SSL socket factory. It runs them either on an AsyncTask executor
 * that reports to a listener, or synchronously on the calling thread. Both paths first require
 * ConnectivityChecker.isConnected and a URL. Each then copies the settings onto the request and
 * keeps the request in a list held by the client.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.EventListener;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;

import javax.net.ssl.SSLSocketFactory;

public final class NetworkClient {


    private SSLSocketFactory sslSocketFactory;

    public int connectTimeout = 30000;
    private int readTimeout = 30000;
    private boolean followRedirects = true;
    private boolean chunkedStreaming = false;
    public boolean acceptGzip = true;
    private boolean retryOnNull = false;
    private final ArrayList<HttpRequestTask> asyncRequests = new ArrayList<>();
    private final ArrayList<SyncHttpRequest> syncRequests = new ArrayList<>();

    public final void sendAsync(Context context, boolean flag, String url, byte[] payload, Map<String, String> headers, int method, ResponseListener responseListener) {
        // The async path rejects only a null URL, while sendSync also rejects an empty one. When
        // offline or given a null URL, nothing is sent and the listener is never called.
        if (ConnectivityChecker.isConnected(context) && url != null) {
            HttpRequestTask request = new HttpRequestTask(false, url, payload, headers, method, this.connectTimeout, this.readTimeout, this.followRedirects, responseListener);
            // The constructor takes only the timeouts and redirect flag. Chunked streaming, gzip,
            // retry-on-null and the socket factory reach the request only through these
            // assignments, so a new setting must be copied here too.
            request.connectTimeout = this.connectTimeout;
            request.readTimeout = this.readTimeout;
            request.followRedirects = this.followRedirects;
            request.chunkedStreaming = this.chunkedStreaming;
            request.acceptGzip = this.acceptGzip;
            request.retryOnNull = this.retryOnNull;
            request.sslSocketFactory = this.sslSocketFactory;
            // Each request sent stays referenced by the client through this list.
            asyncRequests.add(request);

            try {
                // THREAD_POOL_EXECUTOR can run requests in parallel. If it rejects the task,
                // executeOnExecutor is called again with SERIAL_EXECUTOR, and any exception from
                // that second call is ignored.
                request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            } catch (RejectedExecutionException e) {
                try {
                    request.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new Void[0]);

                } catch (Exception ignored) {
                }
            }

        }
    }

    public final byte[] sendSync(Context context, boolean flag, String url, byte[] payload, Map<String, String> headers, int method) {

        // TextUtils.isEmpty rejects both null and empty URLs.
        if (ConnectivityChecker.isConnected(context) && !TextUtils.isEmpty(url)) {
            SyncHttpRequest request = new SyncHttpRequest(url, payload, headers, method, this.connectTimeout, this.readTimeout, this.followRedirects, null);
            request.connectTimeout = this.connectTimeout;
            request.readTimeout = this.readTimeout;
            request.followRedirects = this.followRedirects;
            request.sslSocketFactory = this.sslSocketFactory;
            request.chunkedStreaming = this.chunkedStreaming;
            request.gzipEnabled = this.acceptGzip;
            syncRequests.add(request);
            // Blocks the calling thread until a body or null comes back; true is passed on as the
            // connection's useCaches setting.
            return request.execute(true);

        }

        // Null here means offline or no URL; execute can also return null, when a request fails
        // before its body is read.
        return null;
    }

    /**
     * Callback for sendAsync only; sendSync builds its request with no listener.
     */
    public interface ResponseListener extends EventListener {
        /**
         * Called on the main thread when a request completes, with the body, or null when the
         * request failed.
         */
        void response(String response);
    }
}
