/*
 * Maps an mp3 URL to a fixed path under external storage, and answers whether that file exists or
 * deletes it. The file name is the URL's MD5 plus ".mp3", so the same URL always gives the same
 * path, and two articles with one URL share one file.
 */
package com.tormevex.listen;

import android.os.Environment;
import android.text.TextUtils;

import com.tormevex.base.util.Md5Util;

import java.io.File;

/**
 * The downloaded mp3 files of the listen articles: one file per mp3 URL in the listen download
 * folder, named after the URL's MD5.
 */
public class FileDownload {

    private static final String MP3_DIR = "/tatatimes/duoting/listenmp3";

    private static String getDownloadDir() {
        return Environment.getExternalStorageDirectory().getPath() + MP3_DIR;
    }

    /**
     * The local path of the mp3 of this URL, whether downloaded or not.
     */
    public static String getFile(String url) {
        // A null URL is hashed as an empty string instead of throwing.
        return getDownloadDir() + "/" + Md5Util.MD5(url == null ? "" : url) + ".mp3";
    }

    public static boolean isExistFile(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        return new File(getFile(url)).exists();
    }

    /**
     * Deletes every downloaded mp3 (and unfinished .temp files).
     */
    public static void removeLisstenFiles() {
        File dir = new File(getDownloadDir());
        // listFiles returns null when the folder is missing or unreadable, and then nothing is
        // deleted; a non-empty subfolder fails to delete and is left.
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            f.delete();
        }
    }

    public static void removeLisstenFile(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // The result of delete is ignored, so a file that is already gone is not an error.
        new File(getFile(url)).delete();
    }
}
