/*
 * Fluent builder for the picker. Each setter writes one field of a single SelectionSpec and
 * returns this; a terminal call wraps the spec and a mode into an Intent for MatisseActivity and
 * starts it for a result. The three terminals choose the mode: plain Uri selection, photo
 * processing with the camera screen's config extras, or OCR cropping with an OcrDecoderBean.
 */
package com.fenmevo.paperlesssign.customer.matisse;

import android.app.Activity;
import android.content.Intent;

import com.fenmevo.paperlesssign.activity.CameraActivity;
import com.fenmevo.paperlesssign.activity.CameraOcrActivity;
import com.fenmevo.paperlesssign.bean.OcrDecoderBean;
import com.fenmevo.paperlesssign.bean.PhotoBaseBean;
import com.fenmevo.paperlesssign.bean.WaterMarkBean;
import com.fenmevo.paperlesssign.customer.matisse.engine.ImageEngine;
import com.fenmevo.paperlesssign.customer.matisse.filter.Filter;
import com.fenmevo.paperlesssign.customer.matisse.internal.entity.CaptureStrategy;
import com.fenmevo.paperlesssign.customer.matisse.internal.entity.SelectionSpec;
import com.fenmevo.paperlesssign.customer.matisse.ui.MatisseActivity;

import java.util.Set;

/**
 * 选择配置的构建器
 */
public final class SelectionCreator {
    private final Activity activity;
    /**
     * One spec per creator; only the fields set through these methods are changed.
     */
    private final SelectionSpec spec = new SelectionSpec();

    /**
     * Package-private, so the creator is reached through Matisse.from.
     */
    SelectionCreator(Activity activity) {
        this.activity = activity;
    }

    public SelectionCreator choose(Set<MimeType> mimeTypes) {
        // Replaces the set rather than merging with it.
        spec.mimeTypes = mimeTypes;
        return this;
    }

    /**
     * true 时选中项显示序号，否则显示勾
     */
    public SelectionCreator countable(boolean countable) {
        spec.countable = countable;
        return this;
    }

    public SelectionCreator maxSelectable(int maxSelectable) {
        spec.maxSelectable = maxSelectable;
        return this;
    }

    /**
     * ActivityInfo.SCREEN_ORIENTATION_*
     */
    public SelectionCreator restrictOrientation(int orientation) {
        spec.orientation = orientation;
        return this;
    }

    /**
     * 缩略图边长占网格宽度的比例（0~1]
     */
    public SelectionCreator thumbnailScale(float scale) {
        spec.thumbnailScale = scale;
        return this;
    }

    public SelectionCreator imageEngine(ImageEngine imageEngine) {
        spec.imageEngine = imageEngine;
        return this;
    }

    public SelectionCreator addFilter(Filter filter) {
        // Appended to spec.filters, so each call adds another filter instead of replacing the
        // earlier one.
        spec.filters.add(filter);
        return this;
    }

    public SelectionCreator showSingleMediaType(boolean showSingleMediaType) {
        spec.showSingleMediaType = showSingleMediaType;
        return this;
    }

    /**
     * 设置后网格首格为拍照入口
     */
    public SelectionCreator captureStrategy(CaptureStrategy captureStrategy) {
        spec.captureStrategy = captureStrategy;
        return this;
    }

    /**
     * true：点图片打开大图预览（点右上角选择）；false：点图片直接选择
     */
    public SelectionCreator showPreview(boolean showPreview) {
        spec.showPreview = showPreview;
        return this;
    }

    /**
     * 返回所选图片的 Uri，用 Matisse.obtainResult 读取
     */
    public void forResult(int requestCode) {
        activity.startActivityForResult(newIntent(MatisseActivity.MODE_URI), requestCode);
    }

    /**
     * 所选图片按拍照界面的方式压缩、加水印，结果在 CameraActivity.PHOTO_CONFIG 中
     */
    public void forResult(int requestCode, PhotoBaseBean photoBean, WaterMarkBean waterBean, String order) {
        Intent intent = newIntent(MatisseActivity.MODE_PHOTO);
        // Always put, even when null; the watermark and order extras below are left out when they
        // are null, so the receiver finds them absent.
        intent.putExtra(CameraActivity.PHOTO_CONFIG, photoBean);
        if (waterBean != null)
            intent.putExtra(CameraActivity.WATER_MARK_CONFIG, waterBean);
        if (order != null)
            intent.putExtra(CameraActivity.ORDER_CONFIG, order);
        // The result arrives in the activity's onActivityResult under this requestCode.
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 所选图片经裁剪界面处理，结果在 CameraOcrActivity.OCR_CONFIG（"OCR_DIRECTION"）中
     */
    public void toOcr(int requestCode, OcrDecoderBean ocrDecoderBean) {
        Intent intent = newIntent(MatisseActivity.MODE_OCR);
        // The same OcrDecoderBean is handed on, so its boxes reach the crop screen.
        intent.putExtra(CameraOcrActivity.OCR_CONFIG, ocrDecoderBean);
        activity.startActivityForResult(intent, requestCode);
    }

    private Intent newIntent(int mode) {
        Intent intent = new Intent(activity, MatisseActivity.class);
        // The whole spec goes as one extra, and the mode tells MatisseActivity which kind of
        // result to build.
        intent.putExtra(MatisseActivity.EXTRA_SPEC, spec);
        intent.putExtra(MatisseActivity.EXTRA_MODE, mode);
        return intent;
    }
}
