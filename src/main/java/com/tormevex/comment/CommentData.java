package com.tormevex.comment;

/**
 * The comment summary of one target: how many comments it has.
 */
public class CommentData {
    private int countNum;

    public int getCountNum() {
        return countNum;
    }

    public void setCountNum(int countNum) {
        this.countNum = countNum;
    }
}
