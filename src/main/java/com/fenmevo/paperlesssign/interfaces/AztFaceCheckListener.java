package com.fenmevo.paperlesssign.interfaces;

/**
 * CloudParams.pushOrder passes the url and empty strings as accessToken and verifyToken.
 */
public interface AztFaceCheckListener {
    void onSuccess(String url,String accessToken,String verifyToken);
    void onError(String msg);
    void onTips(String msg);
}
