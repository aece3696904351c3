package com.fenmevo.paperlesssign.interfaces;

/**
 * CloudParams.pushOrder passes the url as val1 and empty strings as val2 and val3.
 */
public interface AztFaceCheckListener {
    void onSuccess(String val1,String val2,String val3);
    void onError(String msg);
    void onTips(String msg);
}
