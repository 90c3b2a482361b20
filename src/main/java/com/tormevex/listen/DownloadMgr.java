/*
 * Runs mp3 downloads on a fixed pool of two threads. A url goes into the progress map as soon as
 * it is queued and leaves it when its download ends, whether it worked or failed, so a failed file
 * can be queued again. Data is written to a ".temp" file beside the target, and that file is
 * renamed into place only after the whole body has arrived, so the final path only ever holds a
 * complete file. Worker threads write the progress values and other threads read them, which is
 * why the map is concurrent.
 */
package com.tormevex.listen;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import com.tormevex.base.http.SuperDataMan;
import com.tormevex.ebase.data.ListenActicle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads the mp3 files of listen articles in the background, two at a time, into
 * FileDownload.getFile(url), and keeps each one's progress (0-100) for the lists that poll it.
 * Downloading is allowed on Wi-Fi, and on mobile data only when the SETTING_2G switch is on.
 */
public class DownloadMgr {
    /**
     * Used for both the connect and the read timeout, in milliseconds.
     */
    private static final int TIME_OUT = 15000;

    private static DownloadMgr downloadMgr = null;

    // url -> percent, for the files queued or being received
    private final Map<String, Integer> progresses = new ConcurrentHashMap<String, Integer>();
    private final ExecutorService executor = Executors.newFixedThreadPool(2);

    private DownloadMgr() {
    }

    /**
     * Synchronized, so concurrent first calls still create a single manager and a single pool.
     */
    public static synchronized DownloadMgr getAdAppMgr() {
        if (downloadMgr == null) {
            downloadMgr = new DownloadMgr();
        }
        return downloadMgr;
    }

    public static boolean downloadAllowed(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service, or no active network, counts as not connected.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return false;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        }
        // Any connected network other than Wi-Fi falls back to the stored switch, which is off by
        // default.
        return SuperDataMan.getPref(SuperDataMan.SETTING_2G, false);
    }

    /**
     * Queues the article's mp3 unless it is already on disk or already queued.
     */
    public void startListenDownload(Context context, ListenActicle acticle) {
        final String url = acticle.getMp3path();
        // Checking the map here turns a second call for the same url into a no-op, as long as the
        // first call is still queued or running.
        if (TextUtils.isEmpty(url) || FileDownload.isExistFile(url) || progresses.containsKey(url)) {
            return;
        }
        // The 0 is stored before the task is submitted, so a call that arrives while the task
        // waits in the pool already sees the url as taken.
        progresses.put(url, 0);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                download(url);
            }
        });
    }

    /**
     * 100 once the file is on disk, the percent received while downloading, else 0.
     */
    public int getProgress(String url) {
        // A file on disk wins over the map, because a running download never reports more than 99.
        if (FileDownload.isExistFile(url)) {
            return 100;
        }
        Integer progress = url == null ? null : progresses.get(url);
        return progress == null ? 0 : progress;
    }

    private void download(String url) {
        File file = new File(FileDownload.getFile(url));
        File temp = new File(file.getPath() + ".temp");
        HttpURLConnection connection = null;
        try {
            // Creates the target folder first; the temp file is opened in that same folder.
            file.getParentFile().mkdirs();
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIME_OUT);
            connection.setReadTimeout(TIME_OUT);
            int status = connection.getResponseCode();
            // Only 200 counts as success; any other status goes to the catch below, which deletes
            // the temp file.
            if (status != 200) {
                throw new IOException("status " + status);
            }
            // getContentLength returns -1 when the server sends no length; progress then stays at
            // 0 and the length check after the loop is skipped.
            long total = connection.getContentLength();
            long received = 0;
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(temp);
            try {
                byte[] b = new byte[8192];
                int n;
                while ((n = in.read(b)) > 0) {
                    out.write(b, 0, n);
                    received += n;
                    if (total > 0) {
                        // The multiplication is done in long, so large files do not overflow, and
                        // the result is capped at 99. For example, 500000 of 2000000 bytes gives
                        // 25.
                        progresses.put(url, (int) Math.min(99, received * 100 / total));
                    }
                }
            } finally {
                // Both streams are closed before any check or rename, even when the loop throws.
                out.close();
                in.close();
            }
            // a cut-off transfer is not kept as a finished file
            if (total > 0 && received != total) {
                throw new IOException("received " + received + " of " + total);
            }
            // A rename that fails is treated like any other failure, so the temp file is deleted.
            if (!temp.renameTo(file)) {
                throw new IOException("cannot move " + temp);
            }
        } catch (Exception e) {
            Log.w("DownloadMgr", "download failed: " + url, e);
            // Only the temp file is deleted here, so a complete file already at the final path is
            // never touched.
            temp.delete();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            // Removed in every case, so a finished download is then reported through isExistFile,
            // and a failed one drops back to 0 and can be started again.
            progresses.remove(url);
        }
    }
}
