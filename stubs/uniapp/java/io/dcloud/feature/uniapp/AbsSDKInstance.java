// Stand-in for the uni-app (DCloud) runtime's SDK instance: it holds the Context the host hands to
// a native module. The real runtime is not served; this keeps only what the modules use.
package io.dcloud.feature.uniapp;

import android.content.Context;

public class AbsSDKInstance {

    private final Context context;

    public AbsSDKInstance(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
