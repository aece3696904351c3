// Stand-in for the uni-app (DCloud) runtime's callback into the page's JS: invoke delivers once,
// invokeAndKeepAlive delivers and keeps the callback usable for later results.
package io.dcloud.feature.uniapp.bridge;

public interface UniJSCallback {

    void invoke(Object data);

    void invokeAndKeepAlive(Object data);
}
