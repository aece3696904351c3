/*
 * Prepares the page WebView and builds the start URL and a file name from the launching Intent's
 * extras. ConfigWebView enables JavaScript, DOM storage, and file and content access, and swallows
 * long clicks. initUrl picks a route from whichever extras are present and signs order routes with
 * a timestamp and a digest. It then prefixes scheme and host and reports the URL and name through
 * the callback, or reports any exception through errorData.
 */
package com.fenmevo.paperlesssign.utils.web;

import android.content.Intent;

import com.fenmevo.paperlesssign.application.AztApplicationInit;
import com.fenmevo.paperlesssign.interfaces.AztDataCheckCallback;
import com.fenmevo.paperlesssign.params.BaseParams;
import com.fenmevo.paperlesssign.params.area.HubeiParams;
import com.fenmevo.paperlesssign.params.area.ShanghaiTelecomParams;
import com.fenmevo.paperlesssign.utils.AztUtils;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

public class AztWebUtils {

    /**
     * The mixed-content setting reads the static AztApplicationInit.areaParams, which must already
     * be set before this runs.
     */
    public static void ConfigWebView(WebView webView) {
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setMediaPlaybackRequiresUserGesture(true);
        webView.getSettings().setBlockNetworkImage(false);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        if (AztApplicationInit.areaParams.needHttps()) {
            webView.getSettings().setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // Consuming every long click keeps the WebView's own long-press handling, such as text
        // selection menus, from running.
        webView.setOnLongClickListener(v -> true);
    }

    /**
     * Extras are checked in a fixed order, and later matches overwrite aztIndex and aztFileName.
     * With both realname_params and ocr_params, the OCR route wins, and azt_order then replaces
     * either route in most branches.
     */
    public static void initUrl(Intent aztIntent, BaseParams baseParams, AztDataCheckCallback aztDataCheckCallback) {
        try {
            String aztHost = "";
            String aztIndex = "";
            String aztFileName = "";
            if (aztIntent.hasExtra("azt_host")) {
                aztHost = aztIntent.getStringExtra("azt_host");
            }
            if (aztIntent.hasExtra("realname_params")) {
                aztFileName = "realName";
                // aztIndex is still empty here, so += acts as assignment. A repair flag picks the
                // repairPhoto route; otherwise a non-null devices number picks newCustom and null
                // picks oldCustom, each followed by getGH() as staffCode.
                aztIndex += ShanghaiTelecomParams.currentRealName.isRepairFlag() ? "/realname/index.html#/repairPhoto?staffCode=" + ShanghaiTelecomParams.currentRealName.getGH() : (ShanghaiTelecomParams.currentRealName.getDevicesNum() != null ? "/realname/index.html#/newCustom?staffCode=" : "/realname/index.html#/oldCustom?staffCode=") + ShanghaiTelecomParams.currentRealName.getGH();
            }
            if (aztIntent.hasExtra("ocr_params")) {
                aztFileName = "ocr";
                aztIndex = baseParams.ocrPath() + BaseParams.getAllParams(aztIntent, baseParams);
            }
            if (aztIntent.hasExtra("azt_order")) {
                String strTimestamp = System.currentTimeMillis() + "";
                String azt_order = aztIntent.getStringExtra("azt_order");
                String azt_type = "";
                if (aztIntent.hasExtra("azt_type")) {
                    azt_type = aztIntent.getStringExtra("azt_type");
                }
                String sys_code = "";
                if (aztIntent.hasExtra("sys_code")) {
                    sys_code = aztIntent.getStringExtra("sys_code");
                }
                // The digest covers order, millisecond timestamp and baseParams.secretKey()
                // concatenated: order "A1" at time 123 hashes "A1123" followed by the key. Only
                // order, timestamp and digest go into the URL.
                String strOrder = azt_order + strTimestamp + baseParams.secretKey();
                String strHashCode = AztUtils.digest(strOrder);
                // The repair_params extra has a different type per environment: a serialized
                // PaperlessParams for shanghai_telecom and an int repair type for hubei. Any other
                // environment keeps the route set by earlier extras.
                if (aztIntent.hasExtra("repair_params")) {
                    if (AztApplicationInit.areaParams.environment().equals("shanghai_telecom")) {
                        ShanghaiTelecomParams.PaperlessParams aztOrderParams = (ShanghaiTelecomParams.PaperlessParams) aztIntent.getSerializableExtra("repair_params");
                        aztIndex = "/h5/index.html#/rePhotoSH?orderId=" + azt_order + "&strTimestamp=" + strTimestamp + "&strHashCode=" + strHashCode + "&staffCode=" + aztOrderParams.getGH() + "&screenType=android&orderInfo=" + AztApplicationInit.baseGson.toJson(aztOrderParams);
                    } else if (AztApplicationInit.areaParams.environment().equals("hubei")) {
                        // A missing int extra falls back to the SHOW type code. The route swaps
                        // pdfPage for rePhotoHB in the configured html path.
                        int repairType = aztIntent.getIntExtra("repair_params", HubeiParams.PAPERLESS_TYPE.SHOW.getTypeCode());
                        String rePhoto = baseParams.htmlPath().replace("pdfPage", "rePhotoHB");
                        aztIndex = rePhoto + "?orderId=" + azt_order + "&strTimestamp=" + strTimestamp + "&strHashCode=" + strHashCode + "&screenType=android" + HubeiParams.PAPERLESS_TYPE.getMergeUrl(repairType);
                    }
                } else if (aztIntent.hasExtra("reInput_params")) {
                    // reInput_params and faceCheck_params build the same reRecord route, and only
                    // for sichuan_gd.
                    if (AztApplicationInit.areaParams.environment().equals("sichuan_gd")) {
                        aztIndex = "/saferycom/n/h5/#/reRecord?orderId=" + azt_order + "&strTimestamp=" + strTimestamp + "&strHashCode=" + strHashCode + "&screenType=android";
                    }
                } else if (aztIntent.hasExtra("faceCheck_params")) {
                    if (AztApplicationInit.areaParams.environment().equals("sichuan_gd")) {
                        aztIndex = "/saferycom/n/h5/#/reRecord?orderId=" + azt_order + "&strTimestamp=" + strTimestamp + "&strHashCode=" + strHashCode + "&screenType=android";
                    }
                } else if (aztIntent.hasExtra("all_params")) {
                    // Appends whatever BaseParams.getAllParams builds, in place of the
                    // businessType and sysCode pair used by the default branch.
                    aztIndex = baseParams.htmlPath() + "?orderId=" + azt_order + "&strTimestamp=" + strTimestamp + "&strHashCode=" + strHashCode + "&screenType=android" + BaseParams.getAllParams(aztIntent, baseParams);
                } else {
                    aztIndex = baseParams.htmlPath() + "?orderId=" + azt_order + "&strTimestamp=" + strTimestamp + "&strHashCode=" + strHashCode + "&screenType=android" + "&businessType=" + azt_type + "&sysCode=" + sys_code;
                }
            }
            String url = aztHost;
            if (!aztIndex.equals("")) {
                url = (baseParams.needHttps() ? "https://" : "http://") + aztHost + aztIndex;
            }
            if (aztFileName.equals("")) {
                aztFileName = "test";
            }
            // The check ignores case, but the split matches "orderId=" exactly. For
            // "...?orderId=A1&strTimestamp=123" the name becomes "A1", and an order id at the very
            // end of the URL is taken whole.
            if (url.toLowerCase().contains("orderid")) {
                aztFileName = url.split("orderId=")[1].split("&")[0];
            } else if (aztFileName.equals("realName")) {
                if (AztApplicationInit.areaParams.environment().equals("shanghai_telecom")) {
                    aztFileName = "realName" + ShanghaiTelecomParams.currentRealName.getOrderId();
                }
            }
            // URLs containing both markers have their host and path segment replaced with fixed
            // alternatives before being returned.
            if (url.contains("19090") && url.contains("esignwzh")) {
                url = url.replace("203.0.113.10:19090", "portal.example").replace("esignwzh", "esigntest");
            }
            aztDataCheckCallback.getResult(url, aztFileName);
        } catch (Exception e) {
            // Any exception while assembling, such as a null static record or params object, goes
            // to errorData with a fixed prefix and the exception's message instead of a URL.
            aztDataCheckCallback.errorData("参数组装失败：" + e.getLocalizedMessage());
        }
    }
}
