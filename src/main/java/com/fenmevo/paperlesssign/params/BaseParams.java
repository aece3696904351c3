/*
 * Declares the settings each area class must supply, such as paths, result codes, a secret and an
 * environment key, and adds two static helpers. configArea chooses the area object the app works
 * with. getAllParams switches on that object's environment() string to decide which serialized
 * parameter class to read from an Intent and turn into a query string. The case strings must match
 * what each subclass returns from environment(), or the call falls through to an empty string.
 */
package com.fenmevo.paperlesssign.params;

import android.content.Intent;

import com.fenmevo.paperlesssign.BuildConfig;
import com.fenmevo.paperlesssign.params.area.AnhuiGDParams;
import com.fenmevo.paperlesssign.params.area.HebeiGDParams;
import com.fenmevo.paperlesssign.params.area.HunanGDParams;
import com.fenmevo.paperlesssign.params.area.JiangxiGDParams;
import com.fenmevo.paperlesssign.params.area.SichuanGDParams;
import com.fenmevo.paperlesssign.params.area.TianjinGDParams;
import com.fenmevo.paperlesssign.params.area.YunnanGDParams;
import com.fenmevo.paperlesssign.params.area.ZhejiangParams;

/**
 * 通用类
 */
public abstract class BaseParams {

    /**
     * 获取当前地区参数
     * @return 当前地区参数
     */
    public static BaseParams configArea(BuildConfig build){
        // The build argument is not read, and each call returns a new TianjinGDParams, so changing
        // the area means editing this line.
        return new TianjinGDParams();
    }
    //获取是否使用https请求
    public abstract boolean needHttps();
    //所属环境
    public abstract String environment();
    //密钥
    public abstract String secretKey();
    //拍照上传配置类型
    public abstract ImageType configType();
    //html路径
    public abstract String htmlPath();
    //拍照上传路径
    public abstract String ocrPath();
    //设备信息配置路径前缀
    public abstract String deviceInfoPre();
    //OCR请求回调成功标识
    public abstract int successCode();
    //OCR请求回调失败标识
    public abstract int errorCode();
    //OCR请求回调取消标识
    public abstract int cancelCode();
    //需要重登陆处理
    public abstract boolean resumeConfig();

    /**
     * 根据环境，拼接所有参数
     * @param intent
     * @param params
     * @return
     */
    public static String getAllParams(Intent intent,BaseParams params){
        // Each case casts the extra to that area's parameter class and calls buildParams. A
        // missing extra is null, so buildParams throws NullPointerException, and an extra of
        // another class throws ClassCastException. Example: environment() "anhui_gd" reads
        // AnhuiGDParams.PaperlessParams from AZT_ALL_PARAMS and returns its "&staffCode=..."
        // string.
        switch (params.environment()){
            case "hebei_gd":
                return ((HebeiGDParams.PaperlessParams)intent.getSerializableExtra(AztInterfaceParams.AZT_ALL_PARAMS)).buildParams();
            case "jiangxi_gd":
                return ((JiangxiGDParams.PaperlessParams)intent.getSerializableExtra(AztInterfaceParams.AZT_ALL_PARAMS)).buildParams();
            case "sichuan_gd":
                return ((SichuanGDParams.PaperlessParams)intent.getSerializableExtra(AztInterfaceParams.AZT_ALL_PARAMS)).buildParams();
            case "zhejiang":
                // zhejiang is the one case that reads the OCR extra as ZhejiangParams.OCRParams
                // instead of the all-params extra.
                return ((ZhejiangParams.OCRParams)intent.getSerializableExtra(AztInterfaceParams.AZT_OCR_PARAMS)).buildParams();
            case "hunan_gd":
                return ((HunanGDParams.PaperlessParams)intent.getSerializableExtra(AztInterfaceParams.AZT_ALL_PARAMS)).buildParams();
            case AnhuiGDParams.ENVIRONMENT_ANHUI_GD:
                return ((AnhuiGDParams.PaperlessParams)intent.getSerializableExtra(AztInterfaceParams.AZT_ALL_PARAMS)).buildParams();
            case "tianjin_gd":
                return ((TianjinGDParams.PaperlessParams)intent.getSerializableExtra(AztInterfaceParams.AZT_ALL_PARAMS)).buildParams();
            case "yunnan_gd":
                return ((YunnanGDParams.PaperlessParams)intent.getSerializableExtra(AztInterfaceParams.AZT_ALL_PARAMS)).buildParams();
        }
        // An environment with no case, such as "anhui" from AnhuiParams or "fujian" from
        // FujianParams, gets an empty string.
        return "";
    }
}
