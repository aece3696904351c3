package com.fenmevo.paperlesssign.interfaces;

/**
 * onSuccess receives resultObject.docUrl and onFail receives resultMsg from AnhuiParams.pushOrder.
 */
public interface AztAnhuiUrlListener {
    void onSuccess(String url);
    void onFail(String msg);
}
