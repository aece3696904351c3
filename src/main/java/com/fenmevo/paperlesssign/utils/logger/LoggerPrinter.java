/*
 * Turns a message, optional format arguments, a throwable and a one-shot tag into one string. It
 * then offers that string to each registered LogAdapter in the order they were added. The json and
 * xml helpers pretty-print their input and log it at debug level, falling back to an error message
 * when parsing fails. The tag set by t() lives in a thread-local and is consumed by the next log
 * call on that thread.
 */
package com.fenmevo.paperlesssign.utils.logger;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * Printer 的实现：格式化消息后交给每个可输出的 LogAdapter。
 */
public class LoggerPrinter implements Printer {

    private static final int JSON_INDENT = 2;

    // t(tag) 设置的一次性标签，只对本线程的下一条日志有效
    private final ThreadLocal<String> localTag = new ThreadLocal<>();

    /**
     * Adapters are called in insertion order. Adding the same adapter twice prints each message
     * twice.
     */
    private final List<LogAdapter> logAdapters = new ArrayList<>();

    @Override
    public void addAdapter(LogAdapter adapter) {
        logAdapters.add(adapter);
    }

    @Override
    public Printer t(String tag) {
        // A null tag leaves any tag already set for this thread in place.
        if (tag != null) {
            localTag.set(tag);
        }
        return this;
    }

    @Override
    public void d(Object object) {
        String message;
        if (object == null) {
            message = "null";
        } else if (object.getClass().isArray()) {
            // The array is wrapped in a one-element Object array so primitive arrays are formatted
            // as well. For example, int[]{1, 2} becomes "[[1, 2]]", and trimming the outer
            // brackets leaves "[1, 2]".
            message = Arrays.deepToString(new Object[]{object});
            message = message.substring(1, message.length() - 1);
        } else {
            message = object.toString();
        }
        log(Log.DEBUG, null, message);
    }

    @Override
    public void d(String message, Object... args) {
        log(Log.DEBUG, null, message, args);
    }

    @Override
    public void e(String message, Object... args) {
        e(null, message, args);
    }

    @Override
    public void e(Throwable throwable, String message, Object... args) {
        log(Log.ERROR, throwable, message, args);
    }

    @Override
    public void w(String message, Object... args) {
        log(Log.WARN, null, message, args);
    }

    @Override
    public void i(String message, Object... args) {
        log(Log.INFO, null, message, args);
    }

    @Override
    public void v(String message, Object... args) {
        log(Log.VERBOSE, null, message, args);
    }

    @Override
    public void wtf(String message, Object... args) {
        log(Log.ASSERT, null, message, args);
    }

    @Override
    public void json(String json) {
        if (json == null || json.trim().isEmpty()) {
            // A String argument resolves to d(Object), because a non-varargs overload is
            // preferred. The pretty JSON and XML texts are therefore never passed through
            // String.format, and a '%' in them is safe.
            d("Empty/Null json content");
            return;
        }
        try {
            String text = json.trim();
            if (text.startsWith("{")) {
                d(new JSONObject(text).toString(JSON_INDENT));
                return;
            }
            if (text.startsWith("[")) {
                d(new JSONArray(text).toString(JSON_INDENT));
                return;
            }
            // Any text that does not start with '{' or '[' ends up here, as does malformed JSON
            // via the catch.
            e("Invalid Json");
        } catch (JSONException e) {
            e("Invalid Json");
        }
    }

    @Override
    public void xml(String xml) {
        if (xml == null || xml.trim().isEmpty()) {
            d("Empty/Null xml content");
            return;
        }
        try {
            Source xmlInput = new StreamSource(new StringReader(xml));
            StreamResult xmlOutput = new StreamResult(new StringWriter());
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            // This sets the indent width used by the Xalan-style transformer; the INDENT property
            // alone only turns indentation on.
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
            transformer.transform(xmlInput, xmlOutput);
            // This breaks the line after the first '>'. When the transformer writes an XML
            // declaration, that declaration ends up on its own line above the root element.
            d(xmlOutput.getWriter().toString().replaceFirst(">", ">\n"));
        } catch (TransformerException e) {
            e("Invalid xml");
        }
    }

    @Override
    public synchronized void log(int priority, String tag, String message, Throwable throwable) {
        // With both a message and a throwable, the output is "msg : <stack trace>". With only a
        // throwable, the trace alone is logged. With neither, or with an empty message, a
        // placeholder is logged so adapters never receive null.
        if (throwable != null && message != null) {
            message += " : " + Log.getStackTraceString(throwable);
        }
        if (throwable != null && message == null) {
            message = Log.getStackTraceString(throwable);
        }
        if (message == null || message.isEmpty()) {
            message = "Empty/NULL log message";
        }
        // Each adapter decides for itself via isLoggable; one that declines does not stop the
        // others.
        for (LogAdapter adapter : logAdapters) {
            if (adapter.isLoggable(priority, tag)) {
                adapter.log(priority, tag, message);
            }
        }
    }

    @Override
    public void clearLogAdapters() {
        logAdapters.clear();
    }

    /**
     * This reads and clears the thread's tag before formatting, so t("X") affects exactly one
     * following call. Both log methods lock the same monitor, and the reentrant lock lets this one
     * call the public one.
     */
    private synchronized void log(int priority, Throwable throwable, String msg, Object... args) {
        String tag = localTag.get();
        localTag.remove();
        log(priority, tag, createMessage(msg, args), throwable);
    }

    // 只有带参数时才按 String.format 处理，避免消息里的 % 被误解析
    private String createMessage(String message, Object... args) {
        // For example, e("100%") with no arguments is logged as is, while e("%d items", 3) becomes
        // "3 items".
        return args == null || args.length == 0 ? message : String.format(message, args);
    }
}
