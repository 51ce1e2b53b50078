/*
 * Forwards a message to Logger.log, which writes it as debug output.
 */
package com.ixdetec.baseframe.storage;

import com.ixdetec.baseframe.utils.Logger;

public class LogUtil {

    public static void log(String msg) {
        Logger.log(msg);
    }
}
