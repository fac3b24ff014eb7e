/*
 * Runs one GET, POST or DELETE per call on a background AsyncTask and reports the outcome to an
 * HTTPConnectorListener, with optional on-disk caching of successful bodies in the app cache
 * directory. Each public request method stores URL, headers and parameters in fields, cancels the
 * connector's previous task, bumps a static counter that holds one shared Wi-Fi lock while any
 * connector has a task in flight, and starts a FetchingTask. That task builds and sends the
 * request, unzips gzip bodies, writes the body to a cache file named from tag, URL and selected
 * parameters, and prunes older files of the same tag. On completion the counter is dropped, and
 * the listener gets either the fetched body, cached bytes when nothing came back, or a failure
 * callback.
 */
package com.selnozo.library;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;

/**
 * The Class HTTPConnector is custom web service that allow to define :
 * <li>The method call (GET, POST or DELETE)
 * <li>The parameter of the call
 * <li>The header
 * <li>The listener witch will waiting for the answer
 * <li> A tag to define if the call is interesting to cache
 */
public class HTTPConnector {

    /**
     * Of these callbacks the code here calls only onFetchSucceeded, after a fetch returns a
     * non-empty body, and only when mConnectivityInterface is non-null.
     */
    public interface NetworkConnectivityInterface {
        public boolean onNetworkFailure();
        public void onFetchSucceeded();
        public Context getContext();
    }

    private static final String TAG = "HTTPConnector";

    public final static boolean WEBSERVICE_FAKE_RESPONSE = false;
    /**
     * When true, every request is signed by mConsumer before it is sent; with false the signing
     * branch in doInBackground never runs.
     */
    public final static boolean WEBSERVICE_OAUTH_ENABLED = false;

    enum Method {
        GET, POST, DELETE
    }

    /**
     * Both timeouts are in milliseconds and are read when the background task builds its client,
     * so a change through setTimeoutConnection reaches any task that has not yet built one.
     */
    private int mTimeoutConnection = 15 * 1000; // Default connection timeout 15sec
    /**
     * Takes the 15000 ms default because mTimeoutConnection is declared, and so initialised,
     * first.
     */
    private int mTimeoutSocket = mTimeoutConnection;
    protected NetworkConnectivityInterface mConnectivityInterface;
    protected HTTPConnectorListener mListener;
    private Method mMethod;
    private String mUrlString;
    private List<NameValuePair> mParameters;

    private List<NameValuePair> mHeaders;
    private OAuthConsumer mConsumer;
    /**
     * Static, so one lock is shared by all connectors; created lazily by getLock.
     */
    private static WifiManager.WifiLock mLock;
    private Context mContext;
    private FetchingTask mFetchingTask;

    /**
     * Counts tasks started by acquireLock and not yet ended by onPostExecute or onCancelled,
     * across every connector; the Wi-Fi lock is held while it is above zero.
     */
    private static int mRefCount = 0;
    // Caching
    private String mPathForCachedFile;
    /**
     * Prefix used both in cache file names and to find files to prune; null means files are
     * written without a prefix and never pruned.
     */
    private String mCachedTag;
    private boolean mCacheEnabled = false;
    /**
     * Upper bound on cached files per tag; 0 turns pruning off.
     */
    private int mMaxNumberOfOccurrences = 100;
    /**
     * Names of the parameters that go into the cache key; null keeps all of them.
     */
    private List<String> mParametersUsedForCaching;

    // Shared, non reference counted lock; counting is done for all connectors through mRefCount
    public static WifiManager.WifiLock getLock(Context context) {
        // The lock is created on the first call only; the context given on later calls is not
        // used.
        if (mLock == null) {
            WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            mLock = wm.createWifiLock(TAG);
            // With reference counting off, one release() frees the lock however many acquire()
            // calls came before, so a connector only calls through when the shared mRefCount goes
            // from 0 to 1 and from 1 to 0.
            mLock.setReferenceCounted(false);
        }
        return mLock;
    }

