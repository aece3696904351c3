/*
 * Holds the look of a title bar (title text, font size and unit, font color, a background color or
 * bitmap, and a back-button image) and applies it to a RelativeLayout, ImageView and TextView
 * through configActionBar. Instances come from the nested Builder, whose build keeps color,
 * background and back image either all set or all unset and returns null otherwise. The value -1
 * marks an unset color in build and in configActionBar alike, so opaque white, whose ARGB int is
 * also -1, reads as unset. The two transient drawables travel through Java serialization in
 * writeObject and readObject as PNG base64 strings, which must be read in the order they were
 * written.
 */
package com.fenmevo.paperlesssign.bean;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenmevo.paperlesssign.utils.Base64Utils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class AztActionBar implements Serializable {
    /*1.标题
     * 2.标题字号
     * 3.返回图片、标题颜色
     * 背景由颜色值和图片值来控制
     * */

    private final String barTitle;
    /**
     * Zero, the Builder default, means no size was chosen; configActionBar only applies values
     * above zero.
     */
    private final int fontSize;
    private int fontColor;
    private int backgroundColor;
    // The drawables go through writeObject/readObject as PNG base64 text.
    private transient BitmapDrawable backgroundDrawable;
    /**
     * Goes with the title color and the background: build rejects a bar that has some of these but
     * not all.
     */
    private transient BitmapDrawable returnDrawable;
    /**
     * A TypedValue unit constant handed straight to TextView.setTextSize; after build it can only
     * be COMPLEX_UNIT_PX or COMPLEX_UNIT_SP.
     */
    private int typedValue;

    /**
     * Copies the Builder's values without any check; the all-or-none rule and the unit clamp are
     * applied afterwards in build, so calling this public constructor directly skips both.
     */
    public AztActionBar(Builder builder) {
        //字符的一些配置
        this.barTitle = builder.barTitle;
        this.fontSize = builder.fontSize;
        this.fontColor = builder.fontColor;
        //背景的一些配置
        this.backgroundColor = builder.backgroundColor;
        this.backgroundDrawable = builder.backgroundDrawable;
        //返回图片配置
        this.returnDrawable = builder.returnDrawable;
        //字号的单位
        this.typedValue = builder.typedValue;
    }


    public String getBarTitle() {
        return barTitle;
    }

    public int getFontSize() {
        return fontSize;
    }

    public int getFontColor() {
        return fontColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public BitmapDrawable getBackgroundDrawable() {
        return backgroundDrawable;
    }

    public BitmapDrawable getReturnDrawable() {
        return returnDrawable;
    }

    public int getTypedValue() {
        return typedValue;
    }

    /**
     * Writes the non-transient fields first, then the background bitmap and then the back bitmap,
     * each as a PNG base64 string, or null when the drawable is absent.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeObject(backgroundDrawable == null ? null : Base64Utils.bitmapToBase(backgroundDrawable.getBitmap(), Bitmap.CompressFormat.PNG));
        out.writeObject(returnDrawable == null ? null : Base64Utils.bitmapToBase(returnDrawable.getBitmap(), Bitmap.CompressFormat.PNG));
    }

    /**
     * Reads the two strings back in the same order writeObject wrote them; swapping either side
     * would put the back image in the background slot.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        String background = (String) in.readObject();
        String back = (String) in.readObject();
        // A null string restores a null drawable, keeping the unset state; the rebuilt drawables
        // use Resources.getSystem(), not the resources of an app Context.
        backgroundDrawable = background == null ? null : new BitmapDrawable(Resources.getSystem(), Base64Utils.baseToBitmap(background));
        returnDrawable = back == null ? null : new BitmapDrawable(Resources.getSystem(), Base64Utils.baseToBitmap(back));
    }

    @Override
    public String toString() {
        return "AztActionBar{" +
                "barTitle='" + barTitle + '\'' +
                ", fontSize=" + fontSize +
                ", fontColor=" + fontColor +
                ", backgroundColor=" + backgroundColor +
                ", backgroundDrawable=" + backgroundDrawable +
                ", returnDrawable=" + returnDrawable +
                ", typedValue=" + typedValue +
                '}';
    }

    /**
     * The title is the only required value; every other setting is optional, colors start at the
     * -1 unset marker and the size unit starts as px.
     */
    public static class Builder {
        //字符的一些配置
        private final String barTitle;
        private int fontSize;
        private int fontColor = -1;

        //背景的一些配置
        private int backgroundColor = -1;
        private BitmapDrawable backgroundDrawable;
        //返回图片配置
        private BitmapDrawable returnDrawable;
        //字号的单位 0=px 2=sp
        private int typedValue = TypedValue.COMPLEX_UNIT_PX;


        public Builder(String barTitle) {
            this.barTitle = barTitle;
        }

        /**
         * Size and unit are set together; build turns any unit other than px or sp into px, so
         * fontSize(18, TypedValue.COMPLEX_UNIT_DIP) ends up as 18 px.
         */
        public Builder fontSize(int fontSize, int typedValue) {
            this.fontSize = fontSize;
            this.typedValue = typedValue;
            return this;
        }

        public Builder fontColor(int fontColor) {
            this.fontColor = fontColor;
            return this;
        }

        public Builder backgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        public Builder backgroundDrawable(BitmapDrawable backgroundDrawable) {
            this.backgroundDrawable = backgroundDrawable;
            return this;
        }

        /**
         * Sets the title color together with a background color, matching the rule in build that
         * both must come with a back image.
         */
        public Builder backgroundBuilder(int fontColor, int backgroundColor) {
            this.fontColor = fontColor;
            this.backgroundColor = backgroundColor;
            return this;
        }

        /**
         * Same as the other overload but with a bitmap background; if a background color is also
         * set, configActionBar uses the color and ignores this drawable.
         */
        public Builder backgroundBuilder(int fontColor, BitmapDrawable backgroundDrawable) {
            this.fontColor = fontColor;
            this.backgroundDrawable = backgroundDrawable;
            return this;
        }

        public Builder returnDrawable(BitmapDrawable returnDrawable) {
            this.returnDrawable = returnDrawable;
            return this;
        }

        /**
         * Creates the bar first and then checks its fields, so the null branch below works on an
         * object that already exists.
         */
        public AztActionBar build() {
            AztActionBar aztActionBar = new AztActionBar(this);
            boolean hasBackgroundColor = false;
            boolean hasFontColor = false;
            boolean hasReturnDrawable = false;
            // A background counts as present when either the color or the drawable is set.
            if (aztActionBar.backgroundColor != -1 || aztActionBar.backgroundDrawable != null) {
                hasBackgroundColor = true;
            }

            if (aztActionBar.fontColor != -1) {
                hasFontColor = true;
            }

            if (aztActionBar.returnDrawable != null) {
                hasReturnDrawable = true;
            }
            // Any unit other than sp or px is replaced by px here.
            if (aztActionBar.typedValue == TypedValue.COMPLEX_UNIT_SP || aztActionBar.typedValue == TypedValue.COMPLEX_UNIT_PX) {
                //px 或 sp 时保持不变
            } else {
                aztActionBar.typedValue = TypedValue.COMPLEX_UNIT_PX;
            }

            /*
             * 颜色、背景、返回三者要么全有，要么全无；否则返回 null。
             * */
            if ((hasBackgroundColor && hasFontColor && hasReturnDrawable)
                    ||
                    ((!hasBackgroundColor) && (!hasFontColor) && (!hasReturnDrawable))) {
                // Both full and empty settings pass; an empty one still carries the title and font
                // size, so configActionBar only sets the text and perhaps its size.
                return aztActionBar;
            } else {
                // A partial set, for example only returnDrawable, clears the fields and makes
                // build return null, so callers must check for null before passing the result to
                // configActionBar.
                aztActionBar.backgroundDrawable = null;
                aztActionBar.backgroundColor = -1;
                aztActionBar.fontColor = -1;
                aztActionBar.returnDrawable = null;
                return null;
            }
        }
    }


    /*
     * 配置自定义标题
     * */
    public static void configActionBar(AztActionBar aztActionBar, RelativeLayout aztTabbar, ImageView aztBack, TextView aztTitle) {
                  /*当标题栏没有相关的设定时候直接走默认值 */

        aztTitle.setText(aztActionBar.getBarTitle());

        // Skips the size when it is zero or negative, which leaves the TextView at the size its
        // layout gave it.
        if (aztActionBar.getFontSize() > 0) {
            aztTitle.setTextSize(aztActionBar.getTypedValue(), aztActionBar.getFontSize());
        }

        // These flags repeat the checks in build, but each one is applied on its own, so a bar
        // made through the public constructor with partial settings still gets whatever it has.
        boolean hasBackgroundColor = false;
        boolean hasFontColor = false;
        boolean hasReturnDrawable = false;
        if (aztActionBar.getBackgroundColor() != -1 || aztActionBar.getBackgroundDrawable() != null) {
            hasBackgroundColor = true;
        }
        if (aztActionBar.getFontColor() != -1) {
            hasFontColor = true;
        }
        if (aztActionBar.getReturnDrawable() != null) {
            hasReturnDrawable = true;
        }
        if (hasBackgroundColor) {
            // When both a background color and a drawable are set, the color wins.
            if (aztActionBar.getBackgroundColor() != -1) {
                aztTabbar.setBackgroundColor(aztActionBar.getBackgroundColor());
            } else {
                aztTabbar.setBackground(aztActionBar.getBackgroundDrawable());
            }
        }
        if (hasFontColor) {
            aztTitle.setTextColor(aztActionBar.getFontColor());
        }
        if (hasReturnDrawable) {
            // The back image is set as the ImageView's background, not as its source image.
            aztBack.setBackground(aztActionBar.getReturnDrawable());
        }
    }
}
