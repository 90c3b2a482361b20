/*
 * Base class for the data managers, with static typed access to one private SharedPreferences file
 * and a protected handle method that sends a form POST. handle gathers the caller's params, then
 * the common product and version params from fullRequestParams, then the device params from
 * SwUrlGenerator. It url-encodes them as UTF-8 and runs a DownloadTask on the AsyncTask pool, and
 * the listener is keyed by the request url. Subclasses can override fullRequestParams to change
 * the common params.
 */
package com.tormevex.base.http;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;

import com.tormevex.base.ETApplication;
import com.tormevex.base.UserConfig;
import com.tormevex.base.util.AsyncTasks;
import com.tormevex.base.util.ReflectionUtil;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the data managers: the app's preferences (one shared file) and form POST requests whose
 * results come back on the main thread.
 */
public class SuperDataMan {
    /**
     * Keys for values kept in the shared preferences file; each value is stored under the key's
     * own text.
     */
    public static final String SETTING_2G = "SETTING_2G";
    public static final String SETTING_PLAY_CLOSE = "SETTING_PLAY_CLOSE";
    public static final String SETTING_PLAY_BACKGROUND = "SETTING_PLAY_BACKGROUND";
    public static final String SETTING_PUSH = "SETTING_PUSH";
    public static final String CATCH_WORD = "CATCH_WORD";

    private static final String PREFS_NAME = "tormevex_settings";

    /**
     * The file is looked up on each call instead of being cached; Android returns one shared
     * instance per file name, so reads see earlier applied writes at once.
     */
    private static SharedPreferences getPreferences() {
        return ETApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getPref(String key, String defaultValue) {
        return getPreferences().getString(key, defaultValue);
    }

    public static int getPref(String key, int defaultValue) {
        return getPreferences().getInt(key, defaultValue);
    }

    public static long getPref(String key, long defaultValue) {
        return getPreferences().getLong(key, defaultValue);
    }

    public static boolean getPref(String key, boolean defaultValue) {
        return getPreferences().getBoolean(key, defaultValue);
    }

    public static void savePref(String key, String value) {
        // apply updates memory at once and writes to disk in the background, reporting no failure.
        getPreferences().edit().putString(key, value).apply();
    }

    public static void savePref(String key, int value) {
        getPreferences().edit().putInt(key, value).apply();
    }

    public static void savePref(String key, long value) {
        getPreferences().edit().putLong(key, value).apply();
    }

    public static void savePref(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).apply();
    }

    public static void removePref(String key) {
        getPreferences().edit().remove(key).apply();
    }

    /**
     * POSTs the form (params as a List of NameValuePair, a Map, or a bean whose non-null fields
     * are sent) together with the common params to url, off the main thread. On the main thread
     * the listener then gets onComplete(url, convert(body)), or onFail(url, msg) when the request
     * fails or does not answer with a 2xx status.
     */
    protected void handle(final String url, Object params, final HttpModuleHandleListener listener,
                          final IHttpJsonConvert convert) {
        List<NameValuePair> values = new ArrayList<NameValuePair>();
        // A List is taken as NameValuePairs without checking its elements. Any other object, a Map
        // included, goes through ReflectionUtil, which sends a map's entries or a bean's non-null
        // fields.
        if (params instanceof List) {
            values.addAll((List<NameValuePair>) params);
        } else {
            values.addAll(ReflectionUtil.getPostUrlDataByReflect(params));
        }
        // The form order is caller params, then product and version, then device params. Names are
        // not deduplicated, so a caller param named version is sent twice.
        fullRequestParams(values);

        SwUrlGenerator generator = new SwUrlGenerator(ETApplication.getInstance());
        // generateParams must run before getValuePairs, which is empty until then.
        generator.generateParams();
        values.addAll(generator.getValuePairs());

        try {
            HttpPost post = new HttpPost(url);
            post.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            post.setEntity(new UrlEncodedFormEntity(values, "utf-8"));
            AsyncTasks.safeExecuteOnExecutor(new DownloadTask(new DownloadTask.DownloadTaskListener() {
                @Override
                public void onComplete(String taskUrl, DownloadResponse response) {
                    if (response == null) {
                        // A null response is reported as "data is null", keyed by the request url.
                        listener.onFail(url, "data is null");
                        return;
                    }
                    listener.onComplete(url, convert.convert(HttpResponses.asResponseString(response)));
                }
            }), post);
        } catch (final Exception e) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onFail(url, e.getMessage());
                }
            });
        }
    }

    /**
     * Adds the params every request of the app carries: the product and the app version.
     */
    protected void fullRequestParams(List<NameValuePair> params) {
        // UserConfig.product is read at each call, so every request carries its current value.
        params.add(new BasicNameValuePair("product", UserConfig.product));
        params.add(new BasicNameValuePair("version", getAppVersion()));
    }

    private static String getAppVersion() {
        Context context = ETApplication.getInstance();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // versionName is optional in the manifest, so a missing one is sent as an empty
            // string; a failed lookup is sent the same way.
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            return "";
        }
    }
}
