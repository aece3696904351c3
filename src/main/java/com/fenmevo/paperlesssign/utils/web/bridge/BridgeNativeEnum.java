package com.fenmevo.paperlesssign.utils.web.bridge;

/**
 * 向Native发送请求枚举
 */
public enum BridgeNativeEnum {
    /**
     * Actions passed to nativeDirection. Both the ReInput and TakePhoto handlers send PHOTO.
     */
    PHOTO,         // 拍照
    DELETE_PHOTO,         // 删除照片
    OCR,         // OCR识别
    VIDEO,       // 视频录像
    SCAN,       // 扫码
    SIGN,       // 保存签名
    MERGE,       // Merge id
    SAVE_PHOTO,       // 保存拍照信息
    VIDEO_CAPTURE,       // 保存视频抓拍截图
    AZT_NATIVE_CALL_REALNAME_SetDATA,       // save realname info
    REALNAME_PULL_PHOTO       // pull realname photo

}
