package com.fenmevo.paperlesssign.interfaces;

/**
 * onSuccess receives resultObject.docUrl and onFail receives resultMsg from AnhuiParams.pushOrder,
 * or its message when the push fails or its answer can't be read.
 */
public interface AztAnhuiUrlListener {
    void onSuccess(String url);
    void onFail(String msg);
}
