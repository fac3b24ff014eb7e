/*
 * Exercises the HTTP layer against the StubServer. RestClient feeds a guide through an XML handler
 * into a Channel and its Diffusions. HTTPConnector fetches, fails, posts parameters as JSON,
 * prunes and reuses its file cache, and drops a request overtaken by a newer one. Result collects
 * what a connector reports to its listener, and each test waits on Result.done() or on the
 * server's request log before asserting. Each test first calls TestSupport.server(), which also
 * returns the server whose routes and recorded requests some tests use.
 */
package fr.sysavex.d8d17;

import android.app.Application;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.selnozo.library.HTTPConnector;
import com.selnozo.library.HTTPConnectorListener;
import com.selnozo.library.RestClient;
import com.selnozo.library.XMLHttpResponseHandler;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.LockSupport;

import fr.sysavex.d8d17.model.Channel;
import fr.sysavex.d8d17.model.Diffusion;
import stubs.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    /**
     * Guide file served from the server's data; both the RestClient test and the connector fetch
     * test read it.
     */
    private static final String GUIDE = "http://static.config.example/epg/guide_20260801.xml";

    /** Collects what an HTTPConnector hands its listener. */
    static class Result implements HTTPConnectorListener {
        /**
         * Raw body of a successful fetch; null until onDataFetched runs.
         */
        byte[] data;
        /**
         * Copy the connector passes from its cache, checked in the 404 case of the cache test.
         */
        byte[] cachedData;
        /**
         * Set by onFailure; done() counts it the same as arrived data.
         */
        boolean failed;

        @Override
        public void onDataFetched(HTTPConnector connector, byte[] data, HttpResponse response, byte[] cachedData) {
            this.data = data;
            this.cachedData = cachedData;
        }

        @Override
        public void onFailure(HTTPConnector connector) {
            failed = true;
        }

        /**
         * True once either callback has run; an onDataFetched call with null data and no failure
         * does not count as done.
         */
        boolean done() {
            return data != null || failed;
        }
    }

    @Test
    public void guideFeedIsReadThroughTheXmlHandlerIntoChannelsAndDiffusions() throws Exception {
        TestSupport.server();
        final AtomicReference<Channel> channel = new AtomicReference<>();
        // RestClient hands the response's pull parser to the handler, which builds the Channel;
        // the AtomicReference carries it back from whatever thread runs onSuccess.
        RestClient.get(RuntimeEnvironment.getApplication(), GUIDE, new XMLHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, XmlPullParser parser) throws org.xmlpull.v1.XmlPullParserException, java.io.IOException {
                channel.set(Channel.channelFromXml(parser));
            }
        });
        TestSupport.waitFor(() -> channel.get() != null);

        assertEquals("DEMO", channel.get().getEpg_id());
        List<Diffusion> diffusions = channel.get().getDiffusions();
        // The guide file holds two diffusions for the channel with epg id DEMO.
        assertEquals(2, diffusions.size());
        Diffusion first = diffusions.get(0);
        assertEquals("d1", first.getDiffId());
        assertEquals("Morning News", first.getTitre());
        assertEquals("Demo TV", first.getNomChaine());
    }

    @Test
    public void connectorGetsAFileAndReportsAMissingOneAsFailure() throws Exception {
        TestSupport.server();
        Application app = RuntimeEnvironment.getApplication();
        Result found = new Result();
        // Each connector reports to its own Result, so both fetches run at once and are awaited
        // together.
        new HTTPConnector(found, app).getObjectAtUrl(GUIDE);
        Result missing = new Result();
        // A path with no file in the server's data must be reported through onFailure.
        new HTTPConnector(missing, app).getObjectAtUrl("http://static.config.example/epg/none.xml");
        TestSupport.waitFor(() -> found.done() && missing.done());

        // The body is decoded as UTF-8 and checked for a title from the guide file.
        assertTrue(new String(found.data, "UTF-8").contains("<titre>Cooking Show</titre>"));
        assertTrue(missing.failed);
        // A failed fetch never reaches onDataFetched, so data stays null.
        assertNull(missing.data);
    }

    @Test
    public void connectorPostsItsParametersAsJson() throws Exception {
        StubServer server = TestSupport.server();
        // The echo route answers a fixed text while the server records each request's method and
        // body.
        server.route("/echo", request -> "ok");
        Result result = new Result();
        List<NameValuePair> params = new ArrayList<>(Arrays.asList(
                new BasicNameValuePair("appid", "demo"), new BasicNameValuePair("token", "a b"),
                new BasicNameValuePair("name", "Дом")));
        new HTTPConnector(result, RuntimeEnvironment.getApplication())
                .postObjectAtUrl("http://static.config.example/echo", params);
        TestSupport.waitFor(result::done);

        assertEquals("ok", new String(result.data, "UTF-8"));
        StubServer.Request request = server.requests("/echo").get(0);
        assertEquals("POST", request.method);
        // The JSON keeps the list's order and writes the space and the non-ASCII characters
        // without escaping.
        assertEquals("{\"appid\":\"demo\",\"token\":\"a b\",\"name\":\"Дом\"}", request.body);

        // No parameters: the POST goes out without a body.
        Result noParams = new Result();
        new HTTPConnector(noParams, RuntimeEnvironment.getApplication())
                .postObjectAtUrl("http://static.config.example/echo", null);
        TestSupport.waitFor(noParams::done);
        assertEquals("ok", new String(noParams.data, "UTF-8"));
        // The second request recorded on the echo path is the one sent without parameters.
        assertEquals("", server.requests("/echo").get(1).body);
    }

    @Test
    public void connectorCacheKeepsTheNewestFilesOfATagAndTheLastGoodCopy() throws Exception {
        StubServer server = TestSupport.server();
        // The handler reads this reference on every request, so the test can change the answer
        // between fetches.
        AtomicReference<String> feed = new AtomicReference<>("v1");
        server.route("/feed", request -> feed.get());
        Application app = RuntimeEnvironment.getApplication();
        File[] old = new File[3];
        for (int i = 0; i < 3; i++) {
            // Three files that count as the tag t's files, as the pruning check below shows.
            old[i] = new File(app.getCacheDir(), "1_told" + i);
            old[i].createNewFile();
            // Ages of 3, 2 and 1 hours for i = 0, 1, 2, so old[0] is the oldest and old[2] the
            // newest.
            old[i].setLastModified(System.currentTimeMillis() - (3 - i) * 3600000L);
        }
        Result first = new Result();
        HTTPConnector connector = new HTTPConnector(first, app);
        connector.setCacheEnabled(true);
        // Tag t kept to 2 files: with the fresh copy the tag has four, and the two oldest, old[0]
        // and old[1], are deleted.
        connector.setCachingParameters("t", 2);
        connector.setParametersUsedForCaching(Arrays.asList("day"));
        connector.getObjectAtUrl("http://static.config.example/feed");
        TestSupport.waitFor(first::done);

        assertEquals("v1", new String(first.data, "UTF-8"));
        // Of the tag's four files the two oldest are gone.
        assertEquals(Arrays.asList(false, false, true), Arrays.asList(old[0].exists(), old[1].exists(), old[2].exists()));

        // A 404 with no body leaves the cached copy, which is handed back.
        feed.set(null);
        Result second = new Result();
        // setListener swaps only the receiver, so the second fetch keeps the connector's cache
        // settings and can find the saved v1 copy.
        connector.setListener(second);
        connector.getObjectAtUrl("http://static.config.example/feed");
        TestSupport.waitFor(second::done);
        // The fallback copy arrives in cachedData, not in data.
        assertEquals("v1", new String(second.cachedData, "UTF-8"));
    }

    @Test
    public void connectorCancelsTheRunningRequestWhenANewOneStarts() throws Exception {
        StubServer server = TestSupport.server();
        server.route("/slow", request -> {
            // Each answer is held for half a second so the next request overlaps it.
            LockSupport.parkNanos(500000000L);
            // The body echoes the query, so the result tells which of a, b or c reached the
            // listener.
            return request.query;
        });
        Result result = new Result();
        HTTPConnector connector = new HTTPConnector(result, RuntimeEnvironment.getApplication());
        connector.getObjectAtUrl("http://static.config.example/slow?a");
        // Waiting for the server to record each request ensures the earlier one is in flight
        // before the next starts.
        TestSupport.waitFor(() -> server.requests("/slow").size() == 1);
        connector.getObjectAtUrl("http://static.config.example/slow?b");
        TestSupport.waitFor(() -> server.requests("/slow").size() == 2);
        // The first task's cancel arrives while the second runs.
        shadowOf(Looper.getMainLooper()).idle();
        // The third request is the one whose answer the listener must get.
        connector.getObjectAtUrl("http://static.config.example/slow?c");
        TestSupport.waitFor(result::done);

        // Seeing c in the first delivered result shows neither the a nor the b answer reached the
        // listener first.
        assertEquals("c", new String(result.data, "UTF-8"));
    }
}
