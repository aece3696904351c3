// Device stand-in: on a phone the app's main process is named after its package; under Robolectric
// the X5 SDK reads the JVM's command line instead. This shadow gives X5 the main process's name.
package com.fenmevo.paperlesssign.stub.devices;

import android.content.Context;

import com.tencent.smtt.sdk.QbSdk;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(QbSdk.class)
public class ShadowMainProcess {
    @Implementation
    public static String getCurrentProcessName(Context context) {
        return context.getPackageName();
    }
}
