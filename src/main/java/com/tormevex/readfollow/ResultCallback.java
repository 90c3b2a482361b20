/*
 * Implementers receive both outcomes in one method and cast object as needed.
 */
package com.tormevex.readfollow;

/**
 * The outcome of a request: whether it succeeded, and what it returned (the reply text, or the
 * error message on failure).
 */
public abstract class ResultCallback {

    public abstract void onResult(boolean success, Object object);
}
