/*
 * Copies files with plain streams and closes both streams whatever happens.
 */
package com.tormevex.base.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers.
 */
public class FileUtils {

    /**
     * Copies a file to a new file beside it, named by the current time with the same extension,
     * so a recorder that reuses one output path does not overwrite what was kept. Returns the
     * copy's path, or null when the source is missing or the copy fails.
     */
    public static String copy(String path) {
        if (path == null) {
            return null;
        }
        File src = new File(path);
        if (!src.isFile()) {
            return null;
        }
        String name = src.getName();
        // lastIndexOf keeps only the last extension: rec.amr.tmp gives .tmp, and a name without a
        // dot gives a copy with no extension.
        int dot = name.lastIndexOf('.');
        String ext = dot >= 0 ? name.substring(dot) : "";
        // Example: /sdcard/rec/voice.amr copied when currentTimeMillis is 12345 becomes
        // /sdcard/rec/12345.amr.
        File dst = new File(src.getParentFile(), System.currentTimeMillis() + ext);
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dst);
            byte[] buf = new byte[8192];
            int n;
            // read returns -1 only at the end of the file and may fill less than the buffer, so
            // only n bytes are written each time.
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            out.flush();
            return dst.getAbsolutePath();
        } catch (IOException e) {
            // A partial copy is deleted so no truncated file is left behind.
            dst.delete();
            return null;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    /**
     * Close errors are swallowed so one failing close neither skips the other nor replaces the
     * method's result.
     */
    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
            }
        }
    }
}
