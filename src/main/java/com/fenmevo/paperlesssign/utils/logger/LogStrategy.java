/*
 * Contract that receives one log message along with its priority and tag.
 */
package com.fenmevo.paperlesssign.utils.logger;

public interface LogStrategy {
    void log(int priority, String tag, String message);
}
