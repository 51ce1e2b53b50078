/*
 * Forwards a message to Logger.debug, which writes it as debug output.
 */
package com.ixdetec.baseframe.storage;

import com.ixdetec.baseframe.utils.Logger;

public class LogUtils {

    public static void debug(String msg) {
        Logger.debug(msg);
    }
}
