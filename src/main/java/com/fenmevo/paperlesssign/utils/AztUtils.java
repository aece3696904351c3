package com.fenmevo.paperlesssign.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.fenmevo.paperlesssign.application.AztApplicationInit;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 通用工具类
 */
public class AztUtils {

    /**
     * MD5 of the UTF-8 text as 32 lowercase hex digits (the page hash strHashCode).
     */
    public static String digest(String text) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] bytes = md5.digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : bytes) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * 确认对话框：确定运行 listener，取消只关闭。
     */
    public static void showDialog(Context context, String message, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton("确定", listener)
                .setNegativeButton("取消", (dialog, which) -> dialog.dismiss())
                .show();
    }

    /**
     * Merges the members of the second JSON object text into the first and returns the result.
     * A null or empty second text leaves the first as it is.
     */
    public static String combineJson(String baseJson, String extraJson) {
        JsonObject base = new JsonParser().parse(baseJson).getAsJsonObject();
        if (extraJson != null && extraJson.trim().length() > 0) {
            combineJson(base, new JsonParser().parse(extraJson).getAsJsonObject());
        }
        return base.toString();
    }

    /**
     * Adds every member of extra to base; a member with the same name is replaced.
     */
    public static void combineJson(JsonObject base, JsonObject extra) {
        for (Map.Entry<String, JsonElement> entry : extra.entrySet()) {
            base.add(entry.getKey(), entry.getValue());
        }
    }

    /**
     * 网页错误追加到网页日志文件，每条前一行时间。
     */
    public static synchronized void mergeWebCrash(String text) {
        File webLog = AztApplicationInit.baseCompressor.getWebLogFile();
        try (FileWriter writer = new FileWriter(webLog, true)) {
            writer.write("---- " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()) + " ----\n");
            writer.write(text);
            writer.write("\n");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the bitmap as a JPEG in the cache folder and returns its content Uri from the
     * "<package>.azt.fileprovider" FileProvider; null when it cannot be written.
     */
    public static Uri getImageUri(Context context, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        File file = new File(context.getCacheDir(), "azt_chooser_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return FileProvider.getUriForFile(context, context.getPackageName() + ".azt.fileprovider", file);
    }

    /**
     * 删除文件夹及其中所有文件（含文件夹本身）
     */
    public static void deleteDirWithFile(File dir) {
        if (dir == null || !dir.exists()) {
            return;
        }
        if (dir.isDirectory()) {
            File[] files = dir.listFiles();
            if (files != null) {
                for (File file : files) {
                    deleteDirWithFile(file);
                }
            }
        }
        dir.delete();
    }

    /**
     * Renames the folder out of the way at once, so its path is free again, and deletes the
     * renamed copy on a background thread.
     */
    public static void deleteDirWithFileQuick(File dir) {
        if (dir == null || !dir.exists()) {
            return;
        }
        File renamed = new File(dir.getParentFile(), dir.getName() + "_del_" + System.currentTimeMillis());
        File target = dir.renameTo(renamed) ? renamed : dir;
        new Thread(() -> deleteDirWithFile(target)).start();
    }

    /**
     * Current time moved by offset seconds, as the values that fill a watermark's "%d" tokens in
     * order: year, month, day, hour, minute, second (all but the year two digits).
     */
    public static List<String> getCurrentTimeList(int offset) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.SECOND, offset);
        List<String> list = new ArrayList<>();
        list.add(String.valueOf(calendar.get(Calendar.YEAR)));
        list.add(String.format(Locale.CHINA, "%02d", calendar.get(Calendar.MONTH) + 1));
        list.add(String.format(Locale.CHINA, "%02d", calendar.get(Calendar.DAY_OF_MONTH)));
        list.add(String.format(Locale.CHINA, "%02d", calendar.get(Calendar.HOUR_OF_DAY)));
        list.add(String.format(Locale.CHINA, "%02d", calendar.get(Calendar.MINUTE)));
        list.add(String.format(Locale.CHINA, "%02d", calendar.get(Calendar.SECOND)));
        return list;
    }

    /**
     * Every match of regex in text, in order, e.g. ("<a>x<b>", "<.*?>") gives ["<a>", "<b>"].
     */
    public static List<String> getPatternList(String text, String regex) {
        List<String> list = new ArrayList<>();
        Matcher matcher = Pattern.compile(regex).matcher(text);
        while (matcher.find()) {
            list.add(matcher.group());
        }
        return list;
    }
}
