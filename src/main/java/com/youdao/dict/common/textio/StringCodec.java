/*
 * Encodes strings and string lists as text in which each length is written as a char before the
 * chars it counts, and reads them back from a Reader. writeStringList pairs with readStringList,
 * each item using the one-char length of writeShortString and readString; writeString pairs with
 * readLongString and uses a two-char length. List readers add into a list the caller passes, and
 * the Quietly variants drop IOExceptions, leaving whatever items were read before the failure.
 */
package com.youdao.dict.common.textio;

import android.text.TextUtils;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.List;

/** 字符串编码器 */
public class StringCodec {

    /** 写入短字符串 */
    public static void writeShortString(Writer w, String str) throws IOException {
        // Null and empty both become one 0 char, which readString reads back as ""; the length is
        // one char, so it counts up to 65535.
        if (TextUtils.isEmpty(str)) {
            w.write(0);
        } else {
            w.write(str.toCharArray().length);
            w.write(str);
        }
    }

    /** 写入字符串 */
    public static void writeString(Writer w, String str) throws IOException {
        if (str == null || str.length() == 0) {
            w.write(0);
            w.write(0);
        } else {
            int length = str.toCharArray().length;
            // Writer.write(int) keeps the low 16 bits, so 70000 is written as 1 then 4464, and
            // readLongString gives (1 << 16) + 4464 = 70000.
            w.write(length >> 16);
            w.write(length);
            w.write(str);
        }
    }

    /** 将字符串列表写入 */
    public static void writeStringList(Writer w, List<String> items) throws IOException {
        int length = items.size();
        // The item count is one char, read back by readLength.
        w.write(length);
        for (int i = 0; i < length; i++) {
            writeShortString(w, items.get(i));
        }
    }

    /** 编码字符串列表 */
    public static String encodeStringList(List<String> items) throws IOException {
        StringWriter w = new StringWriter();
        writeStringList(w, items);
        return w.toString();
    }

    /** 读出列表长度，读取出错时返回0 */
    public static int readLength(Reader r) {
        int l;
        try {
            // Reader.read returns -1 at end of stream, so readStringList on empty text loops zero
            // times; an IOException gives 0 as well.
            l = r.read();
        } catch (IOException e) {
            l = 0;
        }
        return l;
    }

    /** 读出一个字符串*/
    public static String readString(Reader r) throws IOException {
        int length = r.read();
        String str = null;
        // End of stream makes read return -1, turned into an IOException here and into null by
        // readStringOrNull.
        if (length < 0) {
            throw new IOException();
        }
        if (length == 0) {
            str = "";
        } else {
            char[] buf = new char[length];
            r.read(buf);
            str = new String(buf);
        }
        return str;
    }

    /**
     * @param r
     * @return null if not exist.
     */
    public static String readStringOrNull(Reader r) {
        try {
            return readString(r);
        } catch (IOException e) {
            return null;
        }
    }

    public static String readLongString(Reader r) {
        try {
            int hi = r.read();
            int lo = r.read();
            // A zero length also gives null, so an empty string written by writeString reads back
            // as null.
            int length = (hi << 16) + lo;
            String str = null;
            // 读到流末尾时长度为负
            if (length <= 0) {
                str = null;
            } else {
                char[] buf = new char[length];
                r.read(buf);
                str = new String(buf);
            }
            return str;
        } catch (IOException ie) {
            return null;
        }
    }

    /**
     * 读出字符串列表
     * 
     * @param r Reader
     * @param result 放入结果的字符串列表
     * @throws IOException IO error might be thrown.
     */
    public static void readStringList(Reader r, List<String> result) throws IOException {
        int length = readLength(r);
        // If readString throws partway, the items already read stay in result.
        for (int i = 0; i < length; i++) {
            String value = readString(r);
            result.add(value);
        }
    }

    /**
     * 读出字符串列表
     * 
     * @param r Reader
     * @param result 放入结果的字符串列表
     */
    public static void readStringListQuietly(Reader r, List<String> result) {
        try {
            readStringList(r, result);
        } catch (IOException e) {
            // just do nothing.
        }
    }

    /**
     * 读出翻译列表
     * 
     * @param transText 包含翻译列表的字符串
     * @param results 读出的翻译列表的结果将放在results列表中
     * @throws IOException 读取过程中出现IO问题时抛出
     */
    public static void parseStringList(String transText, List<String> results)
            throws IOException {
        // Reads the list from the text through a StringReader, adding to results.
        StringReader r = new StringReader(transText);
        readStringList(r, results);
        r.close();
    }

    /**
     * 读出翻译列表
     * 
     * @param transText 包含翻译列表的字符串
     * @param results 读出的翻译列表的结果将放在results列表中
     */
    public static void parseStringListQuietly(String transText, List<String> results) {
        try {
            parseStringList(transText, results);
        } catch (IOException e) {
            // just do nothing.
        }
    }

}
