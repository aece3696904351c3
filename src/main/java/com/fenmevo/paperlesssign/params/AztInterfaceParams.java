/*
 * Names the string keys under which values are stored and read, such as Intent extras, for host,
 * system code, action bar, business type, order, OCR, real-name, repair, all-params, re-input,
 * face check, tokens and response text. BaseParams.getAllParams reads the AZT_ALL_PARAMS and
 * AZT_OCR_PARAMS extras, so the code that fills the Intent must use these exact key strings.
 */
package com.fenmevo.paperlesssign.params;

public class AztInterfaceParams {
    public static final String AZT_HOST = "azt_host";//接口基本配置
    public static final String AZT_SYSTEM_CODE = "sys_code";//业务配置
    public static final String AZT_ACTIONBAR_CONFIG = "azt_actionbar";//ActionBar配置
    public static final String AZT_BUSINESS_TYPE = "azt_type";//业务场景类型
    public static final String AZT_ORDER_NO = "azt_order";//订单号
    public static final String AZT_OCR_PARAMS = "ocr_params";//OCR配置字段

    public static final String AZT_REALNAME_PARAMS = "realname_params";//实名化请求参数字段
    public static final String AZT_REPAIR_PARAMS = "repair_params";//维修业务参数
    public static final String AZT_ALL_PARAMS = "all_params";//全部参数

    public static final String AZT_ReInput_String = "reInput_params";//重新拍照、录制视频、手工录入
    public static final String AZT_FaceCheck_String = "faceCheck_params";//人脸识别请求参数
    public static final String AZT_uiCode = "uiCode";//区分业务
    public static final String AZT_FaceCheck_VerifyToken = "verifyToken";//活体检测verifyToken
    public static final String AZT_FaceCheck_AccessToken = "accessToken";//活体检测accessToken

    public static final String AZT_RESPONSE = "azt_response";//协议明文
}
