/*
 * Launches the paperless signing web screens for many regional and business modes, each through a
 * static entry point that ends in startActivityForResult on AztPaperlessSignActivity or
 * AztPaperlessSignOldActivity. Every entry point reaches resumeAllConfigs, directly or through
 * another launcher. resumeAllConfigs asks for storage, camera and phone-state permissions and,
 * only when all are granted, resets shared static state in AztApplicationInit, AztBaseParams and
 * ShanghaiTelecomParams before calling back. The launcher's callback then writes any mode flags
 * into static fields, fills Intent extras such as azt_host and azt_order, and starts the activity.
 * Otherwise it shows a toast asking for every permission. Some launchers first push an order to a
 * server and open the screen with the URL it returns.
 */
package com.fenmevo.paperlesssign.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.fenmevo.paperlesssign.activity.AztPaperlessSignActivity;
import com.fenmevo.paperlesssign.activity.AztPaperlessSignOldActivity;
import com.fenmevo.paperlesssign.application.AztApplicationInit;
import com.fenmevo.paperlesssign.bean.AztActionBar;
import com.fenmevo.paperlesssign.interfaces.AztAnhuiUrlListener;
import com.fenmevo.paperlesssign.interfaces.AztFaceCheckListener;
import com.fenmevo.paperlesssign.interfaces.AztOpenListener;
import com.fenmevo.paperlesssign.interfaces.AztOrderStatusCallback;
import com.fenmevo.paperlesssign.interfaces.AztSuccessListener;
import com.fenmevo.paperlesssign.params.AztBaseParams;
import com.fenmevo.paperlesssign.params.area.AnhuiGDParams;
import com.fenmevo.paperlesssign.params.area.AnhuiParams;
import com.fenmevo.paperlesssign.params.area.CloudParams;
import com.fenmevo.paperlesssign.params.area.GuangdongParams;
import com.fenmevo.paperlesssign.params.area.HebeiGDParams;
import com.fenmevo.paperlesssign.params.area.HubeiGDParams;
import com.fenmevo.paperlesssign.params.area.HubeiParams;
import com.fenmevo.paperlesssign.params.area.HunanGDParams;
import com.fenmevo.paperlesssign.params.area.HunanParams;
import com.fenmevo.paperlesssign.params.area.JiangxiGDParams;
import com.fenmevo.paperlesssign.params.area.ShandongParams;
import com.fenmevo.paperlesssign.params.area.ShanghaiTelecomParams;
import com.fenmevo.paperlesssign.params.area.SichuanGDParams;
import com.fenmevo.paperlesssign.params.area.TianjinGDParams;
import com.fenmevo.paperlesssign.params.area.YunnanGDParams;
import com.fenmevo.paperlesssign.params.area.ZhejiangParams;
import com.fenmevo.paperlesssign.permissions.OnPermission;
import com.fenmevo.paperlesssign.permissions.Permission;
import com.fenmevo.paperlesssign.permissions.XXPermissions;
import com.fenmevo.paperlesssign.utils.compress.Compressor;
import com.fenmevo.paperlesssign.utils.logger.Logger;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no instance state: all methods are static and share data only through static fields of
 * AztApplicationInit and the area params classes. Any flag a launcher sets must be written inside
 * the granted branch, after resumeAllConfigs has done its reset, or the reset would overwrite it.
 */
public class AztOpenPaperlessUtils {

    // Requests the needed permissions and, once all are granted, resets the shared configuration.
    public static void resumeAllConfigs(Context context, String host, AztOpenListener listener) {
        // The outcome arrives only through the OnPermission callback, not as a return value. Work
        // that needs the reset state must therefore live in the listener rather than after this
        // call.
        XXPermissions.with(context)
                .permission(Permission.Group.STORAGE)
                .permission(Manifest.permission.CAMERA)
                .permission(Manifest.permission.READ_PHONE_STATE)
                .request(new OnPermission() {
                    @Override
                    public void hasPermission(List<String> granted, boolean all) {
                        // all is true only when every requested permission was granted. A partial
                        // grant skips the reset entirely and reports false, so the previous static
                        // state stays in place.
                        if (all) {
                            // HOST_URL takes whatever host the launcher passed, including an empty
                            // string from the URL-only overloads. LOCAL_TEST is forced back to
                            // false so a previous test launch cannot carry over into this one.
                            AztApplicationInit.HOST_URL = host;
                            AztBaseParams.LOCAL_TEST = false;
                            // Clearing currentRealName here means the real-name launchers must
                            // assign it again after this callback, which they do inside their
                            // granted branch.
                            ShanghaiTelecomParams.currentRealName = null;
                            // A fresh Compressor (quality 75, JPEG) replaces the shared one on
                            // every granted call. Any order folder chosen earlier through
                            // addOrderPath or setOrderPath on the old instance is no longer on
                            // baseCompressor.
                            AztApplicationInit.baseCompressor = new Compressor(context).setQuality(75).setCompressFormat(Bitmap.CompressFormat.JPEG);
                            // The web log file is removed on the new compressor before any upload
                            // starts.
                            AztApplicationInit.baseCompressor.deleteWebLogFile();
                            // An empty host skips the device-info upload. Launchers that pass ""
                            // as host therefore never upload device info, while their azt_host
                            // extra can still carry a full URL.
                            if (!host.equals("")) {
                                DeviceUtils.uploadDeviceInfo(context, host);
                            }
                            // This upload depends only on an exception file existing, not on the
                            // host. With an empty host it is still called, with "".
                            if (AztApplicationInit.baseCompressor.existExceptionFile()) {
                                DeviceUtils.uploadExceptionFile(context, host);
                            }
                            // The listener runs only after every reset step above, so a launcher's
                            // granted branch always sees the fresh compressor and cleared flags.
                            listener.onPermissionCheck(true);
                        } else {
                            listener.onPermissionCheck(false);
                        }
                    }

                    @Override
                    public void noPermission(List<String> denied, boolean never) {
                        // Denial reports false whether or not the user chose never to be asked
                        // again. Both cases reach the same toast in the launchers.
                        listener.onPermissionCheck(false);
                    }
                });
    }

