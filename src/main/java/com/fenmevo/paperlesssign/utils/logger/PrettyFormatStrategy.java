/*
 * Draws each log message as a bordered box in logcat. The box has an optional thread line, the
 * caller's stack frames with the outermost frame on top, a dotted separator, and then the message.
 * Long message lines are cut into chunks of at most 1000 characters. Settings come from the
 * Builder and are fixed after build(). Every line is written through a LogcatLogStrategy as its
 * own logcat entry under one combined tag.
 */
package com.fenmevo.paperlesssign.utils.logger;

/**
 * 带边框的日志格式：上边框、线程名（可选）、调用栈若干行、分隔线、消息各行、下边框，
 * 每一行单独交给 LogStrategy 输出。
 */
public class PrettyFormatStrategy implements FormatStrategy {

    // logcat 单条有长度上限，长行按字符切开（中文按 3 字节算仍在上限内）
    private static final int CHUNK_SIZE = 1000;

    /**
     * Each border is 101 characters: a corner or tee character followed by 100 line characters.
     */
    private static final String TOP_BORDER = "┌" + repeat('─', 100);
    private static final String MIDDLE_BORDER = "├" + repeat('┄', 100);
    private static final String BOTTOM_BORDER = "└" + repeat('─', 100);
    private static final String LINE_PREFIX = "│ ";

    /**
     * The trailing dot keeps the prefix match to this package and its subpackages only, so a class
     * in any logger subpackage also counts as logging code when the caller is searched for.
     */
    private static final String LOGGER_PACKAGE = PrettyFormatStrategy.class.getPackage().getName() + ".";

    private final int methodCount;
    private final int methodOffset;
    private final boolean showThreadInfo;
    private final String tag;
    private final LogStrategy logStrategy;

    private PrettyFormatStrategy(Builder builder) {
        methodCount = builder.methodCount;
        methodOffset = builder.methodOffset;
        showThreadInfo = builder.showThreadInfo;
        tag = builder.tag;
        // The output strategy is always logcat; the Builder has no way to change it.
        logStrategy = new LogcatLogStrategy();
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    @Override
    public void log(int priority, String onceOnlyTag, String message) {
        // With the default tag "Logger", a one-shot tag "Net" gives "Logger-Net". A null tag, an
        // empty tag, or "Logger" itself gives plain "Logger".
        String logTag = onceOnlyTag == null || onceOnlyTag.isEmpty() || onceOnlyTag.equals(tag)
                ? tag : tag + "-" + onceOnlyTag;

        logStrategy.log(priority, logTag, TOP_BORDER);
        boolean hasHeader = false;
        if (showThreadInfo) {
            logStrategy.log(priority, logTag, LINE_PREFIX + "Thread: " + Thread.currentThread().getName());
            hasHeader = true;
        }
        if (methodCount > 0) {
            StackTraceElement[] trace = Thread.currentThread().getStackTrace();
            // With methodOffset 0, start is the first frame after the last logging frame. If that
            // frame is at index 9 and methodCount is 2, end is 11, so frames 10 and 9 are printed.
            // A start at or past the end of the trace prints no stack lines.
            int start = callerIndex(trace) + methodOffset;
            int end = Math.min(start + methodCount, trace.length);
            // The dotted separator goes between the thread line and the stack only when both are
            // present.
            if (start < end && hasHeader) {
                logStrategy.log(priority, logTag, MIDDLE_BORDER);
            }
            StringBuilder indent = new StringBuilder();
            // 最外层调用在上，最近的调用在下
            for (int i = end - 1; i >= start; i--) {
                StackTraceElement element = trace[i];
                logStrategy.log(priority, logTag, LINE_PREFIX + indent + simpleClassName(element.getClassName())
                        + "." + element.getMethodName()
                        + "  (" + element.getFileName() + ":" + element.getLineNumber() + ")");
                // Each deeper frame is indented three more spaces, so nesting can be read from
                // left to right.
                indent.append("   ");
                hasHeader = true;
            }
        }
        // This separator goes under the thread and stack lines only when at least one of them was
        // printed.
        if (hasHeader) {
            logStrategy.log(priority, logTag, MIDDLE_BORDER);
        }
        // The -1 limit keeps trailing empty pieces, so "a\n" prints two lines, "a" and an empty
        // one.
        for (String line : message.split("\n", -1)) {
            // The i == 0 clause makes an empty line still print a bare prefix. A 2500-character
            // line is printed in three pieces, starting at 0, 1000 and 2000.
            for (int i = 0; i < line.length() || i == 0; i += CHUNK_SIZE) {
                logStrategy.log(priority, logTag, LINE_PREFIX + line.substring(i, Math.min(line.length(), i + CHUNK_SIZE)));
            }
        }
        logStrategy.log(priority, logTag, BOTTOM_BORDER);
    }

    // 第一个不属于日志包（也不是取栈本身）的栈帧
    private static int callerIndex(StackTraceElement[] trace) {
        // This keeps the index after the last frame from the logger package, not the first one. It
        // stays 0 when no such frame exists.
        int index = 0;
        for (int i = 0; i < trace.length; i++) {
            if (trace[i].getClassName().startsWith(LOGGER_PACKAGE)) {
                index = i + 1;
            }
        }
        return index;
    }

    private static String simpleClassName(String name) {
        // This keeps the text after the last dot: "a.b.Outer$Inner" becomes "Outer$Inner", and a
        // name without a dot is returned whole.
        return name.substring(name.lastIndexOf('.') + 1);
    }

    private static String repeat(char c, int count) {
        StringBuilder builder = new StringBuilder(count);
        for (int i = 0; i < count; i++) {
            builder.append(c);
        }
        return builder.toString();
    }

    public static class Builder {
        /**
         * The defaults are two frames, no offset, a thread line and the tag "Logger".
         */
        private int methodCount = 2;
        private int methodOffset = 0;
        private boolean showThreadInfo = true;
        private String tag = "Logger";

        private Builder() {
        }

        public Builder methodCount(int val) {
            methodCount = val;
            return this;
        }

        public Builder methodOffset(int val) {
            methodOffset = val;
            return this;
        }

        public Builder showThreadInfo(boolean val) {
            showThreadInfo = val;
            return this;
        }

        public Builder tag(String val) {
            tag = val;
            return this;
        }

        public PrettyFormatStrategy build() {
            return new PrettyFormatStrategy(this);
        }
    }
}
