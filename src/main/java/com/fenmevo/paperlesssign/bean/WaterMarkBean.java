package com.fenmevo.paperlesssign.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Watermark and camera frame settings sent by the page.
 */
public class WaterMarkBean implements Serializable {
    private String imgTipText;//拍照提示文字
    private String imgFrame;//拍照边框图片地址
    private int fontColor;//字体颜色 (ARGB int)
    /**
     * Kept as a Number: guangdong reads it as a percentage of the shorter side, the other areas as
     * a divisor of the longer side, so it may be fractional.
     */
    private Number fontSize;
    private int rotate;//倾斜角度
    /**
     * Two entries: [0] horizontal (0 left, 1 centre, 2 right), [1] vertical (0 top, 1 middle,
     * 2 bottom).
     */
    private List<Integer> position;

    public String getImgTipText() {
        return imgTipText;
    }

    public void setImgTipText(String imgTipText) {
        this.imgTipText = imgTipText;
    }

    public String getImgFrame() {
        return imgFrame;
    }

    public void setImgFrame(String imgFrame) {
        this.imgFrame = imgFrame;
    }

    public int getFontColor() {
        return fontColor;
    }

    public void setFontColor(int fontColor) {
        this.fontColor = fontColor;
    }

    public Number getFontSize() {
        return fontSize;
    }

    public void setFontSize(Number fontSize) {
        this.fontSize = fontSize;
    }

    public int getRotate() {
        return rotate;
    }

    public void setRotate(int rotate) {
        this.rotate = rotate;
    }

    public List<Integer> getPosition() {
        return position;
    }

    public void setPosition(List<Integer> position) {
        this.position = position;
    }

    @Override
    public String toString() {
        return "WaterMarkBean{" +
                "imgTipText='" + imgTipText + '\'' +
                ", imgFrame='" + imgFrame + '\'' +
                ", fontColor=" + fontColor +
                ", fontSize=" + fontSize +
                ", rotate=" + rotate +
                ", position=" + position +
                '}';
    }
}
