/*
 * Each method builds a handler URL on the comment server and passes it, with a params map or
 * object, to the inherited handle. It also passes an IHttpJsonConvert that turns the reply body
 * into the value the listener's onComplete receives. Each convert catches its own parse errors and
 * returns a default: 0 or "0" for counts, an empty list for lists, and null or "null" for a post's
 * message. The overloads differ only in callback type. The ones built on API_URL share the static
 * helpers summaryCount and parseStats. The single instance comes from getCommentDataMan and keeps
 * no per-request state.
 */
package com.tormevex.comment;

import com.tormevex.base.ETMan;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.http.IHttpJsonConvert;
import com.tormevex.base.http.OnHttpCallBack;
import com.tormevex.base.http.SuperDataMan;
import com.tormevex.base.util.ReflectionUtil;
import com.tormevex.listen.DataCallBack;
import com.tormevex.listen.ETNetError;
import com.tormevex.readfollow.CommentContent;
import com.tormevex.readfollow.ResultCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Comments on the app's items (radios, audio, follow-reads), kept on the comment server by target
 * id and source.
 */
public class CommentDataMan extends SuperDataMan {

    /**
     * The prefix ends with "?", so the overloads append "h=Handler&..." straight after it.
     */
    private static final String API_URL = "http://ecomment.example/api/api.s?";

    private static CommentDataMan commentDataMan;

    private CommentDataMan() {
    }

