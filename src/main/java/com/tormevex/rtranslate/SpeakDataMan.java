/*
 * Fetches word and sentence translations and keeps a preference-backed cache of word results.
 * query answers from the local dictionary when it can; otherwise it posts a form request to the
 * remote dictionary service on a background task. Either way the listener gets onComplete with a
 * map holding the WordQuery under "wordResult", or gets onFail. queryLine sends a whole sentence
 * to the translation service and returns only the first translation string. getCacheQuery and
 * putCacheQuery use one shared versioned key prefix per word.
 */
package com.tormevex.rtranslate;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.tormevex.base.ETMan;
import com.tormevex.base.http.DownloadResponse;
import com.tormevex.base.http.DownloadTask;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.http.HttpResponses;
import com.tormevex.base.http.SuperDataMan;
import com.tormevex.base.util.AsyncTasks;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class SpeakDataMan extends SuperDataMan{


    private static SpeakDataMan speakDataMan;

    private SpeakDataMan(){

    }

    /**
     * Creates the shared instance on first use. The method is synchronized so that concurrent
     * first calls cannot create two instances.
     */
    public static synchronized SpeakDataMan getSpeakDataMan(){

        if(speakDataMan==null){
            speakDataMan = new SpeakDataMan();
        }

        return speakDataMan;


    }

    /**
     * Answers synchronously with fixed values and the current time, without any lookup. A null
     * listener makes it do nothing.
     */
    public void query1(String word, final HttpModuleHandleListener listener){

        WordQuery query=new WordQuery();
        query.setWord(word);
        query.setMean("test");
        query.setQueryTime(System.currentTimeMillis());
        query.setSpell("test");

        if(listener!=null){
            Map<String, Object> returnData = new HashMap<String, Object>();
            returnData.put("wordResult", query);
            listener.onComplete(query, returnData);
        }



    }

    /**
     * Always goes to the network and skips the local dictionary. The listener is called later from
     * the download callback and must not be null. wordResult in the map can be null, because
     * parseWordQuery returns null when parsing fails.
     */
    public void queryFromNetwork(final String word,final HttpModuleHandleListener listener){



        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("q", word));
        params.add(new BasicNameValuePair("pos", "yidu"));
        params.add(new BasicNameValuePair("type", "1"));



        try {
            HttpPost request = new HttpPost("http://dict.youdao.com/jsonresult");

            request.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            // Parameters are form-encoded as UTF-8 to match the charset declared in the header, so
            // non-ASCII words reach the server intact.
            request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

            AsyncTasks.safeExecuteOnExecutor(new DownloadTask(new DownloadTask.DownloadTaskListener() {
                @Override
                public void onComplete(String url, DownloadResponse data) {

                    if(data==null){
                        listener.onFail(url,"data is null");
                    }else{
                        Map<String, Object> returnData = new HashMap<String, Object>();
                        returnData.put("wordResult", ProcotolParseUtil.parseWordQuery(data,word));
                        listener.onComplete(word, returnData);
                    }


                }


            }), new HttpUriRequest[]{request});
        } catch (Exception e) {

            // Errors while building or submitting the request are reported here, with the endpoint
            // URL and the exception message, on the caller's thread. A null response from the
            // download is reported through onFail with the request URL.
            listener.onFail("http://dict.youdao.com/jsonresult",e.getMessage());

        }
    }

    // Looks the word up in the local dictionary first and falls back to the network.
    public void query(final String word, final HttpModuleHandleListener listener){

        // query is static, so this instance is not needed. A local hit calls onComplete
        // synchronously, before this method returns, so callers must be ready for a callback
        // during the call.
        DictLookUp dictLookUp = new DictLookUp();
        WordQuery wordQuery = dictLookUp.query(word);

        if(wordQuery != null) {
            Map<String, Object> returnData = new HashMap<String, Object>();
            returnData.put("wordResult", wordQuery);
            listener.onComplete(word, returnData);
            return;
        }

        // Without a local hit, the request and callback handling are the same as in
        // queryFromNetwork.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("q", word));
        params.add(new BasicNameValuePair("pos", "yidu"));
        params.add(new BasicNameValuePair("type", "1"));

        try {
            HttpPost request = new HttpPost("http://dict.youdao.com/jsonresult");

            request.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

            AsyncTasks.safeExecuteOnExecutor(new DownloadTask(new DownloadTask.DownloadTaskListener() {
                @Override
                public void onComplete(String url, DownloadResponse data) {

                    if(data==null){
                        listener.onFail(url,"data is null");
                    }else{
                        Map<String, Object> returnData = new HashMap<String, Object>();
                        returnData.put("wordResult", ProcotolParseUtil.parseWordQuery(data, word));
                        listener.onComplete(word, returnData);
                    }


                }


            }), new HttpUriRequest[]{request});
        } catch (Exception e) {

            listener.onFail("http://dict.youdao.com/jsonresult",e.getMessage());

        }
    }

    public void queryLine(final String line, final HttpModuleHandleListener listener){
        String url;
        try{
            // String.valueOf turns a null line into the text "null" before it is URL-encoded. The
            // sentence travels in the URL, while the form body carries q=1 plus whatever
            // fullRequestParams adds.
            url = "http://fanyi.youdao.com/openapi.do?keyfrom=YOUR_KEYFROM&key=YOUR_API_KEY&type=data&doctype=json&version=1.1&q=" + URLEncoder.encode(String.valueOf(line), "utf-8");
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("q", "1"));

            fullRequestParams(params);

            HttpPost request = new HttpPost(url);
            request.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            request.setEntity(new UrlEncodedFormEntity(params));

            AsyncTasks.safeExecuteOnExecutor(new DownloadTask(new DownloadTask.DownloadTaskListener() {
                @Override
                public void onComplete(String url, DownloadResponse data) {
                    if (data == null) {
                        listener.onFail(url, "data is null");
                    } else {

                        String result = "";
                        try{
                            JSONObject json = HttpResponses.asJsonObject(data);
                            // Only the first entry of the translation array is used. A missing
                            // field or any parse error is logged and leaves the result empty, and
                            // onComplete still fires.
                            JSONArray ars = json.getJSONArray("translation");
                            result = ars.getString(0);


                        }catch (Exception e){
                            Log.w("translateline",e);
                        }
                        // Unlike query, onComplete here receives the original line and the plain
                        // translation string rather than a map.
                        listener.onComplete(line, result);
                    }

                }
            }), new HttpUriRequest[]{request});
        }catch (Exception e){
            // Failures before submission are reported with an empty URL.
            listener.onFail("",e.getMessage());
        }




    }


    public WordQuery getCacheQuery(String word){
        // The key is the versioned prefix plus the word, so both cache methods must keep the same
        // prefix. Changing it leaves every stored entry unreachable.
        String cache  = getPref("wordv1.0.6_"+word,"");
        if(TextUtils.isEmpty(cache)){
            return null;
        }
        WordQuery query=null;
        try{
            Gson gson = ETMan.getMananger().getGson();

            // Malformed cached JSON is caught and yields null, the same as a cache miss.
            query = gson.fromJson(cache, WordQuery.class);

        }catch (JsonSyntaxException e){

        }

        return query;
    }

    public void putCacheQuery(WordQuery query){

        // A null query, or one without a word, is ignored because the word forms the cache key.
        if(query!=null){

            if(TextUtils.isEmpty(query.getWord())){
                return;
            }

            Gson gson = ETMan.getMananger().getGson();
            String cache  = gson.toJson(query);
            savePref("wordv1.0.6_"+query.getWord(), cache);


        }

    }





}
