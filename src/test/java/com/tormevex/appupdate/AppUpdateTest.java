/*
 * Tests the self-update path, from the version check to the APK download and install. The settings
 * screen checks for a newer version and offers it in a dialog, and accepting downloads the file
 * into the download directory. When the download completes, an install intent for the finished
 * file is started. A partial file is resumed with a ranged request, and the version rule is
 * checked against the manifest's versionCode.
 */
package com.tormevex.appupdate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.calmetra.tingli.SettingActivity;
import com.tormevex.base.ForwardHelper;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.util.AndroidUtils;
import com.tormevex.stub.DownloadRoutes;
import com.tormevex.stub.StubServer;
import com.tormevex.test.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

/** The update check of the settings screen, the APK download with resume and install, the version rule. */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {
    /**
     * This APK URL is the one the stub's update answer returns, and the download routes serve it.
     */
    static final String APK = "http://static.example/apk/tingli-2.0.0.apk";
    Activity host;

    @Before
    public void setUp() {
        StubServer.start();
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Files left by earlier tests, complete or partial, would change what a download resumes
        // from, so the directory is emptied. listFiles gives null when the directory does not
        // exist, hence the empty array.
        File[] old = new File(AppDownload.APK_PATH).listFiles();
        for (File f : old == null ? new File[0] : old) f.delete();
    }

    /** Waits for the install intent the download starts and checks it names the APK file. */
    public static File installed(Activity from, String title) {
        // Peek does not remove the intent, so the wait can poll until the download finishes. The
        // following get then takes that intent off the queue.
        Wait.until(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent install = shadowOf(from).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install file is named after the download's title plus .apk, and its full length is
        // what other tests compare.
        File apk = new File(install.getData().getPath());
        assertEquals(title + ".apk", apk.getName());
        return apk;
    }

    @Test
    public void settingsScreenOffersTheNewVersionAndInstallsTheDownload() throws Exception {
        ForwardHelper.toSettingListActivity(host);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        // Opening settings runs the update check on its own, and the dialog appears only after the
        // stub answers.
        Wait.until(() -> ShadowAlertDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("发现新版本：多听英语 2", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        File apk = installed(settings, "多听英语");
        assertEquals(DownloadRoutes.APK_SIZE, apk.length());
        assertEquals("开始下载", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadResumesFromThePartialFile() throws Exception {
        // The whole stub body is fetched first, so both the partial file and the expected result
        // come from the same bytes.
        byte[] full = fetch(APK);
        File dir = new File(AppDownload.APK_PATH);
        dir.mkdirs();
        // Writes the first 400 KiB as the temp file a download named partial uses for its
        // unfinished bytes.
        Files.write(new File(dir, "partial.temp").toPath(), Arrays.copyOf(full, 400 * 1024));
        // Remembers how many range requests the stub has seen, so the next index is the request
        // this download makes.
        int requests = DownloadRoutes.apkRanges.size();

        AppDData data = new AppDData(APK, "partial");
        new AppDownload(host, data).startDownload();
        File apk = installed(host, "partial");
        // The resume does not start at the end of the partial file but 256 KiB earlier: (400 -
        // 256) * 1024 = 147456, giving the header bytes=147456-.
        assertEquals("bytes=" + (400 - 256) * 1024 + "-", DownloadRoutes.apkRanges.get(requests));
        assertTrue(data.isCompleted());
        assertArrayEquals(full, Files.readAllBytes(apk.toPath()));
        // On completion the temp file is gone and its bytes have become the .apk, which must equal
        // the whole stub body.
        assertFalse(new File(dir, "partial.temp").exists());
    }

    @Test
    public void onlyAHigherVersionCodeIsAnUpdate() {
        // The slot holds either the parsed update or the failure message. A failure would
        // therefore make the cast below throw instead of passing silently.
        Object[] answer = new Object[1];
        AppUpdateDataMan.getAppUpdateDataMan().listAppUpdate(new HttpModuleHandleListener() {
            @Override
            public void onComplete(Object key, Object value) {
                answer[0] = value;
            }

            @Override
            public void onFail(Object key, String msg) {
                answer[0] = msg;
            }
        });
        Wait.until(() -> answer[0] != null);
        AppUpdate update = (AppUpdate) answer[0];
        assertEquals("2.0.0", update.getVer());
        assertEquals(APK, update.getUrl());
        // The stub's versionCode is above the manifest's, while 1, equal to the manifest's, and 0
        // are not updates.
        assertTrue(AndroidUtils.isUpdate(update.getVerCode(), host));
        assertFalse(AndroidUtils.isUpdate(1, host));
        assertFalse(AndroidUtils.isUpdate(0, host));
    }

    /**
     * Reads the URL to end of stream in 8 KiB chunks.
     */
    static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] b = new byte[8192];
            for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
            return out.toByteArray();
        }
    }
}
