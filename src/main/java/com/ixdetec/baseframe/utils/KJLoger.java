/*
 * Forwards a message to Logger.debug, which writes it under the logger's shared tag.
 */
package com.ixdetec.baseframe.utils;

public class KJLoger {

    public static void debug(String msg) {
        Logger.debug(msg);
    }
}
