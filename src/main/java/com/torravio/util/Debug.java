/*
 * Sends each debug message to the shared TorravioLogger at info level.
 */
package com.torravio.util;

import com.torravio.common.logger.TorravioLogger;

public class Debug {

    public static void info(String message) {
        TorravioLogger.getLogger().info(message);
    }
}
