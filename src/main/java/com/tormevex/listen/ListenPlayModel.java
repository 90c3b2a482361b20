/*
 * Play-order contract: implementations return the article to select, the next one or the previous
 * one; three mode constants are numbered 0 to 2.
 */
package com.tormevex.listen;

import com.tormevex.ebase.data.ListenActicle;

public interface ListenPlayModel {
    public static final int MODEL_SINGLE_CIRCLE = 0;
    public static final int MODEL_TABLE_CIRCLE = MODEL_SINGLE_CIRCLE + 1;
    public static final int MODEL_RANDOM_CIRCLE = MODEL_TABLE_CIRCLE + 1;

    public ListenActicle select();

    public ListenActicle next();

    public ListenActicle prev();
}
