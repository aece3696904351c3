package com.fenmevo.paperlesssign.customer.matisse.engine;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import java.io.Serializable;

/**
 * 图片加载引擎（随选择配置一起放入 Intent，故可序列化）
 */
public interface ImageEngine extends Serializable {
    /**
     * 网格缩略图，resize 为缩略图边长（像素）
     */
    void loadThumbnail(Context context, int resize, ImageView imageView, Uri uri);

    /**
     * 大图预览
     */
    void loadImage(Context context, ImageView imageView, Uri uri);
}
