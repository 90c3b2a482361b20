package com.tormevex.comment;

import com.tormevex.base.ETMan;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.http.IHttpJsonConvert;
import com.tormevex.base.http.SuperDataMan;

import java.util.HashMap;
import java.util.Map;

/**
 * Comments on the app's items (radios, audio, follow-reads), kept on the comment server by target
 * id and source.
 */
public class CommentDataMan extends SuperDataMan {

    private static CommentDataMan commentDataMan;

    private CommentDataMan() {
    }

    public static synchronized CommentDataMan getCommentDataMan() {
        if (commentDataMan == null) {
            commentDataMan = new CommentDataMan();
        }
        return commentDataMan;
    }

    /**
     * The number of comments on one target, given to the listener as text; a reply without a
     * count gives "0".
     */
    public void listCommentSummary(Long targetId, String source, HttpModuleHandleListener listener) {
        String url = "http://ecomment.example/api/api.s?h=QueryCommentSummaryHandler&targetId=" + targetId + "&source=" + source;
        handle(url, new HashMap<String, Object>(), listener, new IHttpJsonConvert() {
            @Override
            public Object convert(String json) {
                try {
                    Map map = ETMan.getMananger().getGson().fromJson(json, HashMap.class);
                    Map data = (Map) map.get("data");
                    Number count = (Number) data.get("commentCount");
                    return String.valueOf(count.intValue());
                } catch (Exception e) {
                    return "0";
                }
            }
        });
    }
}
