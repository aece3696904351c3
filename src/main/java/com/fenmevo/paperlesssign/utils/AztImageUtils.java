/*
 * Image helpers that cover several jobs: Base64-encoding a file, launching a single-image picker
 * for a normal or an OCR result, drawing a configurable text watermark onto a bitmap, writing
 * bitmaps to disk as JPEG bytes or as Base64 text, and reading such text back. The watermark path
 * starts in waterMarkWithConfig, which first expands placeholders and time tokens through
 * checkWaterMark. It then wraps the text to the bitmap width and places the lines by the bean's
 * two position values. No state is shared between methods apart from the application-wide Gson and
 * area settings read while watermarking.
 */
package com.fenmevo.paperlesssign.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Base64;

import com.fenmevo.paperlesssign.application.AztApplicationInit;
import com.fenmevo.paperlesssign.bean.OcrDecoderBean;
import com.fenmevo.paperlesssign.bean.PhotoBaseBean;
import com.fenmevo.paperlesssign.bean.WaterMarkBean;
import com.fenmevo.paperlesssign.customer.matisse.Matisse;
import com.fenmevo.paperlesssign.customer.matisse.MimeType;
import com.fenmevo.paperlesssign.customer.matisse.engine.impl.GlideEngine;
import com.fenmevo.paperlesssign.customer.matisse.internal.entity.CaptureStrategy;
import com.fenmevo.paperlesssign.params.AztInnerParams;
import com.fenmevo.paperlesssign.utils.file.ImageFilter;
import com.fenmevo.paperlesssign.utils.logger.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图片工具类
 */
public class AztImageUtils {

