/*
 * Callback that receives a bridge direction value together with the received bean that belongs to
 * it.
 */
package com.fenmevo.paperlesssign.interfaces;

import com.fenmevo.paperlesssign.bean.BaseReceiveBean;
import com.fenmevo.paperlesssign.utils.web.bridge.BridgeNativeEnum;

public interface AztRegisterCallback {
    void nativeDirection(BridgeNativeEnum direction, BaseReceiveBean receiveBean);
}
