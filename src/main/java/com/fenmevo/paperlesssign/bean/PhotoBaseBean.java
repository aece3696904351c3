/*
 * Serializable record for one photo: id, watermark direction and text, a template slot index and a
 * position, file paths, the image as base64 text and an upload flag, each behind a plain getter
 * and setter. Only direction has a default; every other field starts null.
 */
package com.fenmevo.paperlesssign.bean;

import java.io.Serializable;

public class PhotoBaseBean implements Serializable {
    private String id;
    /**
     * The "v" default lasts only until setDirection is called, and that call can also replace it
     * with null.
     */
    private String direction = "v";//水印添加方向
    private String waterText;//水印文字
    /**
     * Integer wrappers, so both positions may be null; unboxing an unset one throws
     * NullPointerException.
     */
    private Integer imageInfoIndex;//位置（选择模板上的位置）
    private Integer currentPosition;//位置
    private String bitmapPath;//base64文件地址
    private String waterMarkPath;//输出文件地址
    private String photoBase;//base64文件
    private String upload;//是否上传

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDirection() {
        return direction;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public String getWaterText() {
        return waterText;
    }

    public void setWaterText(String waterText) {
        this.waterText = waterText;
    }

    public Integer getImageInfoIndex() {
        return imageInfoIndex;
    }

    public void setImageInfoIndex(Integer imageInfoIndex) {
        this.imageInfoIndex = imageInfoIndex;
    }

    public Integer getCurrentPosition() {
        return currentPosition;
    }

    public void setCurrentPosition(Integer currentPosition) {
        this.currentPosition = currentPosition;
    }

    public String getBitmapPath() {
        return bitmapPath;
    }

    public void setBitmapPath(String bitmapPath) {
        this.bitmapPath = bitmapPath;
    }

    public String getWaterMarkPath() {
        return waterMarkPath;
    }

    public void setWaterMarkPath(String waterMarkPath) {
        this.waterMarkPath = waterMarkPath;
    }

    public String getPhotoBase() {
        return photoBase;
    }

    public void setPhotoBase(String photoBase) {
        this.photoBase = photoBase;
    }

    /**
     * Returns the stored String rather than a boolean, so callers compare its text and get null
     * when it was never set.
     */
    public String isUpload() {
        return upload;
    }

    public void setUpload(String upload) {
        this.upload = upload;
    }

    @Override
    public String toString() {
        // Prints photoBase in full, so the output grows with the size of the image.
        return "PhotoBaseBean{" +
                "id='" + id + '\'' +
                ", direction='" + direction + '\'' +
                ", waterText='" + waterText + '\'' +
                ", imageInfoIndex=" + imageInfoIndex +
                ", currentPosition=" + currentPosition +
                ", bitmapPath='" + bitmapPath + '\'' +
                ", waterMarkPath='" + waterMarkPath + '\'' +
                ", photoBase='" + photoBase + '\'' +
                ", upload=" + upload +
                '}';
    }
}
