/*
 * Accepts every priority and tag and hands each message unchanged to the FormatStrategy given at
 * construction.
 */
package com.fenmevo.paperlesssign.utils.logger;

/**
 * 把日志交给 FormatStrategy 格式化后输出到 logcat。
 */
public class AndroidLogAdapter implements LogAdapter {

    private final FormatStrategy formatStrategy;

    public AndroidLogAdapter(FormatStrategy formatStrategy) {
        this.formatStrategy = formatStrategy;
    }

    @Override
    public boolean isLoggable(int priority, String tag) {
        // There is no filtering here, so verbose and debug messages are printed too.
        return true;
    }

    @Override
    public void log(int priority, String tag, String message) {
        formatStrategy.log(priority, tag, message);
    }
}
