/*
 * Final output step: writes one already-formatted line to logcat with the given priority and tag,
 * one call per line.
 */
package com.fenmevo.paperlesssign.utils.logger;

import android.util.Log;

/**
 * 用 android.util.Log.println 写入 logcat。
 */
public class LogcatLogStrategy implements LogStrategy {

    @Override
    public void log(int priority, String tag, String message) {
        Log.println(priority, tag, message);
    }
}
