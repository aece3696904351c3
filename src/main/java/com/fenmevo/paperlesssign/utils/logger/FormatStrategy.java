/*
 * Contract for formatting one log message with its priority and tag.
 */
package com.fenmevo.paperlesssign.utils.logger;

public interface FormatStrategy {
    void log(int priority, String tag, String message);
}
