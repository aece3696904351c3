/*
 * Static facade over one shared LoggerPrinter. Adapters added here receive every message logged
 * through it, and only error logging is exposed.
 */
package com.fenmevo.paperlesssign.utils.logger;

/**
 * 日志入口：静态方法交给一个 LoggerPrinter，由它分发给已添加的 LogAdapter。
 */
public final class Logger {

    private static final Printer printer = new LoggerPrinter();

    private Logger() {
    }

    public static void addLogAdapter(LogAdapter adapter) {
        printer.addAdapter(adapter);
    }

    public static void e(String message, Object... args) {
        printer.e(message, args);
    }
}
