package com.fenmevo.paperlesssign.customer.matisse.filter;

import android.content.Context;

import com.fenmevo.paperlesssign.customer.matisse.internal.entity.Item;

import java.io.Serializable;

/**
 * 选择图片时的过滤器：被拒绝的图片不会被选中，并提示原因
 */
public abstract class Filter implements Serializable {

    /**
     * @return null 表示可以选择；否则为拒绝的原因（提示给用户）
     */
    public abstract String filter(Context context, Item item);
}
