/*
 * Runs ServerUtilities and AnalyticsUtils against a local JDK HttpServer on a free port and
 * records every request in mSeen, so each test can check what went over the wire. The handler
 * answers by path: paths containing /missing get 404, /broken get 500, and all others 200. Paths
 * ending in /routes get a two-item list; all others get one echo item. The keys registered in
 * setUp supply the access, signing and encryption keys that assertSigned and the encrypted post
 * check against.
 */
package com.dorvofen.core.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import com.dorvofen.core.AnalyticsUtils;
import com.dorvofen.core.PwCoreSession;
import com.dorvofen.core.exceptions.NoInternetException;
import com.dorvofen.core.model.Data;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import retrofit.RetrofitError;
import retrofit.http.Body;
import retrofit.http.EncodedPath;
import retrofit.http.GET;
import retrofit.http.POST;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ServerUtilitiesTest {

    /** The shape of the services the modules declare. */
    interface Routes {
        /**
         * The params segment is filled with an already encoded string, so the query text is
         * appended to the path as given.
         */
        @GET("/routes{params}")
        Data<List<Item>> getRoutes(@EncodedPath("params") String params);

        @POST("/client")
        Data<Item> register(@Body Item item);
    }

    /**
     * Field names match the JSON keys the handler returns, so the converter fills them directly.
     */
    static class Item {
        String name;
        int floor;
    }

    /** One request as the server saw it: method, path, decoded query, X-Auth, content type, body. */
    static class Seen {
        /**
         * The query is kept URL-decoded so it can be compared with the plain JSON params.
         */
        String method, path, query, auth, type, body;
    }

    /**
     * Filled on the server's thread and drained by the test; poll without a timeout returns null
     * if nothing arrived.
     */
    private final LinkedBlockingQueue<Seen> mSeen = new LinkedBlockingQueue<Seen>();
    private HttpServer mServer;
    private String mBase;
    private Context mContext;

    @Before
    public void setUp() throws IOException {
        mContext = RuntimeEnvironment.getApplication();
        // Must run before any request is built; assertSigned and the decrypt check depend on these
        // exact key values.
        PwCoreSession.getInstance().registerKeys(mContext, "test-app", "test-access", "test-signature", "test-encryption");
        // Port 0 lets the system choose a free port, which is read back below to build mBase.
        mServer = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Seen seen = new Seen();
                seen.method = exchange.getRequestMethod();
                seen.path = exchange.getRequestURI().getRawPath();
                String raw = exchange.getRequestURI().getRawQuery();
                seen.query = raw == null ? "" : URLDecoder.decode(raw, "UTF-8");
                seen.auth = exchange.getRequestHeaders().getFirst("X-Auth");
                seen.type = exchange.getRequestHeaders().getFirst("Content-Type");
                seen.body = read(exchange.getRequestBody());
                mSeen.add(seen);
                // For example, /api/missing gives 404 and /api/broken gives 500; checking /missing
                // first means a path with both would get 404.
                int status = seen.path.contains("/missing") ? 404 : seen.path.contains("/broken") ? 500 : 200;
                String answer = seen.path.endsWith("/routes")
                        ? "{\"data\":[{\"name\":\"a\",\"floor\":1},{\"name\":\"b\",\"floor\":2}]}"
                        : "{\"data\":{\"name\":\"echo\",\"floor\":3}}";
                byte[] bytes = answer.getBytes("UTF-8");
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                // The length is the UTF-8 byte count, which must match the bytes written next.
                exchange.sendResponseHeaders(status, bytes.length);
                exchange.getResponseBody().write(bytes);
                exchange.close();
            }
        });
        mServer.start();
        // The /api prefix checks that the base path is kept ahead of each route path, as the
        // /api/routes assertion shows.
        mBase = "http://localhost:" + mServer.getAddress().getPort() + "/api";
    }

    @After
    public void tearDown() {
        mServer.stop(0);
    }

    @Test
    public void restServiceGetIsSignedOverTheJsonParamsOfItsQuery() throws Exception {
        String params = "{\"startPointId\":1,\"endPointId\":2,\"isAccessible\":false}";
        Routes routes = ServerUtilities.getRestService(mContext, params, mBase, "GET", Routes.class);
        // The leading question mark is needed because the route template puts params straight
        // after /routes; the server decodes the query back to the JSON.
        List<Item> items = routes.getRoutes("?" + ServerUtilities.encodeString(params)).data;

        assertEquals(2, items.size());
        assertEquals(2, items.get(1).floor);
        Seen seen = mSeen.poll();
        assertEquals("/api/routes", seen.path);
        assertEquals(params, seen.query);
        // For a GET, the signed body is the JSON params, not an empty string.
        assertSigned("GET", params, seen.auth);
    }

    @Test
    public void restServicePostIsSignedOverTheGsonBodySent() throws Exception {
        Item item = new Item();
        // Quotes and a non-ASCII character check that the signature covers the body exactly as it
        // was serialised and sent.
        item.name = "caf\u00e9 \"x\"";
        item.floor = 4;
        Routes routes = ServerUtilities.getRestService(mContext, item, mBase, "POST", Routes.class);
        assertEquals("echo", routes.register(item).data.name);

        Seen seen = mSeen.poll();
        assertEquals("POST", seen.method);
        assertTrue(seen.body.contains("caf\u00e9"));
        // Signed over the body the server received, so any difference between the signed text and
        // the sent text fails here.
        assertSigned("POST", seen.body, seen.auth);
    }

    @Test
    public void restServiceErrorsAndOfflineReachTheCallerAsTheyExpect() throws Exception {
        // An empty params string means the signature covers an empty body, as the assertSigned
        // call below checks.
        Routes routes = ServerUtilities.getRestService(mContext, "", mBase + "/missing", "GET", Routes.class);
        try {
            routes.getRoutes("");
            fail();
        } catch (RetrofitError e) {
            // HTTP errors from the REST service reach the caller as RetrofitError carrying the
            // response status.
            assertEquals(404, e.getResponse().getStatus());
        }
        assertSigned("GET", "", mSeen.poll().auth);

        // With no active network, both the REST service builder and plain post throw
        // NoInternetException before sending, which the empty mSeen confirms.
        goOffline();
        try {
            ServerUtilities.getRestService(mContext, "", mBase, "GET", Routes.class);
            fail();
        } catch (NoInternetException expected) {
        }
        try {
            ServerUtilities.post(mContext, mBase + "/events", "{}", false);
            fail();
        } catch (NoInternetException expected) {
        }
        assertEquals(0, mSeen.size());
    }

    @Test
    public void encryptedPostSendsTheCipherTextSignedAndFailedPostThrows() throws Exception {
        String json = "{\"deviceToken\":\"t1\"}";
        // With encryption on, the body is cipher text under the registered encryption key, sent as
        // json-encrypted, and the signature covers that cipher text, not the plain JSON.
        ServerUtilities.post(mContext, mBase + "/registrations", json, true);
        Seen seen = mSeen.poll();
        assertEquals("application/json-encrypted", seen.type);
        assertEquals(json, new Cryptor().decrypt(seen.body, "test-encryption"));
        assertSigned("POST", seen.body, seen.auth);

        ServerUtilities.post(mContext, mBase + "/registrations", json, false);
        seen = mSeen.poll();
        assertEquals("application/json", seen.type);
        assertEquals(json, seen.body);

        try {
            // A 500 from plain post surfaces as an IOException whose message contains the status.
            ServerUtilities.post(mContext, mBase + "/broken", json, false);
            fail();
        } catch (IOException e) {
            assertTrue(e.getMessage().contains("500"));
        }
    }

    @Test
    public void plainGetReturnsTheBodyOrThrowsOnAnError() throws Exception {
        // The path does not end in /routes, so the handler sends the echo body, which get returns
        // verbatim.
        assertEquals("{\"data\":{\"name\":\"echo\",\"floor\":3}}", ServerUtilities.get(mContext, mBase + "/gcmsettings.json"));
        try {
            ServerUtilities.get(mContext, mBase + "/missing");
            fail();
        } catch (IOException expected) {
        }
    }

    @Test
    public void analyticsEventsArePostedToTheirUrlInOrder() throws Exception {
        // The middle event has a null body; the second request carrying n:2 shows that it produced
        // no request between the other two.
        List<Event> events = new ArrayList<Event>(Arrays.asList(
                new Event(mBase + "/events", "{\"n\":1}", "s1", 1),
                new Event(mBase + "/events", null, "s1", 1),
                new Event(mBase + "/events", "{\"n\":2}", "s1", 1)));
        AnalyticsUtils.addEvents(mContext, events);

        // Polled with a timeout since the events may be posted off the test thread.
        Seen first = mSeen.poll(5, TimeUnit.SECONDS);
        Seen second = mSeen.poll(5, TimeUnit.SECONDS);
        assertEquals("/api/events", first.path);
        assertEquals("{\"n\":1}", first.body);
        assertSigned("POST", first.body, first.auth);
        assertEquals("{\"n\":2}", second.body);
    }

    private void goOffline() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is the offline state that the NoInternetException checks rely on.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    private static void assertSigned(String method, String body, String auth) throws Exception {
        String[] parts = auth.split(":");
        assertEquals(3, parts.length);
        assertEquals("test-access", parts[0]);
        long timestamp = Long.parseLong(parts[1]);
        // The timestamp is in seconds and must be within two seconds of now, which allows for the
        // request's own duration.
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - timestamp) <= 2);
        // Recomputes the signature: for a GET with params p it is the hash of
        // GET&test-access&seconds&p under the key test-signature.
        assertEquals(new Cryptor().hash(method + "&test-access&" + timestamp + "&" + body, "test-signature"), parts[2]);
    }

    /**
     * Reads to the end of the stream and decodes as UTF-8 so non-ASCII bodies compare correctly.
     */
    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
