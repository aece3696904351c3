/*
 * Listener with three string outcomes: data on success, an error message, or a tip.
 */
package com.fenmevo.paperlesssign.interfaces;

public interface AztSuccessListener {
    void onSuccess(String data);
    void onError(String msg);
    void onTips(String msg);
}
