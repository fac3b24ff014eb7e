/*
 * Runs one HTTP or HTTPS request on a background thread and passes the response body, as a string,
 * to a listener on the main thread. The constructor fixes the URL, payload, headers, timeouts and
 * method code. The package-visible fields chunkedStreaming, acceptGzip, retryOnNull and
 * sslSocketFactory are read only inside doInBackground, so they take effect if set after
 * construction and before execute. doInBackground picks performHttps or performHttp by URL prefix,
 * may repeat once on a null result, and onPostExecute forwards the bytes. Both perform methods
 * overwrite the shared fields responseCode, succeeded and lastException on every call.
 */
package unnamed;

import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * The Void parameter types mean execute takes no arguments; the byte[] result is what
 * doInBackground hands to onPostExecute.
 */
final class HttpRequestTask extends AsyncTask<Void, Void, byte[]> {
    private final String url;
    private final String logTag;
    /**
     * Stays null when the constructor's method code is not 1 to 4, and is passed as it is to
     * setRequestMethod.
     */
    private String method;
    /**
     * Connect and read timeouts are in milliseconds, as HttpURLConnection expects; the constructor
     * replaces the 30000 defaults with its arguments.
     */
    int connectTimeout;
    int readTimeout;
    boolean followRedirects;
    private final NetworkClient.ResponseListener callback;
    private final byte[] payload;
    private final boolean useCache;
    private final Map<String, String> headers;
    boolean chunkedStreaming;
    boolean acceptGzip;
    /**
     * When true, a null result triggers exactly one more attempt with the same settings.
     */
    boolean retryOnNull;

    /**
     * Stays -1 when a request fails before getResponseCode returns, so the status log line then
     * shows -1.
     */
    private int responseCode;

    /**
     * Holds the exception from the latest attempt only; a retry overwrites the first failure.
     */
    private Exception lastException;
    /**
     * Reset to false at the start of each attempt and set true only after a status below 400 whose
     * body was read.
     */
    private boolean succeeded;
    
    private HttpURLConnection connection;
    private HttpsURLConnection secureConnection;

    /**
     * The {aversion} and {device} placeholders are replaced in the constructor with the OS release
     * and the device model.
     */
    private String userAgent =  "Mozilla/5.0 (Linux; Android {aversion}; {device} Build/MMB29K) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/54.0.2840.85 Mobile Safari/537.36";
    /**
     * The platform default verifier, captured when the task is constructed, is applied to every
     * HTTPS connection this task opens.
     */
    private final HostnameVerifier hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
    /**
     * When null, each HTTPS connection keeps its default socket factory.
     */
    SSLSocketFactory sslSocketFactory;

    /**
     * The defaults assigned first are overwritten by the arguments below, so the 30000 ms timeouts
     * and followRedirects=false never survive construction; only the flags that have no
     * constructor parameter keep their defaults.
     */
    public HttpRequestTask(boolean useCache, String url, byte[] payload, Map<String, String> headers, int method, int connectTimeout, int readTimeout, boolean followRedirects, NetworkClient.ResponseListener listener) {
        this.connectTimeout = 30000;
        this.readTimeout = 30000;
        this.followRedirects = false;
        this.responseCode = -1;

        this.chunkedStreaming = false;
        this.acceptGzip = true;
        this.retryOnNull = false;
        this.succeeded = false;

        this.logTag = "==[ASYNC_HTTP]==";

        Logger.logChunkedInfo(logTag, "====================================================================");
        Logger.logChunkedDebug(logTag,"url: " + url);

        this.url = url;
        this.payload = payload;
        this.headers = headers;
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
        this.followRedirects = followRedirects;
        this.callback = listener;
        this.useCache = useCache;

        userAgent = userAgent
                .replace("{aversion}", Build.VERSION.RELEASE)
                .replace("{device}", Build.MODEL);

        // Maps the numeric code to an HTTP verb: 1 GET, 2 PUT, 3 POST, 4 DELETE.
        switch(method) {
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
                break;
        }

        Logger.logChunkedDebug(logTag,"method: " + this.method);

        // The payload is decoded with the platform default charset only for logging; the bytes
        // that are sent are not changed.
        if(payload != null) Logger.logChunkedDebug(logTag,"payload: " + new String(payload));
    }

