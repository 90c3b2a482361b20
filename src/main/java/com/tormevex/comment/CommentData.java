/*
 * Holds one value, the comment count, which CommentDataMan fills from the summary reply before
 * handing it to a DataCallBack.
 */
package com.tormevex.comment;

/**
 * The comment count of a target as the player's DataCallBack form of the summary hands it.
 */
public class CommentData {

    /**
     * Set with Integer.parseInt of the summary text, so it is 0 when the reply had no count.
     */
    private int countNum;

    public int getCountNum() {
        return countNum;
    }

    public void setCountNum(int countNum) {
        this.countNum = countNum;
    }
}
