/*
 * Contract for a log output that can filter by priority and tag before logging.
 */
package com.fenmevo.paperlesssign.utils.logger;

public interface LogAdapter {

    boolean isLoggable(int priority, String tag);

    void log(int priority, String tag, String message);
}