    /**
     * Returns null both for an empty path and when any exception occurs while reading, so callers
     * cannot tell a missing file from an empty path.
     */
    public static String imageToBase64(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        String imgStr = null;
        FileInputStream in = null;
        try {
            in = new FileInputStream(path);
            byte[] bytes = new byte[in.available()];//生成合适的字节数组
            in.read(bytes);//将字节写入数组
            // encodeToString only honours the padding, wrap, CRLF and URL-safe flags, so this
            // output is line-wrapped just as with DEFAULT.
            imgStr = Base64.encodeToString(bytes, Base64.NO_CLOSE);// 将字节转换成Base64编码
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return imgStr;
    }

    /**
     * The photo settings, watermark config and order parameters travel with the request code into
     * the picker, which reports back under PICKER_REQUEST_CODE, without a preview.
     */
    public static void openAlbum(Context context, PhotoBaseBean basePhoto, WaterMarkBean waterMark, String orderParams) {
        Matisse.from((Activity) context)
                .choose(MimeType.of(MimeType.JPEG, MimeType.PNG))
                .countable(true)
                .maxSelectable(1)
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                .thumbnailScale(0.85f)
                .imageEngine(new GlideEngine())
                .addFilter(new ImageFilter())
                .showSingleMediaType(true)
                .captureStrategy(new CaptureStrategy(true, context.getPackageName() + ".azt.fileprovider"))
                .showPreview(false)
                .forResult(AztInnerParams.PICKER_REQUEST_CODE, basePhoto, waterMark, orderParams);
    }

    /**
     * Same picker setup, but the result goes through toOcr under OCR_PICKER_REQUEST_CODE with the
     * OCR bean attached.
     */
    public static void openAlbumToOcr(Context context, OcrDecoderBean ocrDecoderBean) {
        Matisse.from((Activity) context)
                .choose(MimeType.of(MimeType.JPEG, MimeType.PNG))
                .countable(true)
                .maxSelectable(1)
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                .thumbnailScale(0.85f)
                .imageEngine(new GlideEngine())
                .addFilter(new ImageFilter())
                .showSingleMediaType(true)
                .captureStrategy(new CaptureStrategy(true, context.getPackageName() + ".azt.fileprovider"))
                .showPreview(false)
                .toOcr(AztInnerParams.OCR_PICKER_REQUEST_CODE, ocrDecoderBean);
    }


    public static Bitmap waterMarkWithConfig(Bitmap originBm, String waterMarkText, WaterMarkBean waterMarkBean, JSONObject orderInfo) {
        return waterMarkWithConfig(originBm, waterMarkText, waterMarkBean, orderInfo, 0);
    }

    /**
     * Returns a new mutable ARGB copy with the text drawn on it and leaves originBm untouched.
     * offset is passed on to the time list that fills "%d" tokens.
     */
    public static Bitmap waterMarkWithConfig(Bitmap originBm, String waterMarkText, WaterMarkBean waterMarkBean, JSONObject orderInfo, int offset) {
        if (originBm == null) {
            return null;
        }

        // Logs the whole watermark config as JSON on every call.
        Logger.e(AztApplicationInit.baseGson.toJson(waterMarkBean));

        int width;
        int height;
        //设置颜色
        int color;

        //旋转角度
        int rotate;

        //字体大小
        int size;

        Bitmap markedBitmap = originBm.copy(Bitmap.Config.ARGB_8888, true);//创建一个可修改副本,使用Config.ARGB_8888，保证透明

        // 检查水印中特殊字符串
        String markText = checkWaterMark(waterMarkText, orderInfo, offset);

        color = waterMarkBean.getFontColor();
        rotate = waterMarkBean.getRotate();
        // Degrees become a negative value that setTextSkewX uses below. For example, a rotate of
        // 30 gives about -0.524, leaning the glyphs left.
        float arc = (float) ((-rotate) * Math.PI / 180);// 水印倾斜角度，为负数即向左倾斜

        Rect rect = new Rect();
        width = markedBitmap.getWidth();
        height = markedBitmap.getHeight();
        // 字体大小
        if (AztApplicationInit.areaParams.environment().equals("guangdong")) {
            size = (int) Math.floor(waterMarkBean.getFontSize().doubleValue() / 100d * Math.min(width, height));
        } else {
            size = (int) Math.floor((float) Math.max(width, height) / waterMarkBean.getFontSize().doubleValue());
        }
        Canvas canvas = new Canvas(markedBitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);// 创建画笔
        paint.setColor(color);

        paint.setTextSize(size);
        paint.setTextSkewX(arc); //文字倾斜
        int startY;
        float start;
        int h = 0;
        String[] chars = markText.split("");
        List<String> strings = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        for (String str : chars) {
            // The check uses the bounds measured after the previous character, so a line is closed
            // only once it already exceeds the width less two 60 px margins. A finished line can
            // therefore run one character past that limit. h takes the height of the line just
            // closed.
            if (rect.width() > (width - 60 * 2)) { //风格样式一行长度超出图片
                strings.add(sb.toString());
                h = rect.height();
                sb = new StringBuilder(str);
            } else {
                sb.append(str);
            }
            paint.getTextBounds(sb.toString(), 0, sb.length(), rect);
        }

        // The last partial line is always added, so strings is never empty, even for empty text.
        strings.add(sb.toString());
        // When wrapping happened, h stays the height of the last closed line. A single line never
        // set it, so it is measured here.
        if (strings.size() == 1) { //只有一行时，取整行高
            paint.getTextBounds(sb.toString(), 0, sb.length(), rect);
            h = rect.height();
        }
        // Integer division: h of 48 gives a gap of 16.
        int spacingH = h / 3;//设置间距
        if (waterMarkBean.getPosition().get(1) == 0) { //上
            startY = 10;
        } else if (waterMarkBean.getPosition().get(1) == 1) { //中
            startY = height / 2 - h;
        } else { //下
            // Bottom placement leaves one extra row below the last baseline. With h=48, gap 16, 2
            // lines and height 1920, startY is 1920-64*3=1728, and the baselines fall at 1792 and
            // 1856.
            startY = height - (h + spacingH) * (strings.size() + 1);
        }

        // Line i is drawn at baseline startY+(i+1)*(h+spacingH), so even the top position starts
        // one row below startY.
        for (int i = 0; i < strings.size(); i++) {
            if (waterMarkBean.getPosition().get(0) == 1) { //中
                paint.getTextBounds(strings.get(i), 0, strings.get(i).length(), rect);
                start = (width - rect.width()) / 2.0f;
                canvas.drawText(strings.get(i), start, startY + (i + 1) * (h + spacingH), paint);
            } else if (waterMarkBean.getPosition().get(0) == 2) { //右
                paint.getTextBounds(strings.get(i), 0, strings.get(i).length(), rect);
                // Right-aligned lines keep a 30 px margin (60/2 in integer math), which matches
                // the left start of 30. Only centred and right lines need measuring.
                start = (width - rect.width()) - 60 / 2;
                canvas.drawText(strings.get(i), start, startY + (i + 1) * (h + spacingH), paint);
            } else { //左
                start = 60 / 2;
                canvas.drawText(strings.get(i), start, startY + (i + 1) * (h + spacingH), paint);
            }
        }

        return markedBitmap;
    }

    /**
     * First each <key> is replaced by params' value for key, and a missing key becomes "<Config
     * None>". Then each "%d" is filled, left to right, from getCurrentTimeList(offset). Surplus
     * tokens or values are left unused.
     */
    private static String checkWaterMark(String waterStr, JSONObject params, int offset) {
        List<String> placeholders = AztUtils.getPatternList(waterStr, "<.*?>");
        for (int i = 0; i < placeholders.size(); i++) {
            // Strips every angle bracket, so "<name>" looks up the key "name".
            String key = placeholders.get(i).replace("<", "").replace(">", "");
            try {
                // String.replace swaps every occurrence, so a repeated placeholder is filled on
                // its first pass and later passes find nothing. A JSON null becomes "null".
                waterStr = waterStr.replace(placeholders.get(i), params.getString(key));
            } catch (JSONException e) {
                e.printStackTrace();
                waterStr = waterStr.replace(placeholders.get(i), "<Config None>");
            }
        }
        List<Integer> tokenIndexes = new ArrayList<>();
        List<String> timeValues = new ArrayList<>();

        // Scanning from each index and skipping known positions collects every "%d" position once,
        // in ascending order. Tokens that came from substituted order values are included.
        for (int i = 0; i < waterStr.length(); i++) {
            int dLocation = waterStr.indexOf("%d", i);
            if (dLocation != -1 && !tokenIndexes.contains(dLocation)) {
                tokenIndexes.add(dLocation);
            }
        }
        timeValues.addAll(AztUtils.getCurrentTimeList(offset));
        StringBuilder water = new StringBuilder(waterStr);

        // 两个集合的最小长度，必需是最短的那个
        int arrSize = Math.min(tokenIndexes.size(), timeValues.size());
        // 从后向前替换
        for (int i = arrSize - 1; i >= 0; i--) {
            water.replace(tokenIndexes.get(i), tokenIndexes.get(i) + 2, timeValues.get(i));
        }

        return water.toString();
    }


    // 保存图片
    public static void saveTempImage(Bitmap bitmap, String path) {
        // Any existing file is deleted and recreated. Failures are only printed, so the caller
        // gets no signal.
        File file = new File(path); //将要保存图片的路径
        if (file.exists()) {
            file.delete();
        }
        try {
            file.createNewFile();
            try (FileOutputStream out = new FileOutputStream(file)) {
                //图片转换成文件
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out); //转换完成
                out.flush();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // 保存图片
    public static File saveRealImage(Bitmap bitmap, String path) {
        File file = new File(path); //将要保存图片的路径
        if (file.exists()) {
            file.delete();
        }
        try {
            file.createNewFile();
            try (FileOutputStream out = new FileOutputStream(file)) {
                //图片转换成文件
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out); //转换完成
                out.flush();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The File is returned even when writing failed, so its existence or length is the only
        // check left to the caller.
        return file;
    }


    // 保存图片
    public static File saveImage(Bitmap bitmap, String path) {
        // Paths containing "temp" keep ".jpg". Otherwise every ".jpg" is removed, so "/a/sign.jpg"
        // is written as "/a/sign".
        File file = new File(path.replace(".jpg", path.contains("temp") ? ".jpg" : "")); //将要保存图片的路径
        if (file.exists()) {
            file.delete();
        }
        try {
            file.createNewFile();
            // The file holds Base64 text of the bitmap rather than image bytes, so a reader must
            // decode it, for example via readFile.
            String imageBase64 = Base64Utils.bitmapToBase(bitmap);
            try (FileOutputStream out = new FileOutputStream(file)) {
                // 以Base64文本写入文件
                out.write(imageBase64.getBytes());
                out.flush();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    public static void saveImagePNG(Bitmap bitmap, String path) {
        // Every ".png" is removed from the path without condition, and the Base64 text is encoded
        // from PNG instead of the Base64Utils default.
        File file = new File(path.replace(".png", "")); //将要保存图片的路径
        if (file.exists()) {
            file.delete();
        }
        try {
            file.createNewFile();
            try (FileOutputStream out = new FileOutputStream(file)) {
                // 以Base64文本写入文件
                out.write(Base64Utils.bitmapToBase(bitmap, Bitmap.CompressFormat.PNG).getBytes());

                out.flush();
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Line terminators are dropped while joining, so wrapped Base64 text comes back as one
     * continuous string. Both an empty file and a read failure yield "", and the bytes are decoded
     * with the platform default charset.
     */
    public static String readFile(String path) {
        StringBuilder data = new StringBuilder("");
        //根据输入流创建字符缓冲输入流
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path)))) {
            String line;
            //逐行读取
            while (true) {
                line = reader.readLine();
                if (null == line) {
                    break;
                }
                data.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
        return data.toString();
    }

}
