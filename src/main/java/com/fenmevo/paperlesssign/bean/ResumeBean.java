/*
 * Groups a list of photo beans, a single video bean and a list of signature beans. Its fields
 * start null, the getters return the stored lists themselves, and the class is not Serializable.
 */
package com.fenmevo.paperlesssign.bean;

import java.util.List;

public class ResumeBean {
    private List<PhotoBaseBean> photoData;
    /**
     * Holds only one video entry, unlike the photo and signature lists.
     */
    private VideoBaseBean videoData;
    private List<SignBaseBean> signData;

    public List<PhotoBaseBean> getPhotoData() {
        return photoData;
    }

    public void setPhotoData(List<PhotoBaseBean> photoData) {
        this.photoData = photoData;
    }

    public VideoBaseBean getVideoData() {
        return videoData;
    }

    public void setVideoData(VideoBaseBean videoData) {
        this.videoData = videoData;
    }

    public List<SignBaseBean> getSignData() {
        return signData;
    }

    public void setSignData(List<SignBaseBean> signData) {
        this.signData = signData;
    }
}
