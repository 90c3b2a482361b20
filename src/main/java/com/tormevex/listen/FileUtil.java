/*
 * Writes a string to a file and reads a file back as a string, both in UTF-8, and logs I/O errors
 * instead of throwing them. Writing creates missing parent folders and replaces the whole file.
 * Reading returns null on any failure, so callers only need to test for null.
 */
package com.tormevex.listen;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads and writes the cached article files as UTF-8 text.
 */
public class FileUtil {

    public static void writeFileString(String content, String path) {
        OutputStream out = null;
        try {
            File file = new File(path);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            out = new FileOutputStream(file);
            // content must not be null; the NullPointerException it would cause is not caught
            // here, because only IOException is.
            out.write(content.getBytes("utf-8"));
            out.flush();
        } catch (IOException e) {
            Log.w("file", e);
        } finally {
            close(out);
        }
    }

    /**
     * Returns the file's text, or null when the file is missing or cannot be read.
     */
    public static String getStrByFile(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // Reads 8 KB at a time until read returns -1, so the whole file is held in memory
            // before it is decoded.
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                bytes.write(buf, 0, n);
            }
            return new String(bytes.toByteArray(), "utf-8");
        } catch (IOException e) {
            Log.w("file", e);
            return null;
        } finally {
            close(in);
        }
    }

    /**
     * Errors on close are dropped, because by then the data has already been flushed or fully
     * read.
     */
    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
            }
        }
    }
}
