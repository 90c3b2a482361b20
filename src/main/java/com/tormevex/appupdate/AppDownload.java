/*
 * Downloads an APK over HTTP on a background thread, resumes from a partial temp file when the
 * server honours byte ranges, and hands the finished file to the system package installer.
 * startDownload starts a DownloadThread, which resolves the paths, writes into "<title>.temp",
 * renames that file to "<title>.apk" and fires an install intent. Start, progress, finish and
 * failure go as messages to DownloadHandler, which updates a notification keyed by the title's
 * hash code and shows toasts. The AppDData passed in is the status record that the thread checks
 * and updates.
 */
package com.tormevex.appupdate;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;
import android.widget.Toast;

import com.tormevex.base.http.HttpClientUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class AppDownload {
    /**
     * Resolved once, when the class loads. Every temp and APK path is this directory plus a file
     * name.
     */
    public static final String APK_PATH = Environment.getExternalStorageDirectory().getPath() + "/update/";

    public static final String CONTENT_TYPE = "Content-Type";
    /**
     * Used as the request header name in downloadFile. HTTP header names are case-insensitive, so
     * its capitalisation has no effect.
     */
    public static final String RANGES = "RANGE";
    public static final String CONTENT_RANGES = "Content-Range";
    public static final String ACCEPT_RANGES = "Accept-Ranges";
    public static final String ANDROID_PACKAGE = "android.package";

    /**
     * Values for Message.what that DownloadThread sends and DownloadHandler.handleMessage switches
     * on. For progress messages, arg1 carries the percentage.
     */
    public static final int DOWNLOAD_SUCCESS_MSG = 2;
    public static final int DOWNLOAD_PROGRESS_MSG = 1;
    public static final int DOWNLOAD_FAIL_MSG = 3;
    public static final int DOWNLOAD_CANCEL_MSG = 4;
    public static final int DOWNLOAD_START_MSG = 5;

    private DownloadThread downloadThread = null;
    private DownloadHandler downloadHandler = null;
    private NotificationManager mNotifyManager = null;
    private NotificationCompat.Builder mBuilder = null;
    TaskStackBuilder stackBuilder = null;
    Context mContext;

    private long mContentSize;
    private AppDData appDData;

    /**
     * FLAG_ACTIVITY_NEW_TASK is required because mContext may not be an Activity, and starting an
     * activity from a non-Activity context without this flag fails.
     */
    public void installBundledApps(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(
                Uri.fromFile(file),
                "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }


    private class DownloadThread extends Thread {
        private String filePathTemp = null;
        private String finaFilePath = null;
        private InputStream in = null;
        private Context mContext;
        public static final int TIME_OUT = 10000;

        public DownloadThread(Context context) {
            this.mContext = context;
        }

        /**
         * Any exception, such as a title that escapes the download folder or a network error,
         * resets the record to waiting and posts a failure message. A null result means the
         * download stopped early or was skipped, so neither the rename nor the install happens.
         */
        public void run() {
            try {
                checkDownloadDir();
                File resultFile = downloadFile();
                if (resultFile != null) {
                    // The rename must come before install: resultFile already names the final .apk
                    // path, but until the rename the bytes exist only in the temp file.
                    defineFileName();
                    install(resultFile);
                }
            } catch (Exception e) {
                Log.w("AppDownload", e);
                appDData.changeWaiting();
                downloadHandler.obtainMessage(DOWNLOAD_FAIL_MSG).sendToTarget();
            }
        }

        private void checkDownloadDir() {
            File file = new File(APK_PATH);
            if (!file.exists()) {
                file.mkdirs();
            }
            // Both names come from the title, so two downloads with the same title share one temp
            // file and resume from each other's bytes.
            filePathTemp = pathInDownloadDir(appDData.getTitle() + ".temp");
            finaFilePath = pathInDownloadDir(appDData.getTitle() + ".apk");
        }

        /**
         * Both the folder and the candidate are canonicalised, and the folder must be the
         * candidate's direct parent. This rejects names that contain separators or "..": a title
         * of "../x" gives a parent outside the folder and throws. The returned path is the
         * non-canonical APK_PATH plus the name.
         */
        private String pathInDownloadDir(String name) {
            try {
                File dir = new File(APK_PATH).getCanonicalFile();
                File file = new File(dir, name).getCanonicalFile();
                if (!dir.equals(file.getParentFile())) {
                    throw new IllegalArgumentException("file name outside download folder: " + name);
                }
                return APK_PATH + name;
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }

        private void defineFileName() {
            File file = new File(filePathTemp);
            if (file.exists()) {
                File newFile = new File(finaFilePath);
                file.renameTo(newFile);
            }
        }

        private void install(File apkFile) {
            if (apkFile != null) {
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(apkFile),
                        "application/vnd.android.package-archive");
                mContext.startActivity(intent);
            }
        }

        /**
         * Must run before any progress or success message is handled, because those handler cases
         * use mBuilder and mNotifyManager without null checks. downloadFile calls it before
         * posting either kind of message.
         */
        private void showAppDownloadNotify() {
            mNotifyManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            //使用此构造器创建PendingIntent
            Class cls = mContext.getClass();
            // Tapping the notification reopens the class of mContext, with a back stack built by
            // TaskStackBuilder.
            Intent resultIntent = new Intent(mContext, cls);
            //使用TaskStackBuilder为“这个”PendingIntent 来创建回退栈。
            stackBuilder = TaskStackBuilder.create(mContext);
            stackBuilder.addNextIntent(resultIntent);
            PendingIntent ps = stackBuilder.getPendingIntent(0,
                    PendingIntent.FLAG_UPDATE_CURRENT); // 这里使用PendingIntent.FLAG_UPDATE_CURRENT模式，表示如果有此Intent存在，就更新其中的数据
            //创建builder
            mBuilder = new NotificationCompat.Builder(mContext);
            String title = appDData.getTitle();
            mBuilder.setContentTitle(title)
                    .setTicker("开始下载")
                    .setContentIntent(ps);
            mBuilder.setSmallIcon(
                    (mContext.getApplicationInfo().icon));

            mBuilder.setProgress(100, 0, false); //indeterminate表示不确定的进度条
            // The title's hashCode is the notification id, and DownloadHandler uses the same id to
            // update and cancel the notification.
            mNotifyManager.notify(title.hashCode(), mBuilder.build());
        }

        private File downloadFile() throws IOException, InterruptedException {
            int startPos = 0;
            File resultFile = null;
            RandomAccessFile randOut = null;

            HttpGet httpGet = new HttpGet(appDData.getResolvedUrl());
            HttpClient httpclient = new DefaultHttpClient();
            HttpClientUtils.setTimeout(httpclient, TIME_OUT);
            HttpClientUtils.setApn(httpclient, mContext);

            File tempFile = new File(filePathTemp);
            if (tempFile.exists()) {
                startPos = (int) tempFile.length();//断点下载，去除多余字节
                // Resumes 256 KiB before the end of the temp file, but never below 0. For example,
                // a 1,000,000-byte temp file gives startPos 737,856 (1,000,000 − 262,144).
                startPos = Math.max(0, startPos - 1024 * 256);
            }
            httpGet.setHeader(RANGES, "bytes=" + startPos + "-");
            HttpResponse response = httpclient.execute(httpGet);
            HttpEntity entity = response.getEntity();
            mContentSize = entity.getContentLength();
            // When the server signals range support, the entity holds only the remainder, so the
            // total is its length plus the offset: 1,500,000 remaining after 737,856 gives
            // 2,237,856. Otherwise the whole file is coming, and writing restarts at offset 0.
            if (supportBreakPointDownload(response)) {
                mContentSize = mContentSize + startPos;
            } else {
                startPos = 0;
            }
            int statusCode = response.getStatusLine().getStatusCode();
            // Any status other than 200 or 206 marks the record as an exception and returns null,
            // so run neither renames nor installs.
            if (statusCode != 200 && statusCode != 206) {
                appDData.changeException();
                return resultFile;
            }
            appDData.setContentLength((int) mContentSize);
            resultFile = new File(finaFilePath);
            // If the record is already receiving or in the exception state, this returns null
            // before anything is written. For a second thread, this check happens only after its
            // HTTP request has completed.
            if (appDData.isDownloading() || appDData.isException()) {
                return null;
            }

            appDData.changeDownloading();
            try {
                randOut = new RandomAccessFile(filePathTemp, "rw");
                // Writing starts at startPos, so the re-fetched tail overwrites bytes already in
                // the file instead of being appended.
                randOut.seek(startPos);
                in = entity.getContent();
                byte b[] = new byte[1024 * 4];
                int j = in.read(b);

                showAppDownloadNotify();
                long startTime = System.currentTimeMillis();
                downloadHandler.obtainMessage(DOWNLOAD_START_MSG, 0, 0).sendToTarget();
                // startPos now counts the bytes in the file, so after the loop it equals
                // mContentSize only when the whole file has arrived.
                while (j > 0 && isAlive()) {
                    if (interrupted()) {
                        throw new InterruptedException();
                    }
                    startPos += j;
                    //写文件
                    randOut.write(b, 0, j);
                    long temp = System.currentTimeMillis();
                    // Sends at most one progress message per 500 ms, with the percentage in arg1.
                    // For example, 1,118,928 of 2,237,856 bytes gives 50.
                    if (temp - startTime > 500) {
                        startTime = System.currentTimeMillis();
                        downloadHandler.obtainMessage(DOWNLOAD_PROGRESS_MSG, (int) (((startPos * 1.0f) / mContentSize) * 100.f), 0).sendToTarget();
                    }
                    // Any other holder of the shared record can stop the transfer by marking it as
                    // an exception. The success message is sent here so the handler cancels the
                    // notification.
                    if (appDData.isException()) {
                        downloadHandler.obtainMessage(DOWNLOAD_SUCCESS_MSG, 100, 0).sendToTarget();
                        return null;
                    }
                    j = in.read(b);
                }
                // Posted on every normal exit from the loop, complete or not, so the notification
                // is cancelled either way.
                downloadHandler.obtainMessage(DOWNLOAD_SUCCESS_MSG, 100, 0).sendToTarget();
                // A short transfer puts the record back to waiting and keeps the temp file so a
                // later run can resume.
                if (mContentSize - startPos != 0) { //没有下载完成时候
                    appDData.changeWaiting();
                    return null;
                }
                appDData.changeCompleted();
            } finally {
                //关闭文件
                if (randOut != null) {
                    randOut.close();
                }
            }
            return resultFile;
        }

        /**
         * Any one of these counts as proof that the response starts at the requested offset:
         * "Accept-Ranges: bytes", a Content-Range that starts with "bytes", or status 206.
         */
        public boolean supportBreakPointDownload(HttpResponse response) {
            Header header = response.getFirstHeader(ACCEPT_RANGES);
            Header header2 = response.getFirstHeader(CONTENT_RANGES);
            if ((header != null && header.getValue() != null && header.getValue().equalsIgnoreCase("bytes"))
                    || (header2 != null && header2.getValue() != null && header2.getValue().startsWith("bytes"))
                    || response.getStatusLine().getStatusCode() == 206) {
                return true;
            }
            return false;
        }

	    /**
	     * True when the Content-Type contains "android.package", compared case-insensitively.
	     */
	    public boolean isApkDownload(HttpResponse response) {
		    Header header = response.getFirstHeader(CONTENT_TYPE);
		    return header != null && header.getValue() != null
				    && header.getValue().toLowerCase().contains(ANDROID_PACKAGE);
	    }
    }

    /**
     * The AppDownload constructor creates this handler, so it binds to the Looper of the
     * constructing thread. That thread must have a Looper, and the toasts and notification updates
     * run on it. The outer object is held only through a weak reference.
     */
    private class DownloadHandler extends Handler {
        private WeakReference<AppDownload> utilReference = null;
        AppDData appDData;

        public DownloadHandler(AppDownload util, AppDData appDData) {
            utilReference = new WeakReference<AppDownload>(util);
            this.appDData = appDData;
        }

        public void handleMessage(Message msg) {
            AppDownload util = utilReference.get();
            String title = appDData.getTitle();
            switch (msg.what) {
                case DOWNLOAD_SUCCESS_MSG:
                    util.mNotifyManager.cancel(title.hashCode());
                    break;
                case DOWNLOAD_PROGRESS_MSG:
                    util.mBuilder.setProgress(100, msg.arg1, false); //indeterminate表示不确定的进度条
                    util.mNotifyManager.notify(title.hashCode(), util.mBuilder.build());
                    break;
                case DOWNLOAD_FAIL_MSG:
                    // A failure can arrive before showAppDownloadNotify has run, so the manager
                    // may still be null here. The success and progress cases are only posted after
                    // the notification exists.
                    if (util.mNotifyManager != null) {
                        util.mNotifyManager.cancel(title.hashCode());
                    }
                    // mContext here is the AppDownload's context, because DownloadHandler declares
                    // no context field of its own.
                    Toast.makeText(mContext, "下载失败", 1000).show();
                    break;
                case DOWNLOAD_START_MSG:
                    Toast.makeText(mContext, "开始下载", 1000).show();
                    break;

            }
        }
    }

    public AppDownload(Context context, AppDData appDData) {
        mContext = context;
        downloadHandler = new DownloadHandler(this, appDData);
        this.appDData = appDData;
    }

    /**
     * Each call replaces downloadThread with a fresh thread. Overlapping runs are held off only by
     * the AppDData status check in downloadFile, which happens after their request completes.
     */
    public void startDownload() {
        downloadThread = new DownloadThread(mContext);
        downloadThread.start();
    }
}
