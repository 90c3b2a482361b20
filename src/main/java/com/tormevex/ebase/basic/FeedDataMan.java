/*
 * Singleton that posts a feedback text to the feedback handler and hands back the reply parsed
 * into an untyped map. It goes through the same inherited handle as the other managers, but with a
 * NameValuePair list as the form.
 */
package com.tormevex.ebase.basic;

import com.tormevex.base.ETMan;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.http.IHttpJsonConvert;
import com.tormevex.base.http.SuperDataMan;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Sends the users' feedback texts to the feedback server.
 */
public class FeedDataMan extends SuperDataMan {

    private static FeedDataMan feedDataMan;

    private FeedDataMan() {
    }

    /**
     * Lazy, synchronized singleton like the other managers.
     */
    public static synchronized FeedDataMan getFeedDataMan() {
        if (feedDataMan == null) {
            feedDataMan = new FeedDataMan();
        }
        return feedDataMan;
    }

    /**
     * Posts the text as "content"; the listener gets the server's {code, msg} map.
     */
    public void addFeed(String content, HttpModuleHandleListener listener) {
        String url = "http://feed.example/ireader/module.s?h=AddFeedHandler";
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // The text is sent as the single form field "content".
        params.add(new BasicNameValuePair("content", content));
        handle(url, params, listener, new IHttpJsonConvert() {
            @Override
            public Object convert(String body) {
                try {
                    // Gson turns numbers in the map into Double, so a numeric "code" arrives as,
                    // for example, 0.0.
                    return ETMan.getMananger().getGson().fromJson(body, HashMap.class);
                } catch (Exception e) {
                    // An unparsable body gives an empty map instead of an exception.
                    return new HashMap();
                }
            }
        });
    }
}
