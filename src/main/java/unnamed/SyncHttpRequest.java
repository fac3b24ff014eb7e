/*
 * Performs one blocking HTTP call with HttpURLConnection and returns the response body bytes. The
 * constructor fixes the URL, payload, headers, timeouts and redirect flag, and maps the numeric
 * method code to a verb. execute opens the connection, applies settings and headers, and writes
 * any payload. It then reads the body from the input stream for codes below 400, or from the error
 * stream otherwise, unwrapping gzip when present. An Exception leaves whatever content had been
 * read, usually null.
 */
package unnamed;

import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;

final class SyncHttpRequest {
    /**
     * Tag passed to every Logger call in this class.
     */
    private final String logTag = "==[SYNC_HTTP]==";

    private final String url;
    private HttpURLConnection connection;
    private final byte[] payload;
    private String method;
    private final Map<String, String> headers;
    /**
     * These defaults are replaced by the constructor's timeout and redirect arguments.
     */
    int connectTimeout = 30000;
    int readTimeout = 30000;
    boolean followRedirects = false;
    SSLSocketFactory sslSocketFactory;
    boolean chunkedStreaming = false;
    boolean gzipEnabled = true;
    private final NetworkClient.ResponseListener listener;
    /**
     * Template whose {aversion} and {device} placeholders the constructor fills in once.
     */
    private String userAgent = "Mozilla/5.0 (Linux; Android {aversion}; {device} Build/MMB29K) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/54.0.2840.85 Mobile Safari/537.36";
    /**
     * Delegates to the platform's default hostname verifier, so its answer matches
     * HttpsURLConnection's default checks.
     */
    private final HostnameVerifier hostnameVerifier = new HostnameVerifier() {
        @Override
        public final boolean verify(String hostname, SSLSession session) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    };

    public SyncHttpRequest(String url, byte[] payload, Map<String, String> headers, int method, int connectTimeout, int readTimeout, boolean followRedirects, NetworkClient.ResponseListener listener) {
        Logger.logChunkedInfo(this.logTag, "====================================================================");
        Logger.logChunkedDebug(this.logTag, "url: " + url);
        this.url = url;
        this.payload = payload;
        this.headers = headers;
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
        this.followRedirects = followRedirects;
        this.listener = null;
        // For example, release R and model M give "Android R; M Build/MMB29K" inside the agent
        // string.
        this.userAgent = this.userAgent.replace("{aversion}", Build.VERSION.RELEASE).replace("{device}", Build.MODEL);

        // Codes outside 1 to 4 leave method null, and execute then sends nothing and returns null.
        switch (method) {
            case 1:
                this.method = "GET";
                break;
            case 2:
                this.method = "PUT";
                break;
            case 3:
                this.method = "POST";
                break;
            case 4:
                this.method = "DELETE";
        }

        Logger.logChunkedDebug(this.logTag, "method: " + this.method);
        // Payload bytes are decoded with the platform default charset only to build the log line.
        if(payload != null) {
            Logger.logChunkedDebug(this.logTag, "payload: " + new String(payload));
        }
    }

