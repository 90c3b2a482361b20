/*
 * Singleton that keeps the Context from the latest getInstance call, preferring its application
 * context over the Context itself. getAuid works out the id once per process and caches it in a
 * field, and the SharedPreferences fallback keeps a random id across launches.
 */
package com.tormevex.base.http;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.UUID;

/**
 * Device ids: the IMEI when the platform gives it (null otherwise) and the auid, which is the
 * Android ID or, without one, a random id made once and kept.
 */
public class ClientMetadata {
    private static final String PREFS_NAME = "tormevex_client";
    private static final String KEY_AUID = "auid";

    private static ClientMetadata instance;

    private Context context;
    private String auid;

    private ClientMetadata() {
    }

    public static synchronized ClientMetadata getInstance(Context context) {
        if (instance == null) {
            instance = new ClientMetadata();
        }
        // This runs on every call, not only the first. It falls back to the passed context when
        // getApplicationContext returns null.
        instance.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
        return instance;
    }

    public String getImei() {
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Any failure, including a missing permission, yields null instead of an exception.
            return manager == null ? null : manager.getDeviceId();
        } catch (Exception e) {
            return null;
        }
    }

    public synchronized String getAuid() {
        // The synchronized method wraps this null check, so two first callers work out and store a
        // single id.
        if (auid == null) {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (!TextUtils.isEmpty(androidId)) {
                auid = androidId;
            } else {
                SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                auid = prefs.getString(KEY_AUID, null);
                if (auid == null) {
                    // This is a random UUID without dashes, 32 hex characters. It is saved with
                    // apply so that later launches read it back instead of making a new one.
                    auid = UUID.randomUUID().toString().replace("-", "");
                    prefs.edit().putString(KEY_AUID, auid).apply();
                }
            }
        }
        return auid;
    }
}
