/*
 * Serializable tree describing the photos for one order id: a list of groups, each with a name, an
 * id and a list of RealNameImageBean slots. A slot carries its image path and base64 text, an OCR
 * config string, rotation, watermark font, size, color and text, a background image, customer
 * fields, UI type, picture count, position, int flags and a camera index. The list fields are
 * declared as ArrayList, a Serializable class, so the whole tree, nested static classes included,
 * can pass through Java serialization. No class here defines toString, equals or hashCode.
 */
package com.fenmevo.paperlesssign.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class RealNamePhotoGroup implements Serializable {
    /**
     * Starts null; the getter returns the stored list itself, so edits made through it change this
     * object.
     */
    private ArrayList<GroupBean> imageinfoGroupList;
    private String orderId;

    public ArrayList<GroupBean> getImageinfoGroupList() {
        return imageinfoGroupList;
    }

    public void setImageinfoGroupList(ArrayList<GroupBean> imageinfoGroupList) {
        this.imageinfoGroupList = imageinfoGroupList;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    /**
     * One group of image slots, with its name and id kept as plain strings.
     */
    public static class GroupBean implements Serializable {
        private ArrayList<RealNameImageBean> imageinfo;
        private String imageinfoGroupName;
        private String imageinfoGroupId;

        /**
         * Returns the stored list itself, or null when none was set.
         */
        public ArrayList<RealNameImageBean> getImageinfo() {
            return imageinfo;
        }

        public void setImageinfo(ArrayList<RealNameImageBean> imageinfo) {
            this.imageinfo = imageinfo;
        }

        public String getImageinfoGroupName() {
            return imageinfoGroupName;
        }

        public void setImageinfoGroupName(String imageinfoGroupName) {
            this.imageinfoGroupName = imageinfoGroupName;
        }

        public String getImageinfoGroupId() {
            return imageinfoGroupId;
        }

        public void setImageinfoGroupId(String imageinfoGroupId) {
            this.imageinfoGroupId = imageinfoGroupId;
        }

    }

    /**
     * One image slot; its int fields default to 0 when never set, so a 0 cannot be told apart from
     * a missing value.
     */
    public static class RealNameImageBean implements Serializable {
        private String imagePath;
        /**
         * An int flag kept as given; this class gives its values no meaning.
         */
        private int haveStore;
        /**
         * Holds image content as text next to the path in imagePath; neither one is derived from
         * the other here.
         */
        private String baseSrc;
        private String ocrConfig;

        /**
         * An int kept as given; no unit or range is enforced.
         */
        private int rotate;
        private String waterMarkFontName;
        private int waterMarkFontSize;
        /**
         * The color stays a string; any parsing of it happens outside this class.
         */
        private String waterMarkColor;
        private String bgImg;
        private String custId;
        private String custFlg;
        /**
         * uitype and uitypename are stored separately, and nothing keeps the number and the name
         * in step.
         */
        private int uitype;
        private String uitypename;
        /**
         * A stored count; nothing checks it against any list or other field.
         */
        private int piccount;
        private int funcationable;
        private String watermark;
        /**
         * Position as two ints; no bounds are checked.
         */
        private int locationX;
        private int locationY;
        /**
         * ismust, ocr and funcationable are int flags stored as given, each 0 by default.
         */
        private int ismust;
        private int ocr;
        /**
         * An int index, 0 by default, kept as given.
         */
        private int cameraindex;
        /**
         * A free-form extra string; nothing here reads its contents.
         */
        private String extendParam;

        public String getImagePath() {
            return imagePath;
        }

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }

        public int getHaveStore() {
            return haveStore;
        }

        public void setHaveStore(int haveStore) {
            this.haveStore = haveStore;
        }

        public String getBaseSrc() {
            return baseSrc;
        }

        public void setBaseSrc(String baseSrc) {
            this.baseSrc = baseSrc;
        }

        public String getOcrConfig() {
            return ocrConfig;
        }

        public void setOcrConfig(String ocrConfig) {
            this.ocrConfig = ocrConfig;
        }


        public int getRotate() {
            return rotate;
        }

        public void setRotate(int rotate) {
            this.rotate = rotate;
        }

        public String getWaterMarkFontName() {
            return waterMarkFontName;
        }

        public void setWaterMarkFontName(String waterMarkFontName) {
            this.waterMarkFontName = waterMarkFontName;
        }

        public int getWaterMarkFontSize() {
            return waterMarkFontSize;
        }

        public void setWaterMarkFontSize(int waterMarkFontSize) {
            this.waterMarkFontSize = waterMarkFontSize;
        }

        public String getWaterMarkColor() {
            return waterMarkColor;
        }

        public void setWaterMarkColor(String waterMarkColor) {
            this.waterMarkColor = waterMarkColor;
        }

        public String getBgImg() {
            return bgImg;
        }

        public void setBgImg(String bgImg) {
            this.bgImg = bgImg;
        }

        public String getCustId() {
            return custId;
        }

        public void setCustId(String custId) {
            this.custId = custId;
        }

        public String getCustFlg() {
            return custFlg;
        }

        public void setCustFlg(String custFlg) {
            this.custFlg = custFlg;
        }

        public int getUitype() {
            return uitype;
        }

        public void setUitype(int uitype) {
            this.uitype = uitype;
        }

        public String getUitypename() {
            return uitypename;
        }

        public void setUitypename(String uitypename) {
            this.uitypename = uitypename;
        }

        public int getPiccount() {
            return piccount;
        }

        public void setPiccount(int piccount) {
            this.piccount = piccount;
        }

        public int getFuncationable() {
            return funcationable;
        }

        public void setFuncationable(int funcationable) {
            this.funcationable = funcationable;
        }

        public String getWatermark() {
            return watermark;
        }

        public void setWatermark(String watermark) {
            this.watermark = watermark;
        }

        public int getLocationX() {
            return locationX;
        }

        public void setLocationX(int locationX) {
            this.locationX = locationX;
        }

        public int getLocationY() {
            return locationY;
        }

        public void setLocationY(int locationY) {
            this.locationY = locationY;
        }

        public int getIsmust() {
            return ismust;
        }

        public void setIsmust(int ismust) {
            this.ismust = ismust;
        }

        public int getOcr() {
            return ocr;
        }

        public void setOcr(int ocr) {
            this.ocr = ocr;
        }

        public int getCameraindex() {
            return cameraindex;
        }

        public void setCameraindex(int cameraindex) {
            this.cameraindex = cameraindex;
        }

        public String getExtendParam() {
            return extendParam;
        }

        /**
         * Stores the string as it is, null included.
         */
        public void setExtendParam(String extendParam) {
            this.extendParam = extendParam;
        }
    }
}
