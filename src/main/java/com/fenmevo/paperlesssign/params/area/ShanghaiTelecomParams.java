/*
 * Supplies the Shanghai Telecom area settings that a BaseParams caller reads (environment key,
 * "/portal/" device-info prefix, photo capture type, result codes, and a null secret key, HTML
 * path and OCR path), and carries the data for this area's paperless flow. PaperlessParams and
 * RealNameParams are serializable holders filled by chained methods that each return this, so one
 * expression can build a complete object. pushOrder POSTs order data to the given host and turns
 * the reply into a single listener call: onSuccess with a page URL, onTips, or onError. The static
 * fields STAFF_CODE and currentRealName are shared process-wide, and STAFF_CODE is sent as a
 * header on every push.
 */
package com.fenmevo.paperlesssign.params.area;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.fenmevo.paperlesssign.application.AztApplicationInit;
import com.fenmevo.paperlesssign.interfaces.AztSuccessListener;
import com.fenmevo.paperlesssign.params.BaseParams;
import com.fenmevo.paperlesssign.params.ImageType;
import com.fenmevo.paperlesssign.utils.logger.Logger;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class ShanghaiTelecomParams extends BaseParams {

    /**
     * Prefix returned by deviceInfoPre(). pushOrder does not read it directly but takes the prefix
     * from AztApplicationInit.areaParams, so it appears in the push URL only when the active area
     * is this class.
     */
    private static final String PRE = "/portal/";
    private static final String URL_PUSH_DATA = "/n/shdx/app/businessDataPush";

    /**
     * successCode() returns -1, while cancelCode() and errorCode() both return 0, so those two
     * results share one value.
     */
    private static final int SUCCESS_CODE = -1;
    private static final int CANCEL_CODE = 0;
    private static final int ERROR_CODE = 0;

    /**
     * Key returned by environment() to identify this area.
     */
    public static final String ENVIRONMENT_SHANGHAI_TELECOM = "shanghai_telecom";

    /**
     * Static and mutable. Whatever value it holds when Volley asks for headers is sent as the
     * staffCode header of a push request, so set it before calling pushOrder. Left at its default,
     * the header is sent with an empty value.
     */
    public static String STAFF_CODE = "";
    /**
     * Static, so a single instance is shared process-wide; it is null until assigned.
     */
    public static RealNameParams currentRealName;

    @Override
    public String environment() {
        return ENVIRONMENT_SHANGHAI_TELECOM;
    }

    @Override
    public String secretKey() {
        // This area has no secret key, so callers of secretKey() receive null.
        return null;
    }

    @Override
    public String htmlPath() {
        // This area has no HTML path, so this returns null.
        return null;
    }

    @Override
    public ImageType configType() {
        return ImageType.TAKE_PHOTO;
    }

    @Override
    public String ocrPath() {
        // This area has no OCR path, so this returns null.
        return null;
    }

    @Override
    public String deviceInfoPre() {
        // Returns "/portal/". When this is the active area, pushOrder inserts it between the host
        // and the push path.
        return PRE;
    }


    @Override
    public int cancelCode() {
        return CANCEL_CODE;
    }

    @Override
    public int errorCode() {
        return ERROR_CODE;
    }

    @Override
    public boolean needHttps() {
        // pushOrder does not consult this flag; it always builds an https request URL.
        return false;
    }

    @Override
    public boolean resumeConfig() {
        // Returns true, whereas ShanxiParams returns false.
        return true;
    }

    @Override
    public int successCode() {
        return SUCCESS_CODE;
    }

    /**
     * Order data for the paperless flow, built as new
     * PaperlessParams(orderId).waterMark(...).extraParams(...). Each chained method overwrites
     * only its own fields and returns the same instance.
     */
    public static class PaperlessParams implements Serializable {

        private String orderId;

        /**
         * Holds the same value as orderId under a capitalised name. The constructor and setOrderId
         * are its only writers and always set both, and it has no getter of its own.
         */
        private String OrderId;

        private String GH;

        private String location;

        private String channelCode;

        private String extraParams;

        public PaperlessParams(String orderId) {
            this.orderId = orderId;
            this.OrderId = orderId;
        }

        /**
         * Sets GH, location and channelCode together. Calling it again replaces all three,
         * including with null.
         */
        public PaperlessParams waterMark(String gh, String location, String channelCode) {
            GH = gh;
            this.location = location;
            this.channelCode = channelCode;
            return this;
        }

        /**
         * Replaces any earlier extraParams string; no check is made on its content or on null.
         */
        public PaperlessParams extraParams(String extraParams) {
            this.extraParams = extraParams;
            return this;
        }

        public String getOrderId() {
            return orderId;
        }

        /**
         * Writes both orderId and OrderId so the two copies never diverge; assigning orderId alone
         * would break that pairing.
         */
        public void setOrderId(String orderId) {
            this.orderId = orderId;
            this.OrderId = orderId;
        }

        public String getGH() {
            return GH;
        }

        public void setGH(String GH) {
            this.GH = GH;
        }

        public String getLocation() {
            return location;
        }

        public void setLocation(String location) {
            this.location = location;
        }

        public String getChannelCode() {
            return channelCode;
        }

        public void setChannelCode(String channelCode) {
            this.channelCode = channelCode;
        }

        public String getExtraParams() {
            return extraParams;
        }

        public void setExtraParams(String extraParams) {
            this.extraParams = extraParams;
        }

        @Override
        public String toString() {
            // Prints both order-id fields; given the writers above, they always show the same
            // value.
            return "PaperlessParams{" +
                    "orderId='" + orderId + '\'' +
                    ", OrderId='" + OrderId + '\'' +
                    ", GH='" + GH + '\'' +
                    ", location='" + location + '\'' +
                    ", channelCode='" + channelCode + '\'' +
                    ", extraParams='" + extraParams + '\'' +
                    '}';
        }
    }

    /**
     * Real-name verification data. Typical use is new RealNameParams().baseRealName(...) for the
     * common fields, then one scenario method (personNew, companyNew, transfer, passport and so
     * on), then optional extraParams, configRepair and configWLW, all returning this. No method
     * clears a field it does not name, so values from an earlier scenario call stay in place
     * unless overwritten.
     */
    public static class RealNameParams implements Serializable {

        private String UUID;

        private String GH;

        private String IP;

        private String IDType;

        private String Timeout;

        private String ImgB64Data;

        private String orderId;

        private String useCode;

        private String location;

        private String busiName;

        private String customerId;

        private String channelCode;

        private String certUuid;

        private String certUuidOfCom;

        private String userAge;

        private String devicesNum;

        private String commission;

        private String deviceNumber;

        private String customerType;

        private String propertyOwnerId;

        private String businessScenario;

        private String acceptCustomer;

        private String userMold;

        private String infoOwner;

        private String name;

        private String idMold;

        private String verificationType;

        private String nation;

        private String idNum;

        private String extraJson;

        /**
         * configWLW only ever stores "Y" here or leaves the initial null; only setISWLW can store
         * any other value.
         */
        private String ISWLW;

        /**
         * Primitive, so it is false until set by a constructor, configRepair or setRepairFlag.
         */
        private boolean repairFlag;

        private String BusiScene;

        private String orgId;

        /**
         * Null after the no-arg constructor. The 33-argument constructor and the baseRealName
         * overload without isTest set it to "". The other overloads and setIsTest set it to the
         * given value.
         */
        private String isTest;

        public String getIsTest() {
            return isTest;
        }

        public void setIsTest(String isTest) {
            this.isTest = isTest;
        }

        /**
         * Starting point for the chained builders; every field is null and repairFlag is false
         * until set.
         */
        public RealNameParams() {
        }

        /**
         * Fills every field except ISWLW, which stays null until configWLW(true) or setISWLW is
         * called.
         */
        public RealNameParams(String UUID, String GH, String IP, String IDType, String timeout, String imgB64Data, String orderId, String useCode, String location, String busiName, String customerId, String channelCode, String certUuid, String certUuidOfCom, String userAge, String devicesNum, String commission, String deviceNumber, String customerType, String propertyOwnerId, String businessScenario, String acceptCustomer, String userMold, String infoOwner, String name, String idMold, String verificationType, String nation, String idNum, String extraJson, boolean repairFlag,
                              String busiScene,String orgId,String isTest) {
            this.UUID = UUID;
            this.GH = GH;
            this.IP = IP;
            this.IDType = IDType;
            Timeout = timeout;
            ImgB64Data = imgB64Data;
            this.orderId = orderId;
            this.useCode = useCode;
            this.location = location;
            this.busiName = busiName;
            this.customerId = customerId;
            this.channelCode = channelCode;
            this.certUuid = certUuid;
            this.certUuidOfCom = certUuidOfCom;
            this.userAge = userAge;
            this.devicesNum = devicesNum;
            this.commission = commission;
            this.deviceNumber = deviceNumber;
            this.customerType = customerType;
            this.propertyOwnerId = propertyOwnerId;
            this.businessScenario = businessScenario;
            this.acceptCustomer = acceptCustomer;
            this.userMold = userMold;
            this.infoOwner = infoOwner;
            this.name = name;
            this.idMold = idMold;
            this.verificationType = verificationType;
            this.nation = nation;
            this.idNum = idNum;
            this.extraJson = extraJson;
            this.repairFlag = repairFlag;
            BusiScene = busiScene;
            this.orgId = orgId;
            this.isTest = isTest;
        }

        /**
         * Same as the full constructor but without an isTest parameter; it sets isTest to ""
         * rather than leaving it null.
         */
        public RealNameParams(String UUID, String GH, String IP, String IDType, String timeout, String imgB64Data, String orderId, String useCode, String location, String busiName, String customerId, String channelCode, String certUuid, String certUuidOfCom, String userAge, String devicesNum, String commission, String deviceNumber, String customerType, String propertyOwnerId, String businessScenario, String acceptCustomer, String userMold, String infoOwner, String name, String idMold, String verificationType, String nation, String idNum, String extraJson, boolean repairFlag,
                              String busiScene,String orgId) {
            this.UUID = UUID;
            this.GH = GH;
            this.IP = IP;
            this.IDType = IDType;
            Timeout = timeout;
            ImgB64Data = imgB64Data;
            this.orderId = orderId;
            this.useCode = useCode;
            this.location = location;
            this.busiName = busiName;
            this.customerId = customerId;
            this.channelCode = channelCode;
            this.certUuid = certUuid;
            this.certUuidOfCom = certUuidOfCom;
            this.userAge = userAge;
            this.devicesNum = devicesNum;
            this.commission = commission;
            this.deviceNumber = deviceNumber;
            this.customerType = customerType;
            this.propertyOwnerId = propertyOwnerId;
            this.businessScenario = businessScenario;
            this.acceptCustomer = acceptCustomer;
            this.userMold = userMold;
            this.infoOwner = infoOwner;
            this.name = name;
            this.idMold = idMold;
            this.verificationType = verificationType;
            this.nation = nation;
            this.idNum = idNum;
            this.extraJson = extraJson;
            this.repairFlag = repairFlag;
            BusiScene = busiScene;
            this.orgId = orgId;
            this.isTest = "";
        }

        /**
         * Sets the sixteen shared fields and isTest = "". It leaves the scenario fields
         * (devicesNum, commission, certUuidOfCom, deviceNumber, customerType and the rest) as they
         * were, so reusing an instance keeps any earlier scenario data. Call it before
         * correctReal, because it overwrites busiName.
         */
        public RealNameParams baseRealName(String UUID, String GH, String IP, String IDType, String timeout, String imgB64Data, String orderId, String useCode, String location, String busiName, String customerId, String channelCode, String certUuid, String userAge,
                                           String busiScene,String orgId) {
            this.UUID = UUID;
            this.GH = GH;
            this.IP = IP;
            this.IDType = IDType;
            Timeout = timeout;
            ImgB64Data = imgB64Data;
            this.orderId = orderId;
            this.useCode = useCode;
            this.location = location;
            this.busiName = busiName;
            this.customerId = customerId;
            this.channelCode = channelCode;
            this.certUuid = certUuid;
            this.userAge = userAge;
            BusiScene = busiScene;
            this.orgId = orgId;
            this.isTest = "";
            return this;
        }

        /**
         * Sets the same sixteen fields as the overload above, but isTest takes the passed value
         * instead of "".
         */
        public RealNameParams baseRealName(String UUID, String GH, String IP, String IDType, String timeout, String imgB64Data, String orderId,String useCode, String location, String busiName, String customerId, String channelCode, String certUuid, String userAge, String busiScene,String orgId ,String isTest){
            this.UUID = UUID;
            this.GH = GH;
            this.IP = IP;
            this.IDType = IDType;
            Timeout = timeout;
            ImgB64Data = imgB64Data;
            this.orderId = orderId;
            this.useCode = useCode;
            this.location = location;
            this.busiName = busiName;
            this.customerId = customerId;
            this.channelCode = channelCode;
            this.certUuid = certUuid;
            this.userAge = userAge;
            BusiScene = busiScene;
            this.orgId = orgId;
            this.isTest = isTest;
            return this;
        }

        /**
         * Clears only devicesNum to null; other scenario fields set earlier remain.
         */
        public RealNameParams oldRealName() {
            this.devicesNum = null;
            return this;
        }

        public RealNameParams personNew(String devicesNum) {
            this.devicesNum = devicesNum;
            return this;
        }

        /**
         * Sets devicesNum, commission and certUuidOfCom. Apart from this method, certUuidOfCom is
         * set only by the full constructors and its setter.
         */
        public RealNameParams personCommission(String devicesNum, String commission, String certUuidOfCom) {
            this.devicesNum = devicesNum;
            this.commission = commission;
            this.certUuidOfCom = certUuidOfCom;
            return this;
        }

        public RealNameParams companyNew(String devicesNum, String customerType, String propertyOwnerId) {
            this.devicesNum = devicesNum;
            this.customerType = customerType;
            this.propertyOwnerId = propertyOwnerId;
            return this;
        }

        /**
         * deviceNumber and devicesNum are separate fields; this method sets both, together with
         * businessScenario.
         */
        public RealNameParams companyUser(String devicesNum, String deviceNumber, String businessScenario) {
            this.devicesNum = devicesNum;
            this.deviceNumber = deviceNumber;
            this.businessScenario = businessScenario;
            return this;
        }

        /**
         * Replaces busiName with a fixed label, so it must run after baseRealName. Calling
         * baseRealName afterwards would overwrite that label with the passed busiName.
         */
        public RealNameParams correctReal(String devicesNum, String deviceNumber, String propertyOwnerId) {
            this.busiName = "照片整改";
            this.devicesNum = devicesNum;
            this.deviceNumber = deviceNumber;
            this.propertyOwnerId = propertyOwnerId;
            return this;
        }

        public RealNameParams transfer(String devicesNum, String acceptCustomer) {
            this.devicesNum = devicesNum;
            this.acceptCustomer = acceptCustomer;
            return this;
        }

        /**
         * Sets devicesNum and the seven identity fields in one call; each argument maps to the
         * field of the same name.
         */
        public RealNameParams passport(String devicesNum, String userMold, String infoOwner, String name, String idMold, String verificationType, String nation, String idNum) {
            this.devicesNum = devicesNum;
            this.userMold = userMold;
            this.infoOwner = infoOwner;
            this.name = name;
            this.idMold = idMold;
            this.verificationType = verificationType;
            this.nation = nation;
            this.idNum = idNum;
            return this;
        }

        /**
         * Replaces any earlier extraJson; the string is stored as given, with no parsing.
         */
        public RealNameParams extraParams(String extraJson) {
            this.extraJson = extraJson;
            return this;
        }

        public RealNameParams configRepair(boolean repairFlag) {
            this.repairFlag = repairFlag;
            return this;
        }

        /**
         * Sets ISWLW to "Y" only when the argument is true. Passing false leaves the current value
         * unchanged, so configWLW(true) followed by configWLW(false) still leaves "Y".
         */
        public RealNameParams configWLW(boolean isWlw) {
            if (isWlw) {
                this.ISWLW = "Y";
            }
            return this;
        }

        public String getUUID() {
            return UUID;
        }

        public void setUUID(String UUID) {
            this.UUID = UUID;
        }

        public String getGH() {
            return GH;
        }

        public void setGH(String GH) {
            this.GH = GH;
        }

        public String getIP() {
            return IP;
        }

        public void setIP(String IP) {
            this.IP = IP;
        }

        public String getIDType() {
            return IDType;
        }

        public void setIDType(String IDType) {
            this.IDType = IDType;
        }

        public String getTimeout() {
            return Timeout;
        }

        public void setTimeout(String timeout) {
            Timeout = timeout;
        }

        public String getImgB64Data() {
            return ImgB64Data;
        }

        public void setImgB64Data(String imgB64Data) {
            ImgB64Data = imgB64Data;
        }

        public String getOrderId() {
            return orderId;
        }

        public void setOrderId(String orderId) {
            this.orderId = orderId;
        }

        public String getUseCode() {
            return useCode;
        }

        public void setUseCode(String useCode) {
            this.useCode = useCode;
        }

        public String getLocation() {
            return location;
        }

        public void setLocation(String location) {
            this.location = location;
        }

        public String getBusiName() {
            return busiName;
        }

        public void setBusiName(String busiName) {
            this.busiName = busiName;
        }

        public String getCustomerId() {
            return customerId;
        }

        public void setCustomerId(String customerId) {
            this.customerId = customerId;
        }

        public String getChannelCode() {
            return channelCode;
        }

        public void setChannelCode(String channelCode) {
            this.channelCode = channelCode;
        }

        public String getCertUuid() {
            return certUuid;
        }

        public void setCertUuid(String certUuid) {
            this.certUuid = certUuid;
        }

        public String getCertUuidOfCom() {
            return certUuidOfCom;
        }

        public void setCertUuidOfCom(String certUuidOfCom) {
            this.certUuidOfCom = certUuidOfCom;
        }

        public String getUserAge() {
            return userAge;
        }

        public void setUserAge(String userAge) {
            this.userAge = userAge;
        }

        public String getDevicesNum() {
            return devicesNum;
        }

        public void setDevicesNum(String devicesNum) {
            this.devicesNum = devicesNum;
        }

        public String getCommission() {
            return commission;
        }

        public void setCommission(String commission) {
            this.commission = commission;
        }

        public String getCustomerType() {
            return customerType;
        }

        public void setCustomerType(String customerType) {
            this.customerType = customerType;
        }

        public String getPropertyOwnerId() {
            return propertyOwnerId;
        }

        public void setPropertyOwnerId(String propertyOwnerId) {
            this.propertyOwnerId = propertyOwnerId;
        }

        public String getBusinessScenario() {
            return businessScenario;
        }

        public void setBusinessScenario(String businessScenario) {
            this.businessScenario = businessScenario;
        }

        public String getAcceptCustomer() {
            return acceptCustomer;
        }

        public void setAcceptCustomer(String acceptCustomer) {
            this.acceptCustomer = acceptCustomer;
        }

        public String getUserMold() {
            return userMold;
        }

        public void setUserMold(String userMold) {
            this.userMold = userMold;
        }

        public String getInfoOwner() {
            return infoOwner;
        }

        public void setInfoOwner(String infoOwner) {
            this.infoOwner = infoOwner;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getIdMold() {
            return idMold;
        }

        public void setIdMold(String idMold) {
            this.idMold = idMold;
        }

        public String getVerificationType() {
            return verificationType;
        }

        public void setVerificationType(String verificationType) {
            this.verificationType = verificationType;
        }

        public String getNation() {
            return nation;
        }

        public void setNation(String nation) {
            this.nation = nation;
        }

        public String getIdNum() {
            return idNum;
        }

        public void setIdNum(String idNum) {
            this.idNum = idNum;
        }

        public String getExtraJson() {
            return extraJson;
        }

        public void setExtraJson(String extraJson) {
            this.extraJson = extraJson;
        }

        public String getISWLW() {
            return ISWLW;
        }

        public void setISWLW(String ISWLW) {
            this.ISWLW = ISWLW;
        }

        public boolean isRepairFlag() {
            return repairFlag;
        }

        public void setRepairFlag(boolean repairFlag) {
            this.repairFlag = repairFlag;
        }

        public String getDeviceNumber() {
            return deviceNumber;
        }

        public void setDeviceNumber(String deviceNumber) {
            this.deviceNumber = deviceNumber;
        }

        public String getBusiScene() {
            return BusiScene;
        }

        public void setBusiScene(String busiScene) {
            BusiScene = busiScene;
        }

        public String getOrgId() {
            return orgId;
        }

        public void setOrgId(String orgId) {
            this.orgId = orgId;
        }

        @Override
        public String toString() {
            // Includes every field, among them the full ImgB64Data string, so the output length
            // grows with the image data.
            return "RealNameParams{" +
                    "UUID='" + UUID + '\'' +
                    ", GH='" + GH + '\'' +
                    ", IP='" + IP + '\'' +
                    ", IDType='" + IDType + '\'' +
                    ", Timeout='" + Timeout + '\'' +
                    ", ImgB64Data='" + ImgB64Data + '\'' +
                    ", orderId='" + orderId + '\'' +
                    ", useCode='" + useCode + '\'' +
                    ", location='" + location + '\'' +
                    ", busiName='" + busiName + '\'' +
                    ", customerId='" + customerId + '\'' +
                    ", channelCode='" + channelCode + '\'' +
                    ", certUuid='" + certUuid + '\'' +
                    ", certUuidOfCom='" + certUuidOfCom + '\'' +
                    ", userAge='" + userAge + '\'' +
                    ", devicesNum='" + devicesNum + '\'' +
                    ", commission='" + commission + '\'' +
                    ", deviceNumber='" + deviceNumber + '\'' +
                    ", customerType='" + customerType + '\'' +
                    ", propertyOwnerId='" + propertyOwnerId + '\'' +
                    ", businessScenario='" + businessScenario + '\'' +
                    ", acceptCustomer='" + acceptCustomer + '\'' +
                    ", userMold='" + userMold + '\'' +
                    ", infoOwner='" + infoOwner + '\'' +
                    ", name='" + name + '\'' +
                    ", idMold='" + idMold + '\'' +
                    ", verificationType='" + verificationType + '\'' +
                    ", nation='" + nation + '\'' +
                    ", idNum='" + idNum + '\'' +
                    ", extraJson='" + extraJson + '\'' +
                    ", ISWLW='" + ISWLW + '\'' +
                    ", repairFlag=" + repairFlag +
                    ", busiScene='" + BusiScene + '\'' +
                    ", orgId='" + orgId + '\'' +
                    ", isTest='" + isTest + '\'' +
                    '}';
        }
    }

    /**
     * Posts data as the request body to the push endpoint on host ip and reports the outcome
     * through listener. The call returns as soon as the request is queued; the listener runs
     * later, from Volley's response handling.
     */
    public static void pushOrder(String ip, String data, AztSuccessListener listener) {
        // Captured here so the logged duration covers queue wait, network time and any retry, up
        // to the response.
        long begin = System.currentTimeMillis();
        Logger.e("推送无纸化订单开始..." + data);
        String url = "https://" + ip + AztApplicationInit.areaParams.deviceInfoPre() + URL_PUSH_DATA;
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url,
                data, response -> {
            try {
                Logger.e("推送无纸化订单完成，结果为：" + String.valueOf(response));
                Logger.e("推送无纸化接口请求耗时：" + (System.currentTimeMillis() - begin) + "ms");
                if (response.getInt("code") == 200) {
                    String resultUrl = "http://" + ip + response.getString("message") + "&screenType=android";
                    listener.onSuccess(resultUrl);
                } else if (response.getInt("code") == 108) {
                    // Code 108 goes to onTips rather than onError. The text comes from "msg" when
                    // present, otherwise from "message".
                    String msg = response.has("msg") ? response.getString("msg") : response.getString("message");
                    listener.onTips(msg);
                } else {
                    // Any other code, for example 500, goes to onError with the same
                    // msg-then-message lookup.
                    String msg = response.has("msg") ? response.getString("msg") : response.getString("message");
                    listener.onError(msg);
                }
            } catch (JSONException e) {
                // Reached when "code" is missing or cannot be read as an int, or when a required
                // "msg" or "message" is absent. The listener then gets the same text as on a
                // network failure, so callers cannot tell a malformed reply from a lost
                // connection.
                e.printStackTrace();
                listener.onError("网络异常无法加载，请检查您的网络设置！");
            }
        }, error -> {
            // Every Volley error (timeout, connection failure, non-2xx HTTP status) ends here with
            // a fixed message; the error details are not passed on.
            listener.onError("网络异常无法加载，请检查您的网络设置！");
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("staffCode", STAFF_CODE);
                return headers;
            }
        };
        // The initial timeout is 60000 ms with one retry. DefaultRetryPolicy adds current × 1.0 to
        // the timeout on retry, so the second attempt waits 120000 ms, about 180 s in all before
        // the error listener runs.
        request.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 1, 1.0f));
        // baseQueue is dereferenced without a null check, as is areaParams above, so both must be
        // initialised before pushOrder runs.
        AztApplicationInit.baseQueue.add(request);
    }
}
