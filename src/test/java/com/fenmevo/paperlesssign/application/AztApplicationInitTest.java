/*
 * These tests cover SDK start-up through AztApplicationInit.initialize, with ShadowMainProcess in
 * place and the Tencent smtt package instrumented. The first test checks that initialisation
 * starts X5ProcessInitService, selects the Tianjin GD area parameters, creates the shared Gson,
 * queue and compressor, and hands the application to OkGo. The second test checks that Logger
 * writes at ERROR level under the tag "Azt-Logger". That output has a thread line, the formatted
 * message and the calling test method.
 */
package com.fenmevo.paperlesssign.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.util.Log;

import com.fenmevo.paperlesssign.params.area.TianjinGDParams;
import com.fenmevo.paperlesssign.stub.devices.ShadowMainProcess;
import com.fenmevo.paperlesssign.utils.X5ProcessInitService;
import com.fenmevo.paperlesssign.utils.logger.Logger;
import com.lzy.okgo.OkGo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

/** SDK start-up, with the logger set up at start-up. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMainProcess.class, instrumentedPackages = "com.tencent.smtt.sdk")
public class AztApplicationInitTest {

    @Test
    public void initializeSetsUpTheSdkInTheMainProcess() {
        Application app = RuntimeEnvironment.getApplication();
        AztApplicationInit.initialize(app);

        // The X5 set-up runs in a service that initialize starts; this reads the first service
        // queued on the application.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(X5ProcessInitService.class.getName(), service.getComponent().getClassName());
        assertEquals(TianjinGDParams.ENVIRONMENT_TIANJIN_GD, AztApplicationInit.areaParams.environment());
        assertNotNull(AztApplicationInit.baseGson);
        assertNotNull(AztApplicationInit.baseQueue);
        assertNotNull(AztApplicationInit.baseCompressor);
        assertEquals(app, OkGo.getInstance().getContext());
    }

    @Test
    public void loggerPrintsPrettyBoxUnderSdkTag() {
        AztApplicationInit.initialize(RuntimeEnvironment.getApplication());
        // Logger.e takes a format string with arguments: "%s" and "%d" become T100 and 12.
        Logger.e("pushed %s in %dms", "T100", 12);

        List<String> lines = ShadowLog.getLogsForTag("Azt-Logger").stream()
                .map(item -> item.msg).collect(Collectors.toList());
        // Only the first entry's level is checked; the message itself is found among all the lines
        // the box spans.
        assertEquals(Log.ERROR, ShadowLog.getLogsForTag("Azt-Logger").get(0).type);
        assertTrue(lines.toString(), lines.stream().anyMatch(l -> l.contains("Thread: " + Thread.currentThread().getName())));
        assertTrue(lines.toString(), lines.stream().anyMatch(l -> l.contains("pushed T100 in 12ms")));
        // The box names its caller as Class.method, so this test's own method name must appear.
        assertTrue(lines.toString(), lines.stream().anyMatch(l -> l.contains("AztApplicationInitTest.loggerPrintsPrettyBoxUnderSdkTag")));
    }
}
