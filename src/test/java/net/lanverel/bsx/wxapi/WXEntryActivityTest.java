/*
 * Checks that the manifest exports WXEntryActivity, so another app such as WeChat can start it. It
 * then starts the activity with a response-style intent carrying a command type of 2 and an error
 * code of 0, and expects the activity to finish at once.
 */
package net.lanverel.bsx.wxapi;

import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** WeChat starts the app's exported callback activity, which hands the answer on and closes. */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    @Test
    public void startsAsWeChatCallbackAndCloses() throws Exception {
        ComponentName component = new ComponentName("net.lanverel.bsx", WXEntryActivity.class.getName());
        ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(component, PackageManager.GET_META_DATA);
        assertTrue(info.exported);

        Intent fromWeChat = new Intent().setComponent(component)
                .putExtra("_wxapi_command_type", 2).putExtra("_wxapi_baseresp_errcode", 0);
        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class, fromWeChat).setup().get();
        assertTrue(activity.isFinishing());
    }
}
