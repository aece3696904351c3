/*
 * Carries one batch of incoming parameters as plain nullable fields with getters and setters:
 * several id fields (deleteId, oldId, newId, saveId), nested photo, watermark, OCR, video and
 * signature beans, and raw strings for order data, a video upload URL and an upload header.
 * Nothing is checked or parsed here. Unlike PhotoBaseBean and VideoBaseBean, the class does not
 * implement Serializable.
 */
package com.fenmevo.paperlesssign.bean;

public class BaseReceiveBean {
    /**
     * A Long wrapper, so it stays null when absent; unboxing it to long while it is null throws
     * NullPointerException.
     */
    private Long deleteId;
    private PhotoBaseBean photoParams;
    private WaterMarkBean waterMarkParams;
    /**
     * Kept as an unparsed string; no parsing of its contents happens in this class.
     */
    private String orderParams;
    private OcrDecoderBean ocrParams;
    private VideoBaseBean videoParams;
    private String videoUploadUrl;
    /**
     * A single string; this class does not split it into header names and values.
     */
    private String uploadHeader;
    private SignBaseBean signParams;
    private String oldId;
    private String newId;
    private String saveId;
    private String saveType;
    /**
     * saveType and saveContent are plain strings; nothing here ties a type value to a content
     * format.
     */
    private String saveContent;

    public Long getDeleteId() {
        return deleteId;
    }

    public void setDeleteId(Long deleteId) {
        this.deleteId = deleteId;
    }

    public PhotoBaseBean getPhotoParams() {
        return photoParams;
    }

    public void setPhotoParams(PhotoBaseBean photoParams) {
        this.photoParams = photoParams;
    }

    public OcrDecoderBean getOcrParams() {
        return ocrParams;
    }

    public void setOcrParams(OcrDecoderBean ocrParams) {
        this.ocrParams = ocrParams;
    }

    public WaterMarkBean getWaterMarkParams() {
        return waterMarkParams;
    }

    public void setWaterMarkParams(WaterMarkBean waterMarkParams) {
        this.waterMarkParams = waterMarkParams;
    }

    public String getOrderParams() {
        return orderParams;
    }

    public void setOrderParams(String orderParams) {
        this.orderParams = orderParams;
    }

    public VideoBaseBean getVideoParams() {
        return videoParams;
    }

    public void setVideoParams(VideoBaseBean videoParams) {
        this.videoParams = videoParams;
    }

    public String getVideoUploadUrl() {
        return videoUploadUrl;
    }

    public void setVideoUploadUrl(String videoUploadUrl) {
        this.videoUploadUrl = videoUploadUrl;
    }

    public String getUploadHeader() {
        return uploadHeader;
    }

    public void setUploadHeader(String uploadHeader) {
        this.uploadHeader = uploadHeader;
    }

    public SignBaseBean getSignParams() {
        return signParams;
    }

    public void setSignParams(SignBaseBean signParams) {
        this.signParams = signParams;
    }

    public String getOldId() {
        return oldId;
    }

    public void setOldId(String oldId) {
        this.oldId = oldId;
    }

    public String getNewId() {
        return newId;
    }

    public void setNewId(String newId) {
        this.newId = newId;
    }

    public String getSaveId() {
        return saveId;
    }

    public void setSaveId(String saveId) {
        this.saveId = saveId;
    }

    public String getSaveType() {
        return saveType;
    }

    public void setSaveType(String saveType) {
        this.saveType = saveType;
    }

    public String getSaveContent() {
        return saveContent;
    }

    public void setSaveContent(String saveContent) {
        this.saveContent = saveContent;
    }

    @Override
    public String toString() {
        // Prints every field verbatim, including saveContent and the upload header, and prints
        // nested beans through their own toString, so a photoParams entry adds its full photoBase
        // text.
        return "BaseReceiveBean{" +
                "deleteId=" + deleteId +
                ", photoParams=" + photoParams +
                ", waterMarkParams=" + waterMarkParams +
                ", orderParams='" + orderParams + '\'' +
                ", ocrParams=" + ocrParams +
                ", videoParams=" + videoParams +
                ", videoUploadUrl='" + videoUploadUrl + '\'' +
                ", uploadHeader='" + uploadHeader + '\'' +
                ", signParams=" + signParams +
                ", oldId='" + oldId + '\'' +
                ", newId='" + newId + '\'' +
                ", saveId='" + saveId + '\'' +
                ", saveType='" + saveType + '\'' +
                ", saveContent='" + saveContent + '\'' +
                '}';
    }
}
