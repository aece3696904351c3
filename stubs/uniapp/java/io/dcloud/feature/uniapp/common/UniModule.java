// Stand-in for the uni-app (DCloud) runtime's native module base class. The host attaches its
// instance (the Context of the page that calls the module) before calling any @UniJSMethod, and
// forwards the host activity's results to onActivityResult.
package io.dcloud.feature.uniapp.common;

import android.content.Intent;

import io.dcloud.feature.uniapp.AbsSDKInstance;

public class UniModule {

    public AbsSDKInstance mWXSDKInstance;

    public void setWXSDKInstance(AbsSDKInstance instance) {
        mWXSDKInstance = instance;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