    @Override
    protected byte[] doInBackground(Void... params) {
        byte[] res = null;

        // The scheme is chosen by the URL's prefix, so performHttps casts the connection to
        // HttpsURLConnection.
        if(url.startsWith("https://")) {
            res = this.performHttps(this.useCache);
        } else {
            res = this.performHttp(this.useCache);
        }

        // Status codes of 400 or more still yield bytes (the body or "ERROR"), so res is null here
        // only when an exception was thrown before it was assigned. The second attempt's result is
        // returned even if it is null as well.
        if(res == null && this.retryOnNull) {
            if(url.startsWith("https://")) {
                res = this.performHttps(this.useCache);
            } else {
                res = this.performHttp(this.useCache);
            }
        }

        return res;
    }

    /**
     * Runs on the main thread. The bytes are decoded with the platform default charset, and a null
     * result reaches the listener as null.
     */
    protected void onPostExecute(byte[] result) {
        if (this.callback != null) {
            this.callback.response(result != null ? new String(result) : null);
        }
    }

    /**
     * Configures the connection, writes the optional payload, reads the status, logs the headers
     * and reads the body from the error or input stream. It returns the body bytes, a placeholder
     * when the body is null, or null when an exception interrupts it before the body is read.
     */
    private byte[] performHttp(boolean useCache) {
        InputStream is = null;
        byte[] res = null;

        HttpURLConnection connection = null;

        long t = System.currentTimeMillis();

        this.succeeded = false;

        try {
            // For a URL whose scheme does not give an HttpURLConnection, this cast throws; the
            // catch below records the exception and the method returns null.
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setUseCaches(useCache);
            connection.setConnectTimeout(this.connectTimeout);
            connection.setReadTimeout(this.readTimeout);
            connection.setInstanceFollowRedirects(this.followRedirects);
            connection.setRequestMethod(this.method);
            // Output is enabled only when there is a payload, so a request without one sends no
            // body.
            connection.setDoOutput(payload != null);

            // Chunked mode, with 1024-byte chunks, applies only when there is a payload and the
            // chunkedStreaming flag is set.
            if(!TextUtils.isEmpty(url) && payload != null) {
                if(chunkedStreaming) {
                    connection.setChunkedStreamingMode(1024);
                }
            }

            connection.setDoInput(true);
            // The User-Agent is set before the caller's headers, so a User-Agent entry in headers
            // replaces it, because setRequestProperty overwrites a key.
            connection.setRequestProperty("User-Agent", userAgent);

            if(headers != null) {

                if(acceptGzip) {
                    // This writes into the caller's map, so the entry replaces any Accept-Encoding
                    // the caller supplied and stays in that map afterwards. If the map rejects
                    // put, the exception is caught below and the result is null.
                    headers.put("Accept-Encoding", "gzip");
                }

                Iterator i = headers.entrySet().iterator();
                while (i.hasNext()) {
                    Map.Entry pair = (Map.Entry) i.next();

                    Logger.logChunkedDebug(logTag, "header: " + pair.getKey() + " : " + pair.getValue());

                    connection.setRequestProperty((String) pair.getKey(), (String) pair.getValue());
                }

            } else {
                if(acceptGzip) {
                    connection.setRequestProperty("Accept-Encoding", "gzip");
                }
            }

            this.connection = connection;

            // The body must be written before getResponseCode, because reading the response sends
            // the request.
            if (payload != null) {
                OutputStream out = new BufferedOutputStream(connection.getOutputStream());
                out.write(payload);
                out.close();
            }

            // Sends the request if it has not been sent and blocks until the status line arrives
            // or readTimeout expires.
            responseCode = connection.getResponseCode();

            // HttpURLConnection reports the status line under a null key, so the first log line
            // usually reads "Key : null".
            Map<String, List<String>> header = connection.getHeaderFields();

            Logger.logChunkedInfo(logTag, "==================================================================");

            Logger.logChunkedInfo(logTag, "Response Header...\n");

            // Now Let's Print Every Thing Here.
            for(Map.Entry<String, List<String>> entry : header.entrySet()){
                Logger.logChunkedInfo(logTag, "Key : " + entry.getKey() + " Value : " + entry.getValue());
            }

            Logger.logChunkedInfo(logTag, "\nGet Response Header By Key ...\n");

            // Then Let's Check What The Key "Server" Value Is.
            String server = connection.getHeaderField("Server");
            if(server == null) {
                Logger.logChunkedInfo(logTag, "Key 'Server' is not found!");
            } else {
                Logger.logChunkedInfo(logTag, "Server - " + server);
            }

            // The error body, like a success body, goes through maybeGunzip.
            if (responseCode >= 400) {
                is = StreamUtils.maybeGunzip(connection.getErrorStream());
                // When the error body reads as null, the "ERROR" placeholder gives the listener a
                // non-null value; succeeded stays false in this branch.
                res = StreamUtils.readAll(is);

                if (res == null) {
                    res = "ERROR".getBytes();
                }

                is.close();
            } else {
                // getInputStream throws for status codes of 400 or more, which is why error
                // responses take the getErrorStream branch above.
                InputStream rawInputStream = connection.getInputStream();
                is = StreamUtils.maybeGunzip(rawInputStream);
                res = StreamUtils.readAll(is);

                if (res == null) {
                    // The "SUCCESS" placeholder lets the caller tell a null body on a successful
                    // request from a failed request, which returns null.
                    res = "SUCCESS".getBytes();
                }

                is.close();

                succeeded = true;
            }

        } catch (Exception ex) {
            // The exception is swallowed; res keeps whatever it held, which is null unless the
            // body had already been read.
            this.lastException = ex;
        } finally {
            // Disconnecting in finally releases the socket on both the success path and the
            // failure path.
            if (connection != null) connection.disconnect();
        }

        if (this.succeeded) {
            Logger.logChunkedInfo(this.logTag, "status code: " + responseCode);
        } else {
            Logger.logChunkedInfo(this.logTag, "status code: " + responseCode);
        }

        // The elapsed time covers setup, payload upload, header logging and body reading.
        Logger.logChunkedInfo(logTag,"request done in " + (System.currentTimeMillis() - t) + " ms");
        Logger.logChunkedInfo(logTag,"--------------------------------------------------------------------");

        if (res != null) {
            Logger.logChunkedInfo(this.logTag, "res: " + new String(res));
        } else {
            Logger.logChunkedInfo(this.logTag, "res: null");
        }

        if (connection != null) connection.disconnect();

        return res;
    }