    /**
     * Lazy singleton; synchronized so two threads calling it first cannot each create an instance.
     */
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
        // targetId and source travel in the query string, so the params map stays empty.
        String url = "http://ecomment.example/api/api.s?h=QueryCommentSummaryHandler&targetId=" + targetId + "&source=" + source;
        handle(url, new HashMap<String, Object>(), listener, new IHttpJsonConvert() {
            @Override
            public Object convert(String json) {
                try {
                    // Gson reads an untyped map, so JSON numbers arrive as Double; hence the cast
                    // to Number below.
                    Map map = ETMan.getMananger().getGson().fromJson(json, HashMap.class);
                    Map data = (Map) map.get("data");
                    // Example: {"data":{"commentCount":12}} gives 12.0, then intValue 12, then the
                    // text "12".
                    Number count = (Number) data.get("commentCount");
                    return String.valueOf(count.intValue());
                } catch (Exception e) {
                    // A missing "data" or "commentCount" throws a NullPointerException inside the
                    // try, which lands here.
                    return "0";
                }
            }
        });
    }
    /**
     * The same summary as a CommentData (countNum); a failed request gives an error and no data.
     */
    public void listCommentSummary(Long targetId, String source, final DataCallBack<CommentData> callBack) {
        listCommentSummary(targetId, source, new HttpModuleHandleListener() {
            @Override
            public void onComplete(Object key, Object value) {
                CommentData commentData = new CommentData();
                // The convert above always yields the text of an int, so parseInt cannot fail on
                // it.
                commentData.setCountNum(Integer.parseInt(String.valueOf(value)));
                // A null error with data means success; the failure path below is the reverse.
                callBack.dataCallBack(null, commentData);
            }

            @Override
            public void onFail(Object key, String msg) {
                callBack.dataCallBack(new ETNetError(msg), null);
            }
        });
    }

    /**
     * The note stats of the lines whose ids (md5 of the line text) are given, comma separated:
     * one CommentStatDto per line that has notes. A failed request gives an error and no list.
     */
    public void listCommentStatByTargetId(String targetIds, final DataCallBack<List<CommentStatDto>> callBack) {
        String url = "http://ecomment.example/api/api.s?h=QueryCommentStatByTargetIdHandler";
        Map<String, Object> params = new HashMap<String, Object>();
        // Unlike the summary, the ids go in the params map, not the URL.
        params.put("targetIds", targetIds);
        handle(url, params, new HttpModuleHandleListener() {
            @Override
            public void onComplete(Object key, Object value) {
                // Unchecked cast; the convert below returns either the reflected list or an empty
                // ArrayList.
                callBack.dataCallBack(null, (List<CommentStatDto>) value);
            }

            @Override
            public void onFail(Object key, String msg) {
                callBack.dataCallBack(new ETNetError(msg), null);
            }
        }, new IHttpJsonConvert() {
            @Override
            public Object convert(String json) {
                try {
                    Map map = ETMan.getMananger().getGson().fromJson(json, HashMap.class);
                    return ReflectionUtil.fillMapByReflect(CommentStatDto.class, map);
                } catch (Exception e) {
                    // A malformed reply gives an empty list, so callers see "no notes" rather than
                    // an exception.
                    return new ArrayList<CommentStatDto>();
                }
            }
        });
    }

    /**
     * The comments on one target, newest first, as a List of Comment.
     */
    public void listComment(Long targetId, String source, HttpModuleHandleListener listener) {
        String url = "http://ecomment.example/api/api.s?h=QueryCommentHandler&targetId=" + targetId + "&source=" + source;
        handle(url, new HashMap<String, Object>(), listener, new IHttpJsonConvert() {
            @Override
            public Object convert(String json) {
                try {
                    Map map = ETMan.getMananger().getGson().fromJson(json, HashMap.class);
                    // Parse errors fall back to an empty list, which CommentHomeActivity then
                    // shows as no comments.
                    return ReflectionUtil.fillMapByReflect(Comment.class, map);
                } catch (Exception e) {
                    return new ArrayList<Comment>();
                }
            }
        });
    }

    /**
     * Posts a comment (its non-null fields as the form); the listener gets the server's message.
     */
    public void addComment(Comment comment, HttpModuleHandleListener listener) {
        String url = "http://ecomment.example/api/api.s?h=AddCommentHandler";
        // The Comment object itself is the request body, in place of a params map.
        handle(url, comment, listener, new IHttpJsonConvert() {
            @Override
            public Object convert(String json) {
                try {
                    Map map = ETMan.getMananger().getGson().fromJson(json, HashMap.class);
                    // String.valueOf of a missing "msg" gives the four-letter text "null", not a
                    // null reference.
                    return String.valueOf(map.get("msg"));
                } catch (Exception e) {
                    return null;
                }
            }
        });
    }

    /**
     * The comment count of a target as a number (0 when the reply has none).
     */
    public void listCommentSummary(Long targetId, String source, OnHttpCallBack<Integer> callBack) {
        String url = API_URL + "h=QueryCommentSummaryHandler&targetId=" + targetId + "&source=" + source;
        handle(url, new HashMap<String, Object>(), callBack, new IHttpJsonConvert() {
            @Override
            public Object convert(String json) {
                // Same parsing as the inline convert of the listener overload, but it yields an
                // Integer.
                return summaryCount(json);
            }
        });
    }

    /**
     * Every comment of a target, newest first; the callback gets the reply text
     * ({"datas":[Comment]}, read with CommentContent.parseList) or, on failure, the error message.
     */
    public void listComment(Long targetId, String source, final ResultCallback callback) {
        String url = API_URL + "h=QueryCommentHandler&targetId=" + targetId + "&source=" + source;
        handle(url, new HashMap<String, Object>(), new HttpModuleHandleListener() {
            @Override
            public void onComplete(Object key, Object value) {
                // value is the raw reply body, because the convert below returns the JSON
                // unchanged.
                callback.onResult(true, value);
            }

            @Override
            public void onFail(Object key, String msg) {
                // The boolean tells the callback whether the second argument is the reply text or
                // the error message.
                callback.onResult(false, msg);
            }
        }, new IHttpJsonConvert() {
            @Override
            public Object convert(String json) {
                return json;
            }
        });
    }

    /**
     * The latest comments of a target with their replies, as a threaded List of Comment.
     */
    public void listLastestComment(Long targetId, String source, HttpModuleHandleListener listener) {
        String url = API_URL + "h=QueryLastestCommentHandler&targetId=" + targetId + "&source=" + source;
        handle(url, new HashMap<String, Object>(), listener, new IHttpJsonConvert() {
            @Override
            public Object convert(String json) {
                // Parsing, including threading replies under their comments, is left to
                // CommentContent.parseList.
                return CommentContent.parseList(json);
            }
        });
    }

    /**
     * The notes on each of the comma-separated line ids, as a List of CommentStatDto (lines
     * without notes are left out).
     */
    public void listCommentStatByTargetId(String targetIds, HttpModuleHandleListener listener) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("targetIds", targetIds);
        handle(API_URL + "h=QueryCommentStatByTargetIdHandler", params, listener, new IHttpJsonConvert() {
            @Override
            public Object convert(String json) {
                return parseStats(json);
            }
        });
    }

    /**
     * Any missing key or bad JSON gives 0, matching the "0" of the inline convert.
     */
    static int summaryCount(String json) {
        try {
            Map map = ETMan.getMananger().getGson().fromJson(json, HashMap.class);
            Map data = (Map) map.get("data");
            return ((Number) data.get("commentCount")).intValue();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Shared by the listener overload of listCommentStatByTargetId; any parse error gives an empty
     * list.
     */
    static List<CommentStatDto> parseStats(String json) {
        try {
            Map map = ETMan.getMananger().getGson().fromJson(json, HashMap.class);
            return ReflectionUtil.fillMapByReflect(CommentStatDto.class, map);
        } catch (Exception e) {
            return new ArrayList<CommentStatDto>();
        }
    }
}
