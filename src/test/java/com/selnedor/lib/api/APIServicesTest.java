/*
 * Sends each APIServices request either to the server that StandIn brings up, or to a
 * MockWebServer swapped into TkRetrofit's static prefixUrl, and records every callback through
 * Calls. The tests check the parsed items of each endpoint, the server's own error messages, and
 * the fixed messages with code 1001 for an error status, an empty body and a refused connection.
 * Calls.only asserts exactly one callback per request. An outcome that reaches both onResponse and
 * onFailure, or either one twice, therefore fails.
 */
package com.selnedor.lib.api;

import android.os.Looper;

import com.pro.app.compass.Services;
import com.pro.app.compass.StandIn;
import com.selnedor.lib.api.response.ResponseAdExchange;
import com.selnedor.lib.api.response.ResponseAppAlbum;
import com.selnedor.lib.api.response.ResponseAppDetail;
import com.selnedor.lib.api.response.ResponseAppLatest;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Each APIServices outcome reaches the caller's RequestCallback exactly once. */
@RunWith(RobolectricTestRunner.class)
public class APIServicesTest {

    /** Every call the caller gets: the response, or "message [errors]". */
    static class Calls<T> implements RequestCallback<T> {
        /**
         * Entries are added in arrival order, each either the response object or the formatted
         * failure string.
         */
        final List<Object> got = new ArrayList<>();

        @Override
        public void onResponse(T response) {
            got.add(response);
        }

        @Override
        public void onFailure(String errorMessage, String... errors) {
            // Formats a failure as the message followed by Arrays.toString of the codes, so "No
            // app found" with NOT_FOUND becomes "No app found [NOT_FOUND]".
            got.add(errorMessage + " " + Arrays.toString(errors));
        }

        /** Waits for the first call, then a little longer for any second one; returns the only call. */
        Object only() throws InterruptedException {
            // The wait's result is not checked. If nothing arrives, the size assertion below fails
            // with 0.
            Services.await(() -> !got.isEmpty());
            // The pause, followed by an idle of the main looper, lets a second callback posted to
            // the main thread be delivered before the calls are counted.
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, got.size());
            return got.get(0);
        }
    }

    @Test
    public void eachCallHandsTheServersItems() throws Exception {
        StandIn.up();
        Calls<ResponseAppLatest> latest = new Calls<>();
        Calls<ResponseAdExchange> exchange = new Calls<>();
        Calls<ResponseAppDetail> detail = new Calls<>();
        Calls<ResponseAppAlbum> album = new Calls<>();
        // All four requests are sent before any wait, each with its own Calls, so they run at the
        // same time.
        APIServices.getAppLatest(2, latest);
        APIServices.getAdExchange("8", 2, exchange);
        APIServices.getAppDetail("com.pro.app.compass", detail);
        APIServices.getAppAlbum("tool", 5, "key", "com.pro.app.compass", album);

        ResponseAppLatest newest = (ResponseAppLatest) latest.only();
        assertEquals(2, newest.getItems().size());
        assertEquals("com.sample.puzzle", newest.getItems().get(0).getApp_packagename());
        ResponseAdExchange exchanges = (ResponseAdExchange) exchange.only();
        assertEquals(2, exchanges.getItems().size());
        assertEquals("com.sample.level", exchanges.getItems().get(1).getApp_packagename());
        assertEquals("8", ((ResponseAppDetail) detail.only()).getItems().get(0).getExchange_exit_id());
        ResponseAppAlbum tools = (ResponseAppAlbum) album.only();
        assertEquals(2, tools.getItems().size());
        assertEquals("com.sample.flashlight", tools.getItems().get(0).getApp_packagename());
    }

    @Test
    public void serverErrorHandsItsMessages() throws Exception {
        StandIn.up();
        Calls<ResponseAppDetail> detail = new Calls<>();
        APIServices.getAppDetail("com.sample.unknown", detail);
        // When the server reports an error with a message, both the message and its error code
        // pass through to onFailure.
        assertEquals("No app found [NOT_FOUND]", detail.only());
    }

    @Test
    public void serverErrorWithoutMessagesHandsPlaceholder() throws Exception {
        // hasError with codes but no message yields the placeholder text "Get Message By Code",
        // followed by the server's codes.
        assertEquals("Get Message By Code [E7]",
                viaMock(new MockResponse().setBody("{\"hasError\":true,\"errors\":[\"E7\"]}")));
    }

    @Test
    public void errorStatusFailsWith1001() throws Exception {
        // A 500 status gives "Message Code here" with code 1001. The body "oops" does not reach
        // the caller.
        assertEquals("Message Code here [1001]", viaMock(new MockResponse().setResponseCode(500).setBody("oops")));
    }

    @Test
    public void emptyBodyFailsWith1001() throws Exception {
        // A 204 has no body, which gives "Response Null" with code 1001.
        assertEquals("Response Null [1001]", viaMock(new MockResponse().setResponseCode(204)));
    }

    @Test
    public void refusedConnectionFailsWith1001() throws Exception {
        StandIn.down();
        try {
            Calls<ResponseAppLatest> latest = new Calls<>();
            APIServices.getAppLatest(3, latest);
            // A refused connection gives the generic retry message, again with code 1001.
            assertEquals("Error occurs. Please try again later! [1001]", latest.only());
        } finally {
            StandIn.up();
        }
    }

    /** The only call an app-latest request gets when the server gives this answer. */
    private static Object viaMock(MockResponse answer) throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(answer);
        server.start();
        // prefixUrl is a private static field of TkRetrofit. Its old value is read first so the
        // finally block can put it back.
        Field prefixUrl = TkRetrofit.class.getDeclaredField("prefixUrl");
        prefixUrl.setAccessible(true);
        Object before = prefixUrl.get(null);
        try {
            // server.url("/") gives the mock's base URL ending in a slash, and requests are then
            // built on it.
            prefixUrl.set(null, server.url("/").toString());
            Calls<ResponseAppLatest> latest = new Calls<>();
            APIServices.getAppLatest(3, latest);
            return latest.only();
        } finally {
            // Restores the old base URL before shutting the mock down, even when the call or an
            // assertion failed.
            prefixUrl.set(null, before);
            server.shutdown();
        }
    }
}