    public HTTPConnector(HTTPConnectorListener aListener, Context aContext) {
        this.mListener = aListener;
        this.mContext = aContext;
        // Consumer with no key or secret; it is only used when WEBSERVICE_OAUTH_ENABLED is true.
        this.mConsumer = new CommonsHttpOAuthConsumer(null, null);
    }

    public HTTPConnectorListener getListener() {
        return mListener;
    }

    public void setListener(HTTPConnectorListener listener) {
        this.mListener = listener;
    }

    public void setTimeoutConnection(int time) {
        this.mTimeoutConnection = time;
        this.mTimeoutSocket = time;
    }

    public boolean isCacheEnabled() {
        return mCacheEnabled;
    }

    public void setCacheEnabled(boolean cacheEnabled) {
        this.mCacheEnabled = cacheEnabled;

    }

    public void getObjectAtUrl(String url) {
        getObjectAtUrl(url, null);
    }

    public void getObjectAtUrl(String url, List<NameValuePair> parameters) {
        getObjectAtUrl(url, null, parameters);
    }

    /**
     * The fields are set before the task starts because doInBackground reads them from the outer
     * instance. The counter is raised before execute so that the task's later release always has a
     * matching acquire; a task cancelled here releases its own share in onCancelled.
     */
    public void getObjectAtUrl(String url, List<NameValuePair> headers, List<NameValuePair> parameters) {
        this.mMethod = Method.GET;
        this.mHeaders = headers;

        this.mUrlString = url;
        this.mParameters = parameters;
        this.cancelTask();
        this.acquireLock();
        this.mFetchingTask = new FetchingTask();
        this.mFetchingTask.execute();
    }

    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) this.mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // True only when there is an active network and it reports itself available;
        // getActiveNetworkInfo is queried twice.
        return ((cm.getActiveNetworkInfo() != null) && cm.getActiveNetworkInfo().isAvailable());

    }

    public void postObjectAtUrl(String url, List<NameValuePair> parameters) {
        postObjectAtUrl(url, null, parameters);
    }

    /**
     * Unlike GET, the parameters are sent as a JSON object in the request body, not in the URL.
     */
    public void postObjectAtUrl(String url, List<NameValuePair> headers, List<NameValuePair> parameters) {
        this.mMethod = Method.POST;
        this.mHeaders = headers;

        this.mUrlString = url;
        this.mParameters = parameters;
        this.cancelTask();
        this.acquireLock();
        this.mFetchingTask = new FetchingTask();
        this.mFetchingTask.execute();
    }

    public void deleteObjectAtUrl(String url, List<NameValuePair> parameters) {
        deleteObjectAtUrl(url, null, parameters);
    }

    /**
     * The DELETE request is built from URL and headers only; the parameters reach nothing but the
     * cache key when caching is on.
     */
    public void deleteObjectAtUrl(String url, List<NameValuePair> headers, List<NameValuePair> parameters) {
        this.mMethod = Method.DELETE;
        this.mHeaders = headers;

        this.mUrlString = url;
        this.mParameters = parameters;
        this.cancelTask();
        this.acquireLock();
        this.mFetchingTask = new FetchingTask();
        this.mFetchingTask.execute();
    }

    /**
     * Returns true when there is no task, else the result of AsyncTask.cancel with thread
     * interruption, which is false for a task that has already finished. The field is cleared
     * later, in onCancelled.
     */
    public boolean cancelTask() {
        if (this.mFetchingTask != null) {
            return this.mFetchingTask.cancel(true);
        }
        return true;
    }

    private void acquireLock() {
        // Example: two connectors start requests; the count goes 0 to 1, which acquires the lock,
        // then 1 to 2, which does nothing.
        this.mRefCount++;
        if (this.mRefCount == 1) {
            HTTPConnector.getLock(this.mContext).acquire();
        }
    }

    private void releaseLock() {
        // Continuing the example, the first finish takes the count 2 to 1 and keeps the lock; the
        // second takes it to 0 and releases it.
        this.mRefCount--;
        if (this.mRefCount == 0) {
            HTTPConnector.getLock(this.mContext).release();
        }
    }

    /**
     * One instance per request; its result type lets onPostExecute read live bytes, the response
     * and, on demand, the cached copy.
     */
    private class FetchingTask extends AsyncTask<Void, Void, HTTPAsyncResponse> {

        /**
         * Read chunk for the response body; cancellation is checked after each chunk.
         */
        private byte[] mBuffer = new byte[512];

        @Override
        protected HTTPAsyncResponse doInBackground(Void... params) {
            if (HTTPConnector.this.mUrlString == null) {
                // A null result reaches onPostExecute, which releases the lock but calls no
                // listener method.
                return null;
            }
            HttpRequestBase currentRequest;
            if (HTTPConnector.this.mCacheEnabled) {
                // Stored on the outer instance so that getCacheBytes, called later on the UI
                // thread, reads the same file name.
                HTTPConnector.this.mPathForCachedFile = computePathForCachedFile(HTTPConnector.this.mUrlString, HTTPConnector.this.mCachedTag, HTTPConnector.this.mParameters, HTTPConnector.this.mParametersUsedForCaching);
            }
            if (HTTPConnector.this.mMethod == Method.GET) {
                String requestUrl = HTTPConnector.this.mUrlString;
                if (HTTPConnector.this.mParameters != null) {
                    requestUrl = addParametersToUrl(requestUrl, HTTPConnector.this.mParameters);
                }
                HttpGet getRequest = new HttpGet(requestUrl);
                currentRequest = getRequest;
                // The default Content-Type is set before the caller's headers, and setHeader
                // replaces by name, so a caller-supplied Content-Type wins.
                getRequest.setHeader("Content-Type", "application/x-www-form-urlencoded");

                if (HTTPConnector.this.mHeaders != null) {
                    for (NameValuePair header : HTTPConnector.this.mHeaders) {
                        getRequest.setHeader(header.getName(), header.getValue());
                    }
                }
            } else if (HTTPConnector.this.mMethod == Method.POST) {
                HttpPost postRequest = new HttpPost(HTTPConnector.this.mUrlString);
                currentRequest = postRequest;
                postRequest.setHeader("Content-Type", "application/json");

                if (HTTPConnector.this.mHeaders != null) {
                    for (NameValuePair header : HTTPConnector.this.mHeaders) {
                        postRequest.setHeader(header.getName(), header.getValue());
                    }
                }

                // Null when there are no parameters, in which case the POST goes out with no
                // entity.
                String requestBody = this.httpBodyStringFromParameters();
                if (requestBody != null) {
                    try {
                        postRequest.setEntity(new ByteArrayEntity(requestBody.getBytes("UTF-8")));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        return null;
                    }
                }
                postRequest.expectContinue();
            } else if (HTTPConnector.this.mMethod == Method.DELETE) {
                HttpDelete deleteRequest = new HttpDelete(HTTPConnector.this.mUrlString);
                currentRequest = deleteRequest;

                if (HTTPConnector.this.mHeaders != null) {
                    for (NameValuePair header : HTTPConnector.this.mHeaders) {
                        deleteRequest.setHeader(header.getName(), header.getValue());
                    }
                }
            } else {
                return null;
            }

            try {
                // add header to accept gzip content
                if (WEBSERVICE_OAUTH_ENABLED) {
                    // Signing and the gzip header share one try block, so a signing exception also
                    // skips Accept-Encoding; the exception is only printed and the request is
                    // still sent, unsigned.
                    HTTPConnector.this.mConsumer.sign(currentRequest);
                }

                currentRequest.addHeader("Accept-Encoding", "gzip");
            } catch (OAuthMessageSignerException e) {
                e.printStackTrace();
            } catch (OAuthExpectationFailedException e) {
                e.printStackTrace();
            } catch (OAuthCommunicationException e) {
                e.printStackTrace();
            }
            try {
                HttpResponse response;
                BasicHttpParams httpParameters = new BasicHttpParams();
                // Set the timeout in milliseconds until a connection is established.
                HttpConnectionParams.setConnectionTimeout(httpParameters,
                        HTTPConnector.this.mTimeoutConnection);
                // Set the default socket timeout (SO_TIMEOUT)
                // in milliseconds which is the timeout for waiting for data.
                HttpConnectionParams.setSoTimeout(httpParameters, HTTPConnector.this.mTimeoutSocket);

                // A fresh client is built per request with the timeouts above; Expect:
                // 100-continue is turned off for it.
                HttpClient client = new DefaultHttpClient(httpParameters);
                client.getParams().setBooleanParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
                response = client.execute(currentRequest);

                // then prepare data return
                HttpEntity entity = response.getEntity();
                ByteArrayOutputStream output = new ByteArrayOutputStream();

                if (entity != null) {
                    InputStream responseStream = entity.getContent();
                    Header responseHeader = response.getFirstHeader("Content-Encoding");
                    InputStream in;

                    // The header value is compared case-insensitively; any other encoding, or
                    // none, is read as-is.
                    if ((responseHeader != null) && responseHeader.getValue().equalsIgnoreCase("gzip")) {
                        in = new GZIPInputStream(responseStream);
                    } else {
                        in = responseStream;
                    }
                    int count;
                    while ((count = in.read(this.mBuffer)) != -1) {
                        // After a cancel, AsyncTask delivers onCancelled rather than
                        // onPostExecute, so this empty result is not passed to the listener.
                        if (this.isCancelled()) {
                            return new HTTPConnectorResponse(null, null);
                        }
                        output.write(this.mBuffer, 0, count);
                    }
                    // A non-empty body with a success status overwrites any earlier file of the same
                    // name in the cache directory.
                    if (HTTPConnector.this.mCacheEnabled && HTTPConnector.this.mPathForCachedFile != null && output.size() > 0
                            && response.getStatusLine().getStatusCode() < 300) {
                        // Slashes in the URL were replaced when the name was computed, so the file
                        // sits directly in the cache directory rather than in subfolders.
                        File elementCache = new File(HTTPConnector.this.mContext.getCacheDir(), HTTPConnector.this.mPathForCachedFile);
                        if (!elementCache.exists()) {
                            elementCache.createNewFile();
                        }

                        FileOutputStream fos = new FileOutputStream(elementCache);
                        try {
                            fos.write(output.toByteArray());
                        } finally {
                            fos.close();
                        }
                        // Example: tag "news" gives prefix "4_news"; the length prefix keeps files
                        // of tag "newsfeed" ("8_newsfeed") out of the list.
                        if (HTTPConnector.this.mMaxNumberOfOccurrences != 0 && HTTPConnector.this.mCachedTag != null) {
                            String[] files = HTTPConnector.this.mContext.getCacheDir().list();
                            List<File> filteredFiles = new ArrayList<File>();
                            for (int i = 0; i < files.length; i++) {
                                String path = files[i];
                                if (path.startsWith(getFileNamePrefix(HTTPConnector.this.mCachedTag))) {
                                    filteredFiles.add(new File(HTTPConnector.this.mContext.getCacheDir(), path));
                                }
                            }
                            // order the list by date increasing
                            Collections.sort(filteredFiles, new Comparator<File>() {
                                @Override
                                public int compare(File object1, File object2) {
                                    // Ascending by modification time, so the file just written is
                                    // normally last and the oldest first.
                                    return Long.compare(object1.lastModified(), object2.lastModified());
                                }
                            });

                            // Drops the oldest entries, from the start of the sorted list, until at
                            // most the limit remain; 103 files with a limit of 100 deletes three.
                            while (filteredFiles.size() > HTTPConnector.this.mMaxNumberOfOccurrences) {
                                filteredFiles.get(0).delete();
                                filteredFiles.remove(0);
                            }
                        }
                    }

                    // The body is returned for any status, not only success; the listener sees the
                    // status through the response.
                    return new HTTPConnectorResponse(response, output);

                }
                // No entity yields an empty byte array from getBytes, which onPostExecute treats
                // as failure unless the status is 304.
                return new HTTPConnectorResponse(response, null);
            } catch (IOException e) {
                // Network errors, timeouts, gzip errors and failures writing the cache file all
                // end here, and any body already read is dropped.
                e.printStackTrace();
            }
            return new HTTPConnectorResponse(null, null);
        }

        @Override
        protected void onPostExecute(HTTPAsyncResponse result) {
            // Runs first so the count drops for every finished task, including a null result.
            HTTPConnector.this.releaseLock();
            if (result != null) {
                byte[] content = result.getBytes();
                HTTPConnector.this.mFetchingTask = null;
                byte[] cacheResult = null;
                // Falls back to the cache when there is no response, no status line, or an empty
                // body with any status but 304. Content itself is never null here because getBytes
                // returns an empty array instead.
                if ((content == null) || (result.getResponse() == null) || (result.getResponse().getStatusLine() == null)
                        || ((content.length == 0) && (result.getResponse().getStatusLine().getStatusCode() != HttpStatus.SC_NOT_MODIFIED))) {

                    // Null when caching is off or no file exists for the path; any file age is
                    // accepted.
                    cacheResult = result.getCacheBytes();
                    if (cacheResult == null) {
                        HTTPConnector.this.mListener.onFailure(HTTPConnector.this);
                        return;
                    }
                }

                if (content != null && content.length > 0 && HTTPConnector.this.mConnectivityInterface != null) {
                    HTTPConnector.this.mConnectivityInterface.onFetchSucceeded();
                }
                // Cached bytes are passed only when the live body is empty. Example: offline with
                // a cached file gives empty content, a null response and the file's bytes. A 304
                // with empty body gives empty content and null cached bytes.
                HTTPConnector.this.mListener.onDataFetched(HTTPConnector.this, content, result.getResponse(),
                        (content.length != 0) ? null : cacheResult);
            }
        }

        @Override
        protected void onCancelled() {
            // Pairs with the acquireLock made when this task was started.
            HTTPConnector.this.releaseLock();
            // A newer task may already be assigned; its reference stays.
            if (HTTPConnector.this.mFetchingTask == this) {
                HTTPConnector.this.mFetchingTask = null;
            }
        }

        /*
         * Process the http parameters in order to be pasted in a
         * request body, should be a json like.
         */
        protected String httpBodyStringFromParameters() {
            // Builds a flat JSON object from the parameters. Example: [a=1, b=x] gives
            // {"a":"1","b":"x"}; a null or empty list gives null, so no body is sent.
            StringBuilder sb = null;
            if (HTTPConnector.this.mParameters == null) {
                return null;
            }
            for (NameValuePair pair : HTTPConnector.this.mParameters) {
                if (sb == null) {
                    sb = new StringBuilder("{");
                } else {
                    sb.append(",");
                }

                // values holding an "ignore_message" object are inserted as raw json
                if (pair.getValue().contains("{\"ignore_message\":")) {
                    // Example: value {"ignore_message":true} under name m gives
                    // "m":{"ignore_message":true}, with no surrounding quotes.
                    sb.append("\"" + pair.getName() + "\":" + pair.getValue());
                } else {
                    sb.append("\"" + pair.getName() + "\":\"" + pair.getValue() + "\"");
                }
            }
            if (sb != null) {
                sb.append("}");
            }
            return ((sb == null) ? null : sb.toString());
        }
    }

    /**
     * Holds the raw response and buffered body; either may be null after a failure or cancel.
     */
    private class HTTPConnectorResponse implements HTTPAsyncResponse {

        HttpResponse mResponse;
        ByteArrayOutputStream mContent;

        public HTTPConnectorResponse(HttpResponse response, ByteArrayOutputStream content) {
            this.mResponse = response;
            this.mContent = content;
        }

        @Override
        public HttpResponse getResponse() {
            return this.mResponse;

        }

        @Override
        public byte[] getBytes() {

            return (this.mContent == null) ? new byte[0] : this.mContent.toByteArray();

        }

        @Override
        public byte[] getCacheBytes() {
            // Reads the file at call time, using the path computed by the last doInBackground of
            // this connector.
            return HTTPConnector.this.mCacheEnabled ? getCachedElement(HTTPConnector.this.mPathForCachedFile,
                    HTTPConnector.this.mContext)
                    : null;
        }

    }

    interface HTTPAsyncResponse {

        HttpResponse getResponse();

        byte[] getBytes();
        byte[] getCacheBytes();
    }

    public static String computePathForCachedFile(String urlString, String cacheTag,
                                                  List<NameValuePair> parameterList, List<String> parametersUsedForCaching) {
        String file;
        if (parameterList == null) {
            file = computePathForCachedResource(urlString, null, cacheTag);
        } else {
            // keep only the parameters relevant for caching
            List<NameValuePair> selectedParameters = new ArrayList<NameValuePair>();
            for (NameValuePair pair : parameterList) {
                // A null name list keeps every parameter; otherwise parameters not named in it are
                // dropped from the key.
                if (parametersUsedForCaching != null && !parametersUsedForCaching.contains(pair.getName())) {
                    continue;
                }
                selectedParameters.add(pair);
            }
            file = computePathForCachedResource(urlString, selectedParameters, cacheTag);
        }
        return file;
    }

    public List<String> getParametersUsedForCaching() {
        return mParametersUsedForCaching;
    }

    public void setParametersUsedForCaching(List<String> parametersUsedForCaching) {
        this.mParametersUsedForCaching = parametersUsedForCaching;
    }

    protected static String addParametersToUrl(String url, List<NameValuePair> parameters) {

        StringBuilder newUrl = new StringBuilder(url);
        if (!url.endsWith("?")) {
            newUrl.append("?");
        }
        newUrl.append(URLEncodedUtils.format(parameters, "utf-8"));

        return newUrl.toString();
    }

    private static String computePathForCachedResource(String urlString, List<NameValuePair> parameterList,
                                                       String cacheTag) {

        String prefix = null;
        String relPath = urlString;
        if (cacheTag != null) {
            prefix = getFileNamePrefix(cacheTag);
            relPath = prefix + relPath;
        }
        if (parameterList != null) {
            relPath = addParametersToUrl(relPath, parameterList);
        }
        // Only "/" is replaced; characters such as ":" and "?" stay in the file name.
        relPath = relPath.replace("/", "_");
        return relPath;
    }

    private static String getFileNamePrefix(String cacheTag) {
        // Example: "news" gives "4_news".
        return cacheTag.length() + "_" + cacheTag;
    }

    /**
     * Affects the name and pruning of files written by later fetches; a limit of 0 turns pruning
     * off.
     */
    public void setCachingParameters(String tag, int maxNumberOfOccurrences) {
        this.mCachedTag = tag;
        this.mMaxNumberOfOccurrences = maxNumberOfOccurrences;
    }

    public static byte[] getCachedElement(String path, Context context) {
        return getCachedElement(path, 0, context);
    }

    /**
     * The threshold is an age in milliseconds, 0 meaning any age. Example: threshold 60000 and a
     * file changed 90 seconds ago gives null.
     */
    public static byte[] getCachedElement(String path, long keepFileThreshold, Context context) {
        byte[] cached = null;
        File elementCache = new File(context.getCacheDir(), path);
        if (elementCache.exists()
                && ((keepFileThreshold == 0) || elementCache.lastModified() + keepFileThreshold > new Date()
                .getTime())) {
            ByteArrayOutputStream fileContent = new ByteArrayOutputStream();
            InputStream in = null;
            try {
                in = new BufferedInputStream(new FileInputStream(elementCache));
                int count;
                byte[] buf = new byte[1024];

                while ((count = in.read(buf)) != -1) {

                    fileContent.write(buf, 0, count);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // On a read error the bytes read so far are returned, possibly an empty array, not
            // null.
            cached = fileContent.toByteArray();
        }
        return cached;
    }
}
