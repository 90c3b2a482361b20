/*
 * A read-only Gson model: the fields are filled only by deserialization, since there are no
 * setters. Unlike Topic, it is not Serializable.
 */
package com.tormevex.listen.question;

import com.google.gson.annotations.Expose;

/**
 * One quiz question of an article: the question text, up to five options q1..q5 and the number
 * (1 to 5) of the right option.
 */
public class Question {
    @Expose
    private String question;
    @Expose
    private String q1;
    @Expose
    private String q2;
    @Expose
    private String q3;
    @Expose
    private String q4;
    @Expose
    private String q5;
    /**
     * When the answer field is absent from the JSON, the default 0 remains, and it matches none of
     * q1 to q5.
     */
    @Expose
    private int answer;

    public String getQuestion() {
        return question;
    }

    public String getQ1() {
        return q1;
    }

    public String getQ2() {
        return q2;
    }

    public String getQ3() {
        return q3;
    }

    public String getQ4() {
        return q4;
    }

    public String getQ5() {
        return q5;
    }

    public int getAnswer() {
        return answer;
    }
}
