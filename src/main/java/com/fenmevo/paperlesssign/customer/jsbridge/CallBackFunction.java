/*
 * Receives one reply; BridgeWebView uses it for page responses and handler answers.
 */
package com.fenmevo.paperlesssign.customer.jsbridge;

/**
 * 回调：收到对方的应答数据（JSON 文本，或 null）
 */
public interface CallBackFunction {

    void onCallBack(String data);
}