    /**
     * useCaches sets setUseCaches. Exceptions are swallowed and leave content as whatever was read,
     * or null. Errors are rethrown after disconnecting.
     */
    public final byte[] execute(boolean useCaches) {
        InputStream inputStream;
        byte[] content = null;
        HttpURLConnection connection = null;

        if (this.url != null && this.method != null) {
            long startTime = System.currentTimeMillis();
            // Stays -1 in the log when the call fails before a response code is read.
            int status = -1;
            boolean succeeded;
            try {
                connection = (HttpURLConnection) new URL(this.url).openConnection();
                status = -1;
                connection.setUseCaches(useCaches);
                connection.setConnectTimeout(this.connectTimeout);
                connection.setReadTimeout(this.readTimeout);
                // Chunked mode, in 1024-byte chunks, is used only when there is a payload and
                // chunkedStreaming is set.
                if (!TextUtils.isEmpty(this.url) && this.payload != null && this.chunkedStreaming) {
                    connection.setChunkedStreamingMode(1024);
                }

                connection.setInstanceFollowRedirects(this.followRedirects);
                connection.setRequestMethod(this.method);
                connection.setDoOutput(this.payload != null);
                connection.setDoInput(true);
                connection.setRequestProperty("User-Agent", this.userAgent);
                if (this.headers != null) {
                    // When the caller supplies a header map, Accept-Encoding and Content-Length
                    // are written into that same map. The caller's map is therefore changed, and
                    // these entries remain if the map is reused.
                    if (this.gzipEnabled) {
                        this.headers.put("Accept-Encoding", "gzip");
                    }

                    // A 12-byte payload gives "12"; no payload gives "0".
                    this.headers.put("Content-Length", (this.payload != null ? Integer.valueOf(this.payload.length) : "0").toString());

                    for (Map.Entry<String, String> entry : this.headers.entrySet()) {
                        Logger.logChunkedDebug(this.logTag, "header request: " + entry.getKey() + " : " + entry.getValue());
                        connection.setRequestProperty(entry.getKey(), entry.getValue());
                    }
                } else if (this.gzipEnabled) {
                    connection.setRequestProperty("Accept-Encoding", "gzip");
                }
                // Also keeps the connection on the instance; the local variable drives
                // disconnecting below.
                this.connection = connection;
                if (this.payload != null) {
                    // The payload is written and its stream closed before getResponseCode, which
                    // sends the request and waits for the reply.
                    OutputStream outputStream = new BufferedOutputStream(connection.getOutputStream());
                    outputStream.write(this.payload);
                    outputStream.close();
                }

                status = connection.getResponseCode();
                // Codes 400 and above read the error stream and count as failure. Every other
                // code, including a 3xx that is not followed, reads the normal input stream.
                if (status >= 400) {
                    // Error bodies, like success bodies, are unwrapped when gzip-compressed.
                    inputStream = StreamUtils.maybeGunzip(connection.getErrorStream());
                    content = StreamUtils.readAll(inputStream);
                    if (content == null) {
                        content = "ERROR".getBytes();
                    }

                    inputStream.close();
                    succeeded = false;
                } else {
                    inputStream = StreamUtils.maybeGunzip(connection.getInputStream());
                    content = StreamUtils.readAll(inputStream);
                    if (content == null) {
                        content = "SUCCESS".getBytes();
                    }

                    inputStream.close();
                    succeeded = true;
                }
                connection.disconnect();
            } catch (Exception e) {
                // Any Exception ends here, such as a bad URL, a timeout or an I/O error. The
                // connection is dropped, and content stays null unless the body had already been
                // read.
                if (connection != null) {
                    connection.disconnect();
                }
                succeeded = false;
            } catch (Error e) {
                if (connection != null) {
                    connection.disconnect();
                }
                throw e;
            }

            // Success logs the status through logChunkedDebug and failure through logChunkedInfo.
            if (succeeded) {
                Logger.logChunkedDebug(this.logTag, "status code: " + status);
            } else {
                Logger.logChunkedInfo(this.logTag, "status code: " + status);
            }

            long endTime = System.currentTimeMillis();
            // Elapsed time is measured in milliseconds, from before the connection opened to after
            // the body was read or the failure was handled.
            Logger.logChunkedDebug(this.logTag, "request done in " + (endTime - startTime) + " ms");
            Logger.logChunkedDebug(this.logTag, "--------------------------------------------------------------------");
            if (content != null) {
                Logger.logChunkedDebug(this.logTag, "res: " + new String(content));
            } else {
                Logger.logChunkedDebug(this.logTag, "res: null");
            }

            if (connection != null) {
                connection.disconnect();
            }
        }

        // Returns the body bytes, which may be empty. It returns null when the URL or method was
        // missing, or when an exception came before the body was read.
        return content;
    }
}
