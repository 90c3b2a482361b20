/*
 * Compares the words a learner types with the expected ones; normalize does the trimming and
 * stripping on both sides.
 */
package com.tormevex.listenline;

/**
 * Rules of the dictation practice.
 */
public class CourseUtils {

    /**
     * A typed word matches the expected one when both are the same after trimming, ignoring case
     * and the punctuation around the word (so "world" matches "World."). Nothing typed never
     * matches a word.
     */
    public static boolean matchAnswer(String typed, String answer) {
        if (typed == null || answer == null) {
            return false;
        }
        // Both sides pass through the same normalize, so "  World." and "world" both become
        // "world".
        String expected = normalize(answer);
        String given = normalize(typed);
        // Guards against input made only of spaces or punctuation, such as "...", which normalizes
        // to "" and must not equal an expected word that is itself only punctuation.
        if (given.length() == 0) {
            return false;
        }
        return given.equals(expected);
    }

    /**
     * Lower case, without the characters before the first and after the last letter or digit.
     */
    private static String normalize(String word) {
        String s = word.trim().toLowerCase();
        int start = 0;
        int end = s.length();
        // Only leading and trailing characters are stripped; inner ones stay, so "don't" keeps its
        // apostrophe and "e.g." becomes "e.g".
        while (start < end && !Character.isLetterOrDigit(s.charAt(start))) {
            start++;
        }
        while (end > start && !Character.isLetterOrDigit(s.charAt(end - 1))) {
            end--;
        }
        // A word made only of punctuation returns "".
        return s.substring(start, end);
    }
}
