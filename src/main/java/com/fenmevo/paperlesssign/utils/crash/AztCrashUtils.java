/*
 * Installs a process-wide handler for uncaught exceptions. The handler appends a timestamped,
 * thread-named stack trace to the exception file from AztApplicationInit.baseCompressor, then
 * passes the same exception on to whichever default handler was installed before.
 */
package com.fenmevo.paperlesssign.utils.crash;

import android.util.Log;

import com.fenmevo.paperlesssign.application.AztApplicationInit;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 崩溃捕获：未捕获异常写入异常文件（下次启动上传），再交给原来的处理器。
 */
public class AztCrashUtils {

    private static boolean installed;

    // 每次初始化都会调用：只装一次，免得同一异常被写多遍
    public static synchronized void init() {
        if (installed) {
            return;
        }
        installed = true;
        // This is captured once, at install time. The lambda keeps it so every crash still reaches
        // the earlier handler after being written.
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            // The true flag opens the file in append mode, so successive crashes pile up in one
            // file instead of overwriting each other.
            try (PrintWriter writer = new PrintWriter(new FileWriter(AztApplicationInit.baseCompressor.getExceptionFile(), true))) {
                writer.println("---- " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date())
                        + " thread " + thread.getName() + " ----");
                throwable.printStackTrace(writer);
            } catch (IOException e) {
                // A write failure is only logged here. Control still falls through to the previous
                // handler below.
                Log.e("AztCrashUtils", "write exception file failed", e);
            }
            if (previous != null) {
                previous.uncaughtException(thread, throwable);
            }
        });
    }
}
