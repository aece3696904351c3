/*
 * Collects constants shared across the app: two marker URL strings, request codes, relative server
 * paths for log upload, device info and client login, three method names, and bridge result codes.
 * The request codes run consecutively from 129 to 135, so a new code needs a value outside that
 * range. The bridge codes are 0 for success and 1 for failure.
 */
package com.fenmevo.paperlesssign.params;

public class AztInnerParams {
    public static final String NATIVE_KEY = "http://____native__data";
    public static final String ANDROID_KEY = "http://native-image";

    public static final int CAMERA_REQUEST_CODE = 129;
    public static final int PICKER_REQUEST_CODE = 130;
    public static final int OCR_REQUEST_CODE = 131;
    public static final int VIDEO_REQUEST_CODE = 132;
    public static final int SCAN_REQUEST_CODE = 133;
    public static final int CROPPER_REQUEST_CODE = 134;
    public static final int OCR_PICKER_REQUEST_CODE = 135;

    public static final String UPLOAD_EX_REQUEST = "/n/client/uploadLogFile";//上传异常信息
    public static final String DEVICE_INFO_REQUEST = "/n/client/pcinfolist";//获取设备信息
    public static final String DEVICE_LOGIN_REQUEST = "/n/login/clientLogin";//授权登陆接口

    public static final String METHOD_CONTROL_DATA = "controlData";
    public static final String METHOD_SEND_DATA = "sendData";
    public static final String METHOD_ERROR_DATA = "errorData";

    public static final int INNER_BRIDGE_SUCCESS = 0;//毋须修改
    public static final int INNER_BRIDGE_FAIL = 1;//毋须修改
}
