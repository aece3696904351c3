/*
 * Face check callback: two strings on success, and no arguments on failure.
 */
package com.fenmevo.paperlesssign.interfaces;

public interface AztFaceCheckCallBack {
    void onSuccess(String val1,String val2);
    void onFailure();
}
