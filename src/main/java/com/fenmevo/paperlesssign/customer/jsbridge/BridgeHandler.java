package com.fenmevo.paperlesssign.customer.jsbridge;

/**
 * 页面调用的 native 处理器：data 为页面传来的数据，function 把应答送回页面
 */
public interface BridgeHandler {

    void handler(String data, CallBackFunction function);
}