    /**
     * Follows the same steps as performHttp. Before configuring timeouts, it applies the optional
     * socket factory and the captured hostname verifier, and it logs the body at debug level
     * rather than info.
     */
    private byte[] performHttps(boolean useCache) {
        InputStream is = null;
        byte[] res = null;

        HttpsURLConnection connection = null;

        long t = System.currentTimeMillis();

        this.succeeded = false;

        try {
            connection = (HttpsURLConnection) new URL(url).openConnection();
            connection.setUseCaches(useCache);
            if(sslSocketFactory != null) {
                // The factory must be set before the connection is opened by getOutputStream or
                // getResponseCode, or it has no effect.
                connection.setSSLSocketFactory(sslSocketFactory);
            }
            connection.setHostnameVerifier(this.hostnameVerifier);
            connection.setConnectTimeout(this.connectTimeout);
            connection.setReadTimeout(this.readTimeout);
            connection.setInstanceFollowRedirects(this.followRedirects);
            connection.setRequestMethod(this.method);
            connection.setDoOutput(payload != null);

            if(!TextUtils.isEmpty(url) && payload != null) {
                if(chunkedStreaming) {
                    connection.setChunkedStreamingMode(1024);
                }
            }

            connection.setDoInput(true);
            connection.setRequestProperty("User-Agent", userAgent);

            if(headers != null) {

                if(acceptGzip) {
                    // As in performHttp, this adds the entry to the caller's map and overrides any
                    // Accept-Encoding value the caller supplied.
                    headers.put("Accept-Encoding", "gzip");
                }

                Iterator i = headers.entrySet().iterator();
                while (i.hasNext()) {
                    Map.Entry pair = (Map.Entry) i.next();
                    Logger.logChunkedDebug(logTag, "header: " + pair.getKey() + " : " + pair.getValue());
                    connection.setRequestProperty((String) pair.getKey(), (String) pair.getValue());
                }

            } else {
                if(acceptGzip) {
                    connection.setRequestProperty("Accept-Encoding", "gzip");
                }
            }

            this.secureConnection = connection;

            // The payload is written before getResponseCode, because reading the status sends the
            // request.
            if (payload != null) {
                OutputStream out = new BufferedOutputStream(connection.getOutputStream());
                out.write(payload);
                out.close();
            }

            responseCode = connection.getResponseCode();

            Map<String, List<String>> header = connection.getHeaderFields();

            Logger.logChunkedInfo(logTag, "==================================================================");

            Logger.logChunkedInfo(logTag, "Response Header...\n");

            // Now Let's Print Every Thing Here.
            for(Map.Entry<String, List<String>> entry : header.entrySet()){
                Logger.logChunkedInfo(logTag, "Key : " + entry.getKey() + " Value : " + entry.getValue());
            }

            Logger.logChunkedInfo(logTag, "\nGet Response Header By Key ...\n");

            // Then Let's Check What The Key "Server" Value Is.
            String server = connection.getHeaderField("Server");
            if(server == null) {
                Logger.logChunkedInfo(logTag, "Key 'Server' is not found!");
            } else {
                Logger.logChunkedInfo(logTag, "Server - " + server);
            }

            // As in performHttp, the error body goes through maybeGunzip.
            if (responseCode >= 400) {
                is = StreamUtils.maybeGunzip(connection.getErrorStream());
                // A null error body becomes the "ERROR" placeholder; succeeded stays false.
                res = StreamUtils.readAll(is);

                if (res == null) {
                    res = "ERROR".getBytes();
                }

                is.close();
            } else {
                // getInputStream throws for status codes of 400 or more, so this branch runs only
                // for lower codes.
                InputStream rawInputStream = connection.getInputStream();
                is = StreamUtils.maybeGunzip(rawInputStream);
                res = StreamUtils.readAll(is);

                if (res == null) {
                    res = "SUCCESS".getBytes();
                }

                is.close();

                succeeded = true;
            }

        } catch (Exception ex) {
            // A failure in the TLS handshake, connection or read ends up here; the method then
            // returns null unless the body was already read.
            this.lastException = ex;
        } finally {
            if (connection != null) connection.disconnect();
        }

        if(this.succeeded) {
            Logger.logChunkedInfo(this.logTag, "status code: " + responseCode);
        } else {
            Logger.logChunkedInfo(this.logTag, "status code: " + responseCode);
        }

        Logger.logChunkedInfo(logTag,"request done in " + (System.currentTimeMillis() - t) + " ms");
        Logger.logChunkedInfo(logTag, "==================================================================");

        if(res != null) {
            Logger.logChunkedDebug(this.logTag,"res: " + new String(res));
        } else {
            Logger.logChunkedDebug(this.logTag, "res: null");
        }

        return res;
    }
}
