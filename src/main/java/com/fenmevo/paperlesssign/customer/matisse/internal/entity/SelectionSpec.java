/*
 * Mutable settings whose public fields the picker reads directly. Because it travels as a
 * Serializable extra, every field value, including the engine and the filters, must be
 * serializable.
 */
package com.fenmevo.paperlesssign.customer.matisse.internal.entity;

import android.content.pm.ActivityInfo;

import com.fenmevo.paperlesssign.customer.matisse.MimeType;
import com.fenmevo.paperlesssign.customer.matisse.engine.ImageEngine;
import com.fenmevo.paperlesssign.customer.matisse.engine.impl.GlideEngine;
import com.fenmevo.paperlesssign.customer.matisse.filter.Filter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/**
 * 选择界面的配置，由 SelectionCreator 填写，随 Intent 交给 MatisseActivity
 */
public class SelectionSpec implements Serializable {
    public Set<MimeType> mimeTypes = EnumSet.allOf(MimeType.class);
    public boolean countable = false;
    /**
     * Upper bound checked in toggle, and the denominator shown on the apply button.
     */
    public int maxSelectable = 1;
    public int orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    /**
     * The thumbnail pixel size is the cell width times this value, e.g. a 360 px cell loads at 180
     * px.
     */
    public float thumbnailScale = 0.5f;
    public ImageEngine imageEngine = new GlideEngine();
    public List<Filter> filters = new ArrayList<>();
    // 本选择器只列出 MediaStore 的图片，故始终只显示一种媒体类型
    public boolean showSingleMediaType = false;
    // 为 null 时不显示拍照入口
    public CaptureStrategy captureStrategy;
    public boolean showPreview = true;
}
