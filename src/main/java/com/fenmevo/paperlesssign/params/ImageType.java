package com.fenmevo.paperlesssign.params;

/**
 * 图片提交方式
 */
public enum ImageType {
    /**
     * configType() of every area shown here returns TAKE_PHOTO.
     */
    TAKE_PHOTO,     //相机
    ALBUM,          //相册
    ALL           //所有
}
