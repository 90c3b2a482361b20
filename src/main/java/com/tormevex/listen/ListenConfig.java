/*
 * Static switches for listen sharing, following and commenting, all on.
 */
package com.tormevex.listen;

public class ListenConfig {

    public static boolean supportListenShare = true;
    public static boolean supportListenFollow = true;
    public static boolean supportListenComment = true;
}
