/*
 * Checks the shared data manager: typed preferences, and the post that answers a listener on the
 * main thread. A stub route echoes every request parameter back as JSON, which is parsed into a
 * map. Tests can then see exactly what was sent: a map, a pair list or a bean's fields, plus the
 * parameters added to every request. A request to an unknown route must fail, still on the main
 * thread.
 */
package com.tormevex.base.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.tormevex.stub.StubServer;
import com.tormevex.test.Wait;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SuperDataManTest {
    /**
     * The q parameter in the query string has to come back in the echo too, next to the posted
     * fields.
     */
    private static final String URL = "http://api.example/basetest/api.s?h=EchoHandler&q=1";

    private final SuperDataMan dataMan = new SuperDataMan();
    /**
     * Slot 0 takes a success value and slot 1 a failure message, so exactly one is set per
     * request.
     */
    private final Object[] result = new Object[2];
    /**
     * Records whether the last callback ran on the main looper.
     */
    private final boolean[] onMain = new boolean[1];

    public static class Form {
        private String name = "李雷";
        private Integer age = 12;
        /**
         * Left null so the test can check that null fields are not posted.
         */
        private String city;
    }

    @Before
    public void setUp() {
        StubServer.start().route("api.example", "/basetest/api.s", "EchoHandler", new com.tormevex.stub.Route() {
            @Override
            public Object handle(com.tormevex.stub.Req req) {
                // Returns every parameter the request carried, from query string and body alike,
                // so the response shows exactly what was sent.
                return new HashMap<String, String>(req.params());
            }
        });
    }

    private HttpModuleHandleListener listener() {
        return new HttpModuleHandleListener() {
            @Override
            public void onComplete(Object key, Object value) {
                onMain[0] = Looper.myLooper() == Looper.getMainLooper();
                result[0] = value;
            }

            @Override
            public void onFail(Object key, String msg) {
                onMain[0] = Looper.myLooper() == Looper.getMainLooper();
                result[1] = msg;
            }
        };
    }

    private Map<String, String> post(Object params) {
        dataMan.handle(URL, params, listener(), new IHttpJsonConvert() {
            @Override
            public Object convert(String body) {
                return new com.google.gson.Gson().fromJson(body, HashMap.class);
            }
        });
        // Waits for either callback. It then demands the main thread and no failure, so a failed
        // post shows up as a failed assertion rather than a timeout.
        Wait.until(() -> result[0] != null || result[1] != null);
        assertTrue(onMain[0]);
        assertNull(result[1]);
        return (Map<String, String>) result[0];
    }

    @Test
    public void prefsRoundTripEachType() {
        SuperDataMan.savePref("s", "听力");
        SuperDataMan.savePref("i", 7);
        // 2^40 does not fit in an int, so it shows that long values are kept whole.
        SuperDataMan.savePref("l", 1L << 40);
        SuperDataMan.savePref(SuperDataMan.SETTING_PLAY_CLOSE, false);
        assertEquals("听力", SuperDataMan.getPref("s", ""));
        assertEquals(7, SuperDataMan.getPref("i", 0));
        assertEquals(1L << 40, SuperDataMan.getPref("l", 0L));
        assertFalse(SuperDataMan.getPref(SuperDataMan.SETTING_PLAY_CLOSE, true));
        SuperDataMan.removePref("s");
        // After removal the default is returned, just as for a key never saved.
        assertEquals("none", SuperDataMan.getPref("s", "none"));
        assertEquals(3, SuperDataMan.getPref("missing", 3));
    }

    @Test
    public void handlePostsMapWithCommonParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("word", "苹果 pie");
        Map<String, String> echo = post(params);
        assertEquals("苹果 pie", echo.get("word"));
        assertEquals("1", echo.get("q"));
        // Besides the caller's fields, every post carries common parameters. product need only be
        // present, while auid must also have a value.
        assertTrue(echo.containsKey("product"));
        assertNotNull(echo.get("auid"));
        assertFalse(echo.get("auid").isEmpty());
    }

    @Test
    public void handlePostsPairListAndBean() {
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        pairs.add(new BasicNameValuePair("mobile", "13800000000"));
        assertEquals("13800000000", post(pairs).get("mobile"));

        // The slot is cleared, or the wait in post would pass at once on the answer to the first
        // post.
        result[0] = null;
        Map<String, String> echo = post(new Form());
        assertEquals("李雷", echo.get("name"));
        assertEquals("12", echo.get("age"));
        // From the bean only fields with a value are posted, so the null field is absent. The
        // number arrives as the text 12.
        assertFalse(echo.containsKey("city"));
    }

    @Test
    public void unknownRouteFailsOnMainThread() {
        // The route has no handler here, so the failure callback must come, and on the main thread
        // like a success.
        dataMan.handle("http://api.example/nowhere/api.s?h=Missing", new HashMap(), listener(), new IHttpJsonConvert() {
            @Override
            public Object convert(String body) {
                return body;
            }
        });
        Wait.until(() -> result[0] != null || result[1] != null);
        assertNull(result[0]);
        assertNotNull(result[1]);
        assertTrue(onMain[0]);
    }
}
