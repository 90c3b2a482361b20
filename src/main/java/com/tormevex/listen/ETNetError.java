/*
 * Holds the message of a failed request; it is set once in the constructor and has no setter.
 */
package com.tormevex.listen;

/**
 * Why a request gave no data: the message of the failed request.
 */
public class ETNetError {
    private String msg;

    public ETNetError(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
