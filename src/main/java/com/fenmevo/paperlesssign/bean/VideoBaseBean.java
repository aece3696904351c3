/*
 * Serializable record for one video: id, watermark text and length, and path plus base64 pairs for
 * a thumbnail, a watermarked thumbnail, a frame image and a watermarked video, along with a frame
 * count and a list of further VideoBaseBean entries. Every field is a string or that list, starts
 * null and is set through a plain setter with no checks.
 */
package com.fenmevo.paperlesssign.bean;

import java.io.Serializable;
import java.util.List;

public class VideoBaseBean implements Serializable {
    private String id;
    private String waterText;//水印文字
    /**
     * The length is kept as text, so any arithmetic on it needs parsing first.
     */
    private String videoLength;//录像时长
    private String videoPath;//录像地址
    private String thumbPath;//缩略图地址
    private String thumbBase;//缩略base64
    private String waterMarkPath;//水印缩略图地址
    private String waterMarkBase;//水印缩略图base64
    private String prePath;//帧图地址
    private String preBase;//帧图base64
    private String afterPath;//水印视频地址
    private String afterBase;//水印视频base64
    /**
     * A string count that is not derived from simplePhotos; nothing keeps the two in step.
     */
    private String simpleCount;//帧图张数
    /**
     * The elements share this type, so each one can hold its own list, and toString walks into
     * every nested entry.
     */
    private List<VideoBaseBean> simplePhotos;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Returns the stored text, or null when no watermark text was set.
     */
    public String getWaterText() {
        return waterText;
    }

    public void setWaterText(String waterText) {
        this.waterText = waterText;
    }

    public String getVideoLength() {
        return videoLength;
    }

    public void setVideoLength(String videoLength) {
        this.videoLength = videoLength;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public String getWaterMarkPath() {
        return waterMarkPath;
    }

    public void setWaterMarkPath(String waterMarkPath) {
        this.waterMarkPath = waterMarkPath;
    }

    public String getThumbBase() {
        return thumbBase;
    }

    public void setThumbBase(String thumbBase) {
        this.thumbBase = thumbBase;
    }

    public String getWaterMarkBase() {
        return waterMarkBase;
    }

    public void setWaterMarkBase(String waterMarkBase) {
        this.waterMarkBase = waterMarkBase;
    }

    public String getPrePath() {
        return prePath;
    }

    public void setPrePath(String prePath) {
        this.prePath = prePath;
    }

    public String getPreBase() {
        return preBase;
    }

    public void setPreBase(String preBase) {
        this.preBase = preBase;
    }

    public String getAfterPath() {
        return afterPath;
    }

    public void setAfterPath(String afterPath) {
        this.afterPath = afterPath;
    }

    public String getAfterBase() {
        return afterBase;
    }

    public void setAfterBase(String afterBase) {
        this.afterBase = afterBase;
    }

    public String getSimpleCount() {
        return simpleCount;
    }

    /**
     * Stores the count as given, without comparing it to the size of simplePhotos.
     */
    public void setSimpleCount(String simpleCount) {
        this.simpleCount = simpleCount;
    }

    public List<VideoBaseBean> getSimplePhotos() {
        return simplePhotos;
    }

    public void setSimplePhotos(List<VideoBaseBean> simplePhotos) {
        this.simplePhotos = simplePhotos;
    }

    @Override
    public String toString() {
        // Prints every path and base64 field in full and appends simplePhotos through the list's
        // toString, which calls each entry's toString in turn.
        return "VideoBaseBean{" +
                "id='" + id + '\'' +
                ", waterText='" + waterText + '\'' +
                ", videoLength='" + videoLength + '\'' +
                ", videoPath='" + videoPath + '\'' +
                ", thumbPath='" + thumbPath + '\'' +
                ", thumbBase='" + thumbBase + '\'' +
                ", waterMarkPath='" + waterMarkPath + '\'' +
                ", waterMarkBase='" + waterMarkBase + '\'' +
                ", prePath='" + prePath + '\'' +
                ", preBase='" + preBase + '\'' +
                ", afterPath='" + afterPath + '\'' +
                ", afterBase='" + afterBase + '\'' +
                ", simpleCount='" + simpleCount + '\'' +
                ", simplePhotos=" + simplePhotos +
                '}';
    }
}
