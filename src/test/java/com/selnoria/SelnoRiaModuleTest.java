/*
 * Attaches a SelnoRiaModule to a HostActivity, calls toAztPaperlessTianjinGD with JSON options,
 * and records every payload the callback receives. The first test plays the whole flow: the
 * permission answer, the signing activity started for a result, the page's sendData message, and
 * the result handed back to the host. The second test checks that a missing staffCode gives an
 * error and starts nothing.
 */
package com.selnoria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.fenmevo.paperlesssign.activity.AztPaperlessSignActivity;
import com.fenmevo.paperlesssign.testing.PagePlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import io.dcloud.feature.uniapp.AbsSDKInstance;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.host.HostActivity;
import io.dcloud.host.HostRunner;

/** The uni-app host calls toAztPaperlessTianjinGD and gets the signing page's result. */
@RunWith(RobolectricTestRunner.class)
public class SelnoRiaModuleTest {
    /**
     * Collects payloads in arrival order, whether they come through invoke or invokeAndKeepAlive.
     */
    private final List<Object> answers = new ArrayList<>();
    private HostActivity host;
    private SelnoRiaModule module;

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(HostActivity.class).setup().get();
        module = new SelnoRiaModule();
        module.setWXSDKInstance(new AbsSDKInstance(host));
        // Hands the host this module, so the result passed to the host at the end of the first
        // test can reach this module's callback.
        host.module = module;
    }

    private void call(String options) {
        module.toAztPaperlessTianjinGD(JSONObject.parseObject(options), new UniJSCallback() {
            @Override
            public void invoke(Object data) {
                answers.add(data);
            }

            @Override
            public void invokeAndKeepAlive(Object data) {
                answers.add(data);
            }
        });
        // Idles the main looper so work the module posted runs before the test asserts.
        PagePlayer.idleMain();
    }

    @Test
    public void opensTianjinPageAndReturnsItsResult() throws Exception {
        // The host value is checked only as text in the page URL below.
        call("{\"orderNo\":\"T100\",\"staffCode\":\"S7\",\"cityCode\":\"022\",\"host\":\"127.0.0.1:1\"}");
        // The signing page is expected to open only after the permission request is answered yes.
        HostRunner.answerPermissions(host, true);
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(AztPaperlessSignActivity.class.getName(), started.intent.getComponent().getClassName());
        Activity sign = Robolectric.buildActivity(AztPaperlessSignActivity.class, started.intent).setup().get();
        PagePlayer page = PagePlayer.of(sign);
        // orderNo T100 becomes orderId=T100, and the middle of the query is not checked.
        assertTrue(page.url(), page.url().startsWith("http://127.0.0.1:1/saferycom/n/h5/index.html#/pdfPage?orderId=T100&"));
        // staffCode S7 and cityCode 022 become staffCode=S7 and regionId=022, while sysCode, sysId
        // and channelId are fixed values that no option supplies.
        assertTrue(page.url(), page.url().endsWith("&staffCode=S7&sysCode=BOSS&sysId=BOSS&regionId=022&channelId=2000"));

        // The page first reports that it has finished loading, and then calls sendData on its
        // "android" bridge with a data field of "signed".
        page.pageFinished().android("sendData", "{\"data\":\"signed\"}");
        assertTrue(sign.isFinishing());
        // Hands the result back to the host by hand, as the system would when the finished
        // activity returns.
        shadowOf(host).receiveResult(started.intent, shadowOf(sign).getResultCode(), shadowOf(sign).getResultIntent());

        JSONObject result = (JSONObject) answers.get(0);
        assertEquals(true, result.get("success"));
        // Both state and resultCode are -1, which is the value of Activity.RESULT_OK.
        assertEquals(-1, result.get("state"));
        assertEquals("signed", result.get("data"));
        assertEquals(Activity.RESULT_OK, result.get("resultCode"));
    }

    @Test
    public void missingRequiredFieldAnswersErrorAndOpensNothing() {
        // The options carry no staffCode.
        call("{\"orderNo\":\"T100\",\"cityCode\":\"022\",\"host\":\"127.0.0.1:1\"}");
        JSONObject result = (JSONObject) answers.get(0);
        assertEquals(false, result.get("success"));
        assertEquals("staffCode is required", result.get("reason"));
        // No activity is started at all, not even the one that asks for permissions.
        assertNull(shadowOf(host).getNextStartedActivity());
    }
}
