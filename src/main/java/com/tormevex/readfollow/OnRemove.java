/*
 * A callback through which a list screen carries out the actual removal.
 */
package com.tormevex.readfollow;

/**
 * Told which item the user chose to remove.
 */
public interface OnRemove<T> {

    void remove(T obj);
}