    /**
     * Delegates with an empty sysCode, so the activity still receives a sys_code extra, holding
     * "".
     */
    public static void toAztPaperlessCommon(Activity context, String host, String order, int requestCode) {
        toAztPaperlessCommon(context, host, order, "", requestCode);
    }

    /**
     * Host, order and sysCode go into the extras azt_host, azt_order and sys_code. Without all
     * permissions, only a short toast is shown and no activity starts.
     */
    public static void toAztPaperlessCommon(Activity context, String host, String order,
                                            String sysCode, int requestCode) {
        resumeAllConfigs(context, host, (granted) -> {
            if (granted) {
                Intent intent = new Intent(context, AztPaperlessSignActivity.class);
                intent.putExtra("azt_host", host);
                intent.putExtra("azt_order", order);
                intent.putExtra("sys_code", sysCode);
                context.startActivityForResult(intent, requestCode);
            } else {
                Toast.makeText(context, "请授予全部权限再打开！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Same extras as the common launcher except sys_code, and it opens AztPaperlessSignOldActivity
     * instead.
     */
    public static void toAztPaperlessCommonOld(Activity context, String host, String order, int requestCode) {
        resumeAllConfigs(context, host, (granted) -> {
            if (granted) {
                Intent intent = new Intent(context, AztPaperlessSignOldActivity.class);
                intent.putExtra("azt_host", host);
                intent.putExtra("azt_order", order);
                context.startActivityForResult(intent, requestCode);
            } else {
                Toast.makeText(context, "请授予全部权限再打开！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Takes a ready URL rather than host plus order. It passes "" as host to the reset, so
     * HOST_URL becomes empty and device info is not uploaded, and the URL travels only in
     * azt_host.
     */
    public static void toAztPaperlessCommonOld(Activity context, String url, int requestCode) {
        resumeAllConfigs(context, "", (granted) -> {
            if (granted) {
                Intent intent = new Intent(context, AztPaperlessSignOldActivity.class);
                intent.putExtra("azt_host", url);
                context.startActivityForResult(intent, requestCode);
            } else {
                Toast.makeText(context, "请授予全部权限再打开！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Used as the final step after a server push in toAztPaperlessSHTelecom and
     * toAztPaperlessHubeiGD. Because it calls resumeAllConfigs again with an empty host, it
     * rebuilds baseCompressor and clears HOST_URL a second time before launching.
     */
    public static void toAztPaperlessCommon(Activity context, String url, int requestCode) {
        resumeAllConfigs(context, "", (granted) -> {
            if (granted) {
                Intent intent = new Intent(context, AztPaperlessSignActivity.class);
                intent.putExtra("azt_host", url);
                context.startActivityForResult(intent, requestCode);
            } else {
                Toast.makeText(context, "请授予全部权限再打开！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Opens the new activity with a fixed title extra plus the access and verify tokens returned
     * by a face-check order push. Those tokens may be empty, as toAztPaperlessCloudFace passes "".
     */
    public static void toAztPaperlessFaceCheck(Activity context, String url, String accessToken, String verifyToken, int requestCode) {
        resumeAllConfigs(context, "", (granted) -> {
            if (granted) {
                Intent intent = new Intent(context, AztPaperlessSignActivity.class);
                intent.putExtra("azt_host", url);
                intent.putExtra("titleContent", "活体认证");
                intent.putExtra("accessToken", accessToken);
                intent.putExtra("verifyToken", verifyToken);
                context.startActivityForResult(intent, requestCode);
            } else {
                Toast.makeText(context, "请授予全部权限再打开！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The order id is read from params, and the whole params object is also attached under
     * all_params. The activity therefore gets both the id on its own and the full set.
     */
    public static void toAztPaperlessSichuanGD(Activity context, String host,
                                               SichuanGDParams.PaperlessParams params, int requestCode) {
        resumeAllConfigs(context, host, (granted) -> {
            if (granted) {
                Intent intent = new Intent(context, AztPaperlessSignActivity.class);
                intent.putExtra("azt_host", host);
                intent.putExtra("azt_order", params.getOrderId());
                intent.putExtra("all_params", params);
                context.startActivityForResult(intent, requestCode);
            } else {
                Toast.makeText(context, "请授予全部权限再打开！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Same extra layout as toAztPaperlessSichuanGD: azt_order from params.getOrderId() and the
     * full object under all_params.
     */
    public static void toAztPaperlessHebeiGD(Activity context, String host,
                                             HebeiGDParams.PaperlessParams params, int requestCode) {
        resumeAllConfigs(context, host, (granted) -> {
            if (granted) {
                Intent intent = new Intent(context, AztPaperlessSignActivity.class);
                intent.putExtra("azt_host", host);
                intent.putExtra("azt_order", params.getOrderId());
                intent.putExtra("all_params", params);
                context.startActivityForResult(intent, requestCode);
            } else {
                Toast.makeText(context, "请授予全部权限再打开！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Same extra layout as the other GD launchers, with TianjinGDParams carried under all_params.
     */
    public static void toAztPaperlessTianjinGD(Activity context, String host,
                                               TianjinGDParams.PaperlessParams params, int requestCode) {
        resumeAllConfigs(context, host, (granted) -> {
            if (granted) {
                Intent intent = new Intent(context, AztPaperlessSignActivity.class);
                intent.putExtra("azt_host", host);
                intent.putExtra("azt_order", params.getOrderId());
                intent.putExtra("all_params", params);
                context.startActivityForResult(intent, requestCode);
            } else {
                Toast.makeText(context, "请授予全部权限再打开！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Same extra layout as the other GD launchers, with AnhuiGDParams carried under all_params.
     */
    public static void toAztPaperlessAnhuiGD(Activity context, String host,
                                         AnhuiGDParams.PaperlessParams params, int requestCode) {
        resumeAllConfigs(context, host, (granted) -> {
            if (granted) {
                Intent intent = new Intent(context, AztPaperlessSignActivity.class);
                intent.putExtra("azt_host", host);
                intent.putExtra("azt_order", params.getOrderId());
                intent.putExtra("all_params", params);
                context.startActivityForResult(intent, requestCode);
            } else {
                Toast.makeText(context, "请授予全部权限再打开！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * siteMark is passed under the azt_type extra, the only difference from the four-argument
     * common launcher apart from sys_code being absent.
     */
    public static void toAztPaperlessFujian(Activity context, String host, String order,
                                            String siteMark, int requestCode) {
        resumeAllConfigs(context, host, (granted) -> {
            if (granted) {
                Intent intent = new Intent(context, AztPaperlessSignActivity.class);
                intent.putExtra("azt_host", host);
                intent.putExtra("azt_order", order);
                intent.putExtra("azt_type", siteMark);
                context.startActivityForResult(intent, requestCode);
            } else {
                Toast.makeText(context, "请授予全部权限再打开！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * isCloud goes into a static field through GuangdongParams.setCloud, not into the Intent.
     * resumeAllConfigs does not reset that field, so it keeps its value until another Guangdong
     * launch sets it.
     */
    public static void toAztPaperlessGuangdong(Activity context, String host, String orderId,
                                               boolean isCloud, int requestCode) {
        resumeAllConfigs(context, host, (granted) -> {
            if (granted) {
                Intent intent = new Intent(context, AztPaperlessSignActivity.class);
                intent.putExtra("azt_host", host);
                intent.putExtra("azt_order", orderId);
                GuangdongParams.setCloud(isCloud);
                context.startActivityForResult(intent, requestCode);
            } else {
                Toast.makeText(context, "请授予全部权限再打开！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * isRepair is stored statically through HunanParams.setRepair before the old activity starts.
     * The reset does not touch it, so it persists until the next Hunan launch.
     */
    public static void toAztPaperlessHunan(Activity context, String host, String orderId,
                                           boolean isRepair, int requestCode) {
        resumeAllConfigs(context, host, (granted) -> {
            if (granted) {
                Intent intent = new Intent(context, AztPaperlessSignOldActivity.class);
                intent.putExtra("azt_host", host);
                intent.putExtra("azt_order", orderId);
                HunanParams.setRepair(isRepair);
                context.startActivityForResult(intent, requestCode);
            } else {
                Toast.makeText(context, "请授予全部权限再打开！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * allUrl serves both as the host given to resumeAllConfigs, becoming HOST_URL and the
     * device-info upload target, and as the azt_host extra. No separate order extra is sent.
     */
    public static void toAztPaperlessHunanAllUrl(Activity context, String allUrl, boolean isRepair, int requestCode) {
        resumeAllConfigs(context, allUrl, (granted) -> {
            if (granted) {
                Intent intent = new Intent(context, AztPaperlessSignOldActivity.class);
                intent.putExtra("azt_host", allUrl);
                HunanParams.setRepair(isRepair);
                context.startActivityForResult(intent, requestCode);
            } else {
                Toast.makeText(context, "请授予全部权限再打开！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The OCR params travel whole under ocr_params, and a prebuilt AztActionBar supplies the
     * screen title. No azt_order extra is set.
     */
    public static void toAztPaperlessZhejiangOCR(Activity context, String host, ZhejiangParams.OCRParams params, int requestCode) {
        resumeAllConfigs(context, host, (granted) -> {
            if (granted) {
                Intent intent = new Intent(context, AztPaperlessSignActivity.class);
                intent.putExtra("azt_host", host);
                intent.putExtra("ocr_params", params);
                intent.putExtra("azt_actionbar", new AztActionBar(new AztActionBar.Builder("OCR识别")));
                context.startActivityForResult(intent, requestCode);
            } else {
                Toast.makeText(context, "请授予全部权限再打开！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void toAztPaperlessCommonLocalTest(Activity context, String host, String order, int requestCode) {
        resumeAllConfigs(context, host, (granted) -> {
            if (granted) {
                // Must follow the reset, because resumeAllConfigs has just set LOCAL_TEST to
                // false. Setting it before the permission request would be overwritten.
                AztBaseParams.LOCAL_TEST = true;
                Intent intent = new Intent(context, AztPaperlessSignActivity.class);
                intent.putExtra("azt_host", host);
                intent.putExtra("azt_order", order);
                context.startActivityForResult(intent, requestCode);
            } else {
                Toast.makeText(context, "请授予全部权限再打开！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void toAztPaperlessZhejiangOCRTest(Activity context, String host, ZhejiangParams.OCRParams params, int requestCode) {
        resumeAllConfigs(context, host, (granted) -> {
            if (granted) {
                // Same ordering rule as the common local-test launcher: LOCAL_TEST is set only
                // after the reset has run.
                AztBaseParams.LOCAL_TEST = true;
                Intent intent = new Intent(context, AztPaperlessSignActivity.class);
                intent.putExtra("azt_host", host);
                intent.putExtra("ocr_params", params);
                intent.putExtra("azt_actionbar", new AztActionBar(new AztActionBar.Builder("OCR识别")));
                context.startActivityForResult(intent, requestCode);
            } else {
                Toast.makeText(context, "请授予全部权限再打开！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void toAztPaperlessSHTelecomRealName(final Activity context, String url, final ShanghaiTelecomParams.RealNameParams params, final int requestCode) {
        resumeAllConfigs(context, url, (granted) -> {
            if (granted) {
                // STAFF_CODE is taken from the GH value of the real-name params.
                ShanghaiTelecomParams.STAFF_CODE = params.getGH();
                // Assigned after the reset has cleared currentRealName. The params reach the next
                // screen only through this static field, since the realname_params extra below is
                // an empty string.
                ShanghaiTelecomParams.currentRealName = params;

                // configShTelParams receives the GH value as both its first and fourth argument,
                // with channel code and order id in between.
                AztApplicationInit.configShTelParams(
                        ShanghaiTelecomParams.currentRealName.getGH(),
                        ShanghaiTelecomParams.currentRealName.getChannelCode(),
                        ShanghaiTelecomParams.currentRealName.getOrderId(),
                        ShanghaiTelecomParams.currentRealName.getGH()
                );

                Intent intent = new Intent(context, AztPaperlessSignActivity.class);
                intent.putExtra("azt_host", url);
                intent.putExtra("realname_params", "");
                // Only this launcher forwards isTest. The repair variant below sends no isTest
                // extra.
                intent.putExtra("isTest", params.getIsTest());
                intent.putExtra("azt_actionbar", new AztActionBar(new AztActionBar.Builder("实名制")));
                context.startActivityForResult(intent, requestCode);
            } else {
                Toast.makeText(context, "请授予全部权限再打开！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void toAztPaperlessSHTelecomRealName(final Activity context, String url, String realNameParams, final int requestCode) {
        // Parses the JSON string with the shared Gson instance into RealNameParams and delegates.
        // All further checks happen in the object overload.
        final ShanghaiTelecomParams.RealNameParams params = AztApplicationInit.baseGson.fromJson(realNameParams, ShanghaiTelecomParams.RealNameParams.class);
        toAztPaperlessSHTelecomRealName(context, url, params, requestCode);
    }

    public static void toAztPaperlessSHTelecomRealName(final Activity context, String url, String realNameParams, final Intent params, final int requestCode) {
        // Maps optional Intent extras onto the constructor by position: each absent key becomes
        // null, while several positions get fixed values ("", "60", "wmh", "", false). The three
        // numeric keys are read with getIntExtra and turned into text, so devicesNum 3 gives "3".
        // A present extra stored as a non-int yields "-1" from the default.
        ShanghaiTelecomParams.RealNameParams input = new ShanghaiTelecomParams.RealNameParams(
                params.hasExtra("uuId") ? params.getStringExtra("uuId") : null,
                params.hasExtra("job_number") ? params.getStringExtra("job_number") : null,
                params.hasExtra("IP") ? params.getStringExtra("IP") : null,
                "", "60", realNameParams,
                params.hasExtra("orderId") ? params.getStringExtra("orderId") : null,
                "wmh",
                params.hasExtra("water_mark") ? params.getStringExtra("water_mark") : null,
                params.hasExtra("busiName") ? params.getStringExtra("busiName") : null,
                params.hasExtra("customerId") ? params.getStringExtra("customerId") : null,

                params.hasExtra("channelcode") ? params.getStringExtra("channelcode") : null,
                params.hasExtra("certUuid") ? params.getStringExtra("certUuid") : null,
                params.hasExtra("certUuidOfCom") ? params.getStringExtra("certUuidOfCom") : null,
                "",
                params.hasExtra("devicesNum") ? (params.getIntExtra("devicesNum", -1) + "") : null,

                params.hasExtra("commission") ? (params.getIntExtra("commission", -1) + "") : null,
                params.hasExtra("devicesNo") ? params.getStringExtra("devicesNo") : null,
                params.hasExtra("customerType") ? (params.getIntExtra("customerType", -1) + "") : null,
                params.hasExtra("propertyOwnerId") ? params.getStringExtra("propertyOwnerId") : null,
                params.hasExtra("businessScenario") ? params.getStringExtra("businessScenario") : null,

                params.hasExtra("acceptCustomer") ? params.getStringExtra("acceptCustomer") : null,
                params.hasExtra("userMold") ? params.getStringExtra("userMold") : null,
                params.hasExtra("infoOwner") ? params.getStringExtra("infoOwner") : null,
                params.hasExtra("name") ? params.getStringExtra("name") : null,
                params.hasExtra("idMold") ? params.getStringExtra("idMold") : null,

                params.hasExtra("verificationType") ? params.getStringExtra("verificationType") : null,
                params.hasExtra("nation") ? params.getStringExtra("nation") : null,
                params.hasExtra("idNum") ? params.getStringExtra("idNum") : null,
                params.hasExtra("extraJson") ? params.getStringExtra("extraJson") : null,
                false,

                params.hasExtra("BusiScene") ? params.getStringExtra("BusiScene") : null,
                params.hasExtra("orgId") ? params.getStringExtra("orgId") : null
        );
        // ISWLW is applied only when present. Exactly "Y" enables it and any other text, for
        // example "N", calls configWLW(false).
        if (params.hasExtra("ISWLW")) {
            input.configWLW(params.getStringExtra("ISWLW").equals("Y"));
        }
        // Hands off to the object overload, which performs the permission check, static setup and
        // launch.
        toAztPaperlessSHTelecomRealName(context, url, input, requestCode);
    }

    public static void toAztPaperlessSHTelecomRealNameRepair(final Activity context, String url, final ShanghaiTelecomParams.RealNameParams params, final int requestCode) {
        resumeAllConfigs(context, url, (granted) -> {
            if (granted) {
                ShanghaiTelecomParams.STAFF_CODE = params.getGH();
                // setRepairFlag mutates the caller's params object before it is stored as
                // currentRealName, so the caller sees the flag set afterwards.
                params.setRepairFlag(true);
                ShanghaiTelecomParams.currentRealName = params;

                AztApplicationInit.configShTelParams(
                        ShanghaiTelecomParams.currentRealName.getGH(),
                        ShanghaiTelecomParams.currentRealName.getChannelCode(),
                        ShanghaiTelecomParams.currentRealName.getOrderId(),
                        ShanghaiTelecomParams.currentRealName.getGH()
                );

                Intent intent = new Intent(context, AztPaperlessSignActivity.class);
                intent.putExtra("azt_host", url);
                // Like the non-repair launcher, the params reach the screen through the static
                // field, with an empty realname_params extra. Unlike it, no isTest extra is added.
                intent.putExtra("realname_params", "");
                intent.putExtra("azt_actionbar", new AztActionBar(new AztActionBar.Builder("实名制")));
                context.startActivityForResult(intent, requestCode);
            } else {
                Toast.makeText(context, "请授予全部权限再打开！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void toAztPaperlessSHTelecomRealNameRepair(final Activity context, String url, String realNameParams, final int requestCode) {
        // Parses with the shared Gson instance and delegates to the object-based repair launcher.
        final ShanghaiTelecomParams.RealNameParams params = AztApplicationInit.baseGson.fromJson(realNameParams, ShanghaiTelecomParams.RealNameParams.class);
        toAztPaperlessSHTelecomRealNameRepair(context, url, params, requestCode);
    }

    public static void toAztPaperlessSHTelecomRealNameRepair(final Activity context, String url, String realNameParams, final Intent params, final int requestCode) {
        // The orderId extra is the starting value. If inputJson holds an orderId it wins, so extra
        // "A" plus inputJson {"orderId":"B"} yields "B".
        String orderId = params.hasExtra("orderId") ? params.getStringExtra("orderId") : null;
        if (params.hasExtra("inputJson")) {
            try {
                JSONObject jsonObject = new JSONObject(params.getStringExtra("inputJson"));
                if (jsonObject.has("orderId")) {
                    orderId = jsonObject.getString("orderId");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Same positional mapping as the non-repair Intent overload, except the order id chosen
        // above and true in place of false at the boolean position.
        ShanghaiTelecomParams.RealNameParams input = new ShanghaiTelecomParams.RealNameParams(
                params.hasExtra("uuId") ? params.getStringExtra("uuId") : null,
                params.hasExtra("job_number") ? params.getStringExtra("job_number") : null,
                params.hasExtra("IP") ? params.getStringExtra("IP") : null,
                "", "60", realNameParams,
                orderId,
                "wmh",
                params.hasExtra("water_mark") ? params.getStringExtra("water_mark") : null,
                params.hasExtra("busiName") ? params.getStringExtra("busiName") : null,
                params.hasExtra("customerId") ? params.getStringExtra("customerId") : null,

                params.hasExtra("channelcode") ? params.getStringExtra("channelcode") : null,
                params.hasExtra("certUuid") ? params.getStringExtra("certUuid") : null,
                params.hasExtra("certUuidOfCom") ? params.getStringExtra("certUuidOfCom") : null,
                "",
                params.hasExtra("devicesNum") ? (params.getIntExtra("devicesNum", -1) + "") : null,

                params.hasExtra("commission") ? (params.getIntExtra("commission", -1) + "") : null,
                params.hasExtra("devicesNo") ? params.getStringExtra("devicesNo") : null,
                params.hasExtra("customerType") ? (params.getIntExtra("customerType", -1) + "") : null,
                params.hasExtra("propertyOwnerId") ? params.getStringExtra("propertyOwnerId") : null,
                params.hasExtra("businessScenario") ? params.getStringExtra("businessScenario") : null,

                params.hasExtra("acceptCustomer") ? params.getStringExtra("acceptCustomer") : null,
                params.hasExtra("userMold") ? params.getStringExtra("userMold") : null,
                params.hasExtra("infoOwner") ? params.getStringExtra("infoOwner") : null,
                params.hasExtra("name") ? params.getStringExtra("name") : null,
                params.hasExtra("idMold") ? params.getStringExtra("idMold") : null,

                params.hasExtra("verificationType") ? params.getStringExtra("verificationType") : null,
                params.hasExtra("nation") ? params.getStringExtra("nation") : null,
                params.hasExtra("idNum") ? params.getStringExtra("idNum") : null,
                params.hasExtra("extraJson") ? params.getStringExtra("extraJson") : null,
                true,

                params.hasExtra("BusiScene") ? params.getStringExtra("BusiScene") : null,
                params.hasExtra("orgId") ? params.getStringExtra("orgId") : null
                );
        if (params.hasExtra("ISWLW")) {
            input.configWLW(params.getStringExtra("ISWLW").equals("Y"));
        }
        // Launches through toAztPaperlessSHTelecomRealName, not through
        // toAztPaperlessSHTelecomRealNameRepair. setRepairFlag is therefore not called, and the
        // isTest extra is added.
        toAztPaperlessSHTelecomRealName(context, url, input, requestCode);
    }

    public static void toAztPaperlessSHTelecom(final Activity context, String url, ShanghaiTelecomParams.PaperlessParams params, final AztOrderStatusCallback callback, final int requestCode) {
        resumeAllConfigs(context, url, (granted) -> {
            if (granted) {
                // Defaults to "" so that a parse error, or a missing OperID key, leaves STAFF_CODE
                // empty instead of stopping the launch.
                String staffCode = "";
                try {
                    JSONObject jsonObject = new JSONObject(params.getExtraParams());
                    staffCode = jsonObject.getString("OperID");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Unlike the real-name flow, STAFF_CODE here comes from OperID in extraParams, not
                // from GH.
                ShanghaiTelecomParams.STAFF_CODE = staffCode;
                final String orderId = params.getOrderId();

                AztApplicationInit.configShTelParams(
                        params.getGH(),
                        params.getChannelCode(),
                        params.getOrderId(),
                        params.getGH()
                );

                // Reuses an existing local folder for this order when present, or creates one
                // otherwise. Both calls return a compressor that replaces the shared one.
                if (!AztApplicationInit.baseCompressor.existOrder(orderId)) {
                    AztApplicationInit.baseCompressor = AztApplicationInit.baseCompressor.addOrderPath(orderId);
                } else {
                    AztApplicationInit.baseCompressor = AztApplicationInit.baseCompressor.setOrderPath(orderId);
                }
                Logger.e("创建" + orderId + "相关的本地存储文件夹完成...");
                // Sends the Gson serialization of params merged with the extraParams JSON through
                // AztUtils.combineJson. The result comes back through exactly one of the three
                // listener methods.
                ShanghaiTelecomParams.pushOrder(url, AztUtils.combineJson(AztApplicationInit.baseGson.toJson(params), params.getExtraParams()), new AztSuccessListener() {
                    @Override
                    public void onSuccess(String url) {
                        // The returned url shadows the outer one and is opened as a full address
                        // through the URL-only common launcher, which repeats the permission check
                        // and reset.
                        toAztPaperlessCommon(context, url, requestCode);
                    }

                    @Override
                    public void onTips(String tips) {
                        // Only the tips path notifies the caller through callback.onFinish. The
                        // error path below just shows the message.
                        Toast.makeText(context, tips, Toast.LENGTH_SHORT).show();
                        callback.onFinish();
                    }

                    @Override
                    public void onError(String errorMsg) {
                        Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
                    }
                });
            } else {
                Toast.makeText(context, "请授予全部权限再打开！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void toAztPaperlessSHTelecom(final Activity context, String url, String params, final AztOrderStatusCallback callback, int requestCode) {
        // Parses the JSON string into PaperlessParams with the shared Gson instance and delegates
        // to the object overload.
        ShanghaiTelecomParams.PaperlessParams paperlessParams = AztApplicationInit.baseGson.fromJson(params, ShanghaiTelecomParams.PaperlessParams.class);
        toAztPaperlessSHTelecom(context, url, paperlessParams, callback, requestCode);
    }

    /**
     * Skips the server push and folder setup of the normal flow. It only configures the shared
     * parameters and attaches the whole params object under repair_params, with a repair title
     * bar.
     */
    public static void toAztPaperlessSHTelecomRepair(Activity context, String url, ShanghaiTelecomParams.PaperlessParams params, final int requestCode) {
        resumeAllConfigs(context, url, (granted) -> {
            if (granted) {
                AztApplicationInit.configShTelParams(
                        params.getGH(),
                        params.getChannelCode(),
                        params.getOrderId(),
                        params.getGH()
                );

                Intent intent = new Intent(context, AztPaperlessSignActivity.class);
                intent.putExtra("azt_host", url);
                intent.putExtra("azt_order", params.getOrderId());
                intent.putExtra("repair_params", params);
                intent.putExtra("azt_actionbar", new AztActionBar(new AztActionBar.Builder("无纸化补拍")));
                context.startActivityForResult(intent, requestCode);
            } else {
                Toast.makeText(context, "请授予全部权限再打开！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void toAztPaperlessSiChuanGDRepair(Activity context, String url, String orderId, String reInputJson, int requestCode) {
        resumeAllConfigs(context, url, (granted) -> {
            if (granted) {
                // The re-input JSON is kept both in a static field and in the reInput_params
                // extra.
                SichuanGDParams.currentReInputString = reInputJson;
                Intent intent = new Intent(context, AztPaperlessSignActivity.class);
                intent.putExtra("azt_host", url);
                intent.putExtra("azt_order", orderId);
                intent.putExtra("reInput_params", reInputJson);
                intent.putExtra("azt_actionbar", new AztActionBar(new AztActionBar.Builder("无纸化稽核补录")));
                context.startActivityForResult(intent, requestCode);
            } else {
                Toast.makeText(context, "请授予全部权限再打开！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void toAztPaperlessSiChuanGDFaceCheck(Activity context, String url, String orderJson, int requestCode) {
        resumeAllConfigs(context, url, (granted) -> {
            if (granted) {
                // The order JSON is pushed first. Only a successful push opens the face-check
                // screen, with the url and tokens the server returned.
                SichuanGDParams.pushOrder(url, orderJson, new AztFaceCheckListener() {
                    @Override
                    public void onSuccess(String url, String accessToken, String verifyToken) {
                        toAztPaperlessFaceCheck(context, url, accessToken, verifyToken, requestCode);
                    }

                    @Override
                    public void onTips(String tips) {
                        Toast.makeText(context, tips, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(String errorMsg) {
                        Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
                    }
                });
            } else {
                Toast.makeText(context, "请授予全部权限再打开！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void toAztPaperlessCloudFace(Activity context, String url, String orderJson, int requestCode) {
        resumeAllConfigs(context, url, (granted) -> {
            if (granted) {
                CloudParams.pushOrder(url, orderJson, new AztFaceCheckListener() {
                    @Override
                    public void onSuccess(String url, String accessToken, String verifyToken) {
                        // Here the returned tokens are not forwarded: empty access and verify
                        // tokens are passed, and only the url is used.
                        toAztPaperlessFaceCheck(context, url, "", "", requestCode);
                    }

                    @Override
                    public void onTips(String tips) {
                        Toast.makeText(context, tips, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(String errorMsg) {
                        Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
                    }
                });
            } else {
                Toast.makeText(context, "请授予全部权限再打开！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void toAztPaperlessAnHuiTelecom(Activity context, String host, String orderId, String staffCode, String regionId, String channelId, int requestCode) {
        resumeAllConfigs(context, host, (granted) -> {
            if (granted) {
                // The four required values are checked in order. The first empty one shows a long
                // toast naming it and returns before any request is sent.
                if (orderId.length() == 0) {
                    Toast.makeText(context, "请设置orderId", Toast.LENGTH_LONG).show();
                    return;
                }
                if (staffCode.length() == 0) {
                    Toast.makeText(context, "请设置staffCode", Toast.LENGTH_LONG).show();
                    return;
                }
                if (regionId.length() == 0) {
                    Toast.makeText(context, "请设置regionId", Toast.LENGTH_LONG).show();
                    return;
                }
                if (channelId.length() == 0) {
                    Toast.makeText(context, "请设置channelId", Toast.LENGTH_LONG).show();
                    return;
                }
                // Builds the input JSON by plain formatting, so staffCode S1, regionId R1 and
                // channelId C1 give {"staffCode":"S1","regionId":"R1","channelId":"C1"}.
                String input = String.format("{\"staffCode\":\"%s\",\"regionId\":\"%s\",\"channelId\":\"%s\"}", staffCode, regionId, channelId);
                // Only orderId varies here. Every other field of the contractRoot body is a fixed
                // literal in the template.
                String custom = String.format("{\"contractRoot\":{\"svcCont\":{\"orderId\":\"%s\",\"sysCode\":\"ZHYW\"},\"tcpCont\":{\"appKey\":\"YOUR_APP_KEY\",\"reqTime\":\"20230220153147482\",\"sign\":\"YOUR_SIGN\",\"svcCode\":\"wzh.order.h5ForZhyw\",\"transactionId\":\"ahdx20230220151627571703041228800\",\"version\":\"V1.0\"}}}\n", orderId);
                AnhuiParams.pushOrder(host, input, custom, new AztAnhuiUrlListener() {
                    @Override
                    public void onSuccess(String url) {
                        String parseUrl = "";
                        AnhuiParams params = new AnhuiParams();
                        if (params.needHttps()) {
                            parseUrl = "https://" + host + AnhuiParams.releaseHtml + url;
                        } else {
                            parseUrl = "http://" + host + AnhuiParams.debugHtml + url;
                        }
                        Intent intent = new Intent(context, AztPaperlessSignOldActivity.class);
                        intent.putExtra("azt_host", parseUrl);
                        context.startActivityForResult(intent, requestCode);
                    }

                    @Override
                    public void onFail(String msg) {
                        // Failure shows the server message in a long toast and does not start any
                        // activity.
                        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                    }
                });
            } else {
                Toast.makeText(context, "请授予全部权限再打开！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void toAztPaperlessSHTelecomRepair(Activity context, String url, String repairParams, int requestCode) {
        // Parses the repair JSON into PaperlessParams and delegates to the object-based repair
        // launcher.
        final ShanghaiTelecomParams.PaperlessParams params = AztApplicationInit.baseGson.fromJson(repairParams, ShanghaiTelecomParams.PaperlessParams.class);
        toAztPaperlessSHTelecomRepair(context, url, params, requestCode);
    }

    public static void toAztPaperlessHubeiGD(Activity context, String url, final String paperlessParams, final AztOrderStatusCallback callback, final int requestCode) {
        // Parses the JSON into HubeiGDParams.PaperlessParams with the shared Gson instance and
        // delegates to the object overload.
        final HubeiGDParams.PaperlessParams params = AztApplicationInit.baseGson.fromJson(paperlessParams, HubeiGDParams.PaperlessParams.class);
        toAztPaperlessHubeiGD(context, url, params, callback, requestCode);
    }

    public static void toAztPaperlessHubeiGD(Activity context, String url, HubeiGDParams.PaperlessParams params, final AztOrderStatusCallback callback, final int requestCode) {
        resumeAllConfigs(context, url, (granted) -> {
            if (granted) {
                // The order id lives at contractRoot.svcCont.orderId. A missing level throws here,
                // inside the permission callback.
                final String orderId = params.getContractRoot().getSvcCont().getOrderId();
                // Same folder rule as the telecom flow: reuse the order folder if it exists, else
                // create it, and keep the returned compressor.
                if (!AztApplicationInit.baseCompressor.existOrder(orderId)) {
                    AztApplicationInit.baseCompressor = AztApplicationInit.baseCompressor.addOrderPath(orderId);
                } else {
                    AztApplicationInit.baseCompressor = AztApplicationInit.baseCompressor.setOrderPath(orderId);
                }
                // The params are serialized with Gson and pushed. Success opens the returned url,
                // tips show a toast and call callback.onFinish, and errors only toast.
                HubeiGDParams.pushOrder(url, AztApplicationInit.baseGson.toJson(params), new AztSuccessListener() {
                    @Override
                    public void onSuccess(String url) {
                        toAztPaperlessCommon(context, url, requestCode);
                    }

                    @Override
                    public void onTips(String tips) {
                        Toast.makeText(context, tips, Toast.LENGTH_SHORT).show();
                        callback.onFinish();
                    }

                    @Override
                    public void onError(String errorMsg) {
                        Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
                    }
                });
            } else {
                Toast.makeText(context, "请授予全部权限再打开！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void toAztPaperlessHubei(Activity context, String host, String orderId, HubeiParams.PAPERLESS_TYPE type, int requestCode) {
        // NORMAL opens the common flow with an empty sysCode. FIX and SHOW share the repair path,
        // which picks its title from the type. Any other constant matches no case, and nothing
        // opens.
        switch (type) {
            case NORMAL: {
                toAztPaperlessCommon(context, host, orderId, requestCode);
                break;
            }
            case FIX:
            case SHOW: {
                toAztPaperlessHubeiRepair(context, host, orderId, type, requestCode);
                break;
            }
        }
    }

    private static void toAztPaperlessHubeiRepair(Activity context, String host, String orderId, HubeiParams.PAPERLESS_TYPE type, int requestCode) {
        resumeAllConfigs(context, host, (granted) -> {
            if (granted) {
                Intent intent = new Intent(context, AztPaperlessSignActivity.class);
                intent.putExtra("azt_host", host);
                intent.putExtra("azt_order", orderId);
                intent.putExtra("sys_code", "");
                // repair_params carries the type's code, not a params object. The activity tells
                // query mode from re-shoot mode through this value.
                intent.putExtra("repair_params", type.getTypeCode());
                // SHOW gets the query title, and every other type reaching here gets the re-shoot
                // title.
                if (type == HubeiParams.PAPERLESS_TYPE.SHOW) {
                    intent.putExtra("azt_actionbar", new AztActionBar(new AztActionBar.Builder("无纸化查询")));
                } else {
                    intent.putExtra("azt_actionbar", new AztActionBar(new AztActionBar.Builder("无纸化补拍")));
                }
                context.startActivityForResult(intent, requestCode);
            } else {
                Toast.makeText(context, "请授予全部权限再打开！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void toAztPaperlessHunanGD(Activity context, String host, HunanGDParams.PaperlessParams params, int requestCode) {
        resumeAllConfigs(context, host, (granted) -> {
            if (granted) {
                Intent intent = new Intent(context, AztPaperlessSignActivity.class);
                intent.putExtra("azt_host", host);
                intent.putExtra("azt_order", params.getOrderId());
                intent.putExtra("all_params", params);
                context.startActivityForResult(intent, requestCode);
            } else {
                Toast.makeText(context, "请授予全部权限再打开！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void toAztPaperlessJiangxiGD(Activity context, String host, JiangxiGDParams.PaperlessParams params, int requestCode) {
        resumeAllConfigs(context, host, (granted) -> {
            if (granted) {
                Intent intent = new Intent(context, AztPaperlessSignActivity.class);
                intent.putExtra("azt_host", host);
                intent.putExtra("azt_order", params.getOrderId());
                intent.putExtra("all_params", params);
                context.startActivityForResult(intent, requestCode);
            } else {
                Toast.makeText(context, "请授予全部权限再打开！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void toAztPaperlessYunnanGD(Activity context, String host, YunnanGDParams.PaperlessParams params, int requestCode) {
        resumeAllConfigs(context, host, (granted) -> {
            if (granted) {
                Intent intent = new Intent(context, AztPaperlessSignActivity.class);
                intent.putExtra("azt_host", host);
                intent.putExtra("azt_order", params.getOrderId());
                intent.putExtra("all_params", params);
                context.startActivityForResult(intent, requestCode);
            } else {
                Toast.makeText(context, "请授予全部权限再打开！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void toAztPaperlessZhejiangTelecom(Activity context, String host, String orderId, boolean gray, int requestCode) {
        resumeAllConfigs(context, host, (granted) -> {
            if (granted) {
                // Both static settings are written after this call's reset, which does not touch
                // either of them.
                ZhejiangParams.__GRAY_CONFIG = gray;
                AztApplicationInit.areaParams = new ZhejiangParams();
                // The nested launcher runs resumeAllConfigs again. It resets HOST_URL, LOCAL_TEST,
                // currentRealName and baseCompressor, but __GRAY_CONFIG and areaParams keep the
                // values set just above.
                toAztPaperlessCommonOld(context, host, orderId, requestCode);
            } else {
                Toast.makeText(context, "请授予全部权限再打开！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Same extra layout as the GD launchers: azt_order from params and the full ShandongParams
     * object under all_params.
     */
    public static void toAztPaperlessShandongTelecom(Activity context, String host, ShandongParams.PaperlessParams params, int requestCode) {
        resumeAllConfigs(context, host, (granted) -> {
            if (granted) {
                Intent intent = new Intent(context, AztPaperlessSignActivity.class);
                intent.putExtra("azt_host", host);
                intent.putExtra("azt_order", params.getOrderId());
                intent.putExtra("all_params", params);
                context.startActivityForResult(intent, requestCode);
            } else {
                Toast.makeText(context, "请授予全部权限再打开！", Toast.LENGTH_SHORT).show();
            }
        });
    }

}
