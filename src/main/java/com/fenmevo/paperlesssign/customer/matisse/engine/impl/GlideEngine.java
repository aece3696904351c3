/*
 * Loads images with Glide: grid cells get a square bitmap thumbnail, and the preview gets the
 * whole image fitted inside the view.
 */
package com.fenmevo.paperlesssign.customer.matisse.engine.impl;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.fenmevo.paperlesssign.customer.matisse.engine.ImageEngine;

/**
 * 用 Glide 加载缩略图与大图
 */
public class GlideEngine implements ImageEngine {

    @Override
    public void loadThumbnail(Context context, int resize, ImageView imageView, Uri uri) {
        // override makes Glide decode at resize × resize rather than full resolution, then
        // centerCrop fills the square cell.
        Glide.with(context)
                .asBitmap()
                .load(uri)
                .override(resize, resize)
                .centerCrop()
                .into(imageView);
    }

    @Override
    public void loadImage(Context context, ImageView imageView, Uri uri) {
        Glide.with(context)
                .load(uri)
                .fitCenter()
                .into(imageView);
    }
}
