package com.fenmevo.paperlesssign.bean;

import java.io.Serializable;

/**
 * One signature image from the page. src is the base64 image (a data-url prefix is allowed).
 */
public class SignBaseBean implements Serializable {
    private int id;
    private String key;
    private String recogType;//识别类型
    private String src;//签名base64

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getRecogType() {
        return recogType;
    }

    public void setRecogType(String recogType) {
        this.recogType = recogType;
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    /**
     * "<id>-<key>-<recogType>" without extension, e.g. "3-sig-hand". The resume reader in
     * BridgeCallJSUtils.RequestDecoder splits the stored name on "-" back into these three parts,
     * so key and recogType must not contain "-".
     */
    public String buildFileName() {
        return id + "-" + key + "-" + recogType;
    }

    @Override
    public String toString() {
        return "SignBaseBean{" +
                "id=" + id +
                ", key='" + key + '\'' +
                ", recogType='" + recogType + '\'' +
                ", src='" + src + '\'' +
                '}';
    }
}
