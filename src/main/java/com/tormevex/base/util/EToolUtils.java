/*
 * Maps content source keys to the short Chinese labels the UI shows.
 */
package com.tormevex.base.util;

/**
 * Labels of the content sources that messages and follow-reads carry.
 */
public class EToolUtils {

    /**
     * The Chinese name shown for a source key; an unknown key is shown as it is.
     */
    public static String getTypeLabel(String source) {
        // A switch on a null String throws NullPointerException, so null is handled first and
        // shown as empty.
        if (source == null) {
            return "";
        }
        switch (source) {
            case "listen":
                return "听力";
            case "audio":
                return "音频";
            case "radio":
                return "电台";
            case "baike":
                return "百科";
            case "book":
                return "图书";
            case "read":
                return "阅读";
            case "person":
                return "个人";
            case "followread":
                return "跟读";
            case "friend":
                return "好友";
            default:
                // Unknown keys pass through, so a new source shows its raw key instead of failing.
                return source;
        }
    }
}
