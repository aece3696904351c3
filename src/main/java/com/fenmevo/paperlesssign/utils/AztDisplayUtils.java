/*
 * Converts density-independent pixels to pixels using the screen density, rounded: 10 dp at
 * density 2.75 gives 28.
 */
package com.fenmevo.paperlesssign.utils;

import android.content.Context;

/**
 * 尺寸转换
 */
public class AztDisplayUtils {

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
