/*
 * Exercises the launchers in AztOpenPaperlessUtils against a PlatformServer started on a free
 * port. Each test calls a launcher from a bare host Activity, idles the main looper until the
 * server has answered or a toast appears, and then checks both what the server received and the
 * page Intent the launcher started. setUp initialises the SDK, grants the permissions in ALL and
 * starts a plain HTTP server; tearDown stops whichever server the test left in the field and
 * restores the default TLS socket factory, because some tests swap in an HTTPS server and install
 * a factory that trusts its keys. opened and nextPage skip permission screens so that the first
 * real page is returned.
 */
package com.fenmevo.paperlesssign.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.fenmevo.paperlesssign.R;
import com.fenmevo.paperlesssign.activity.AztPaperlessSignOldActivity;
import com.fenmevo.paperlesssign.application.AztApplicationInit;
import com.fenmevo.paperlesssign.params.area.HubeiGDParams;
import com.fenmevo.paperlesssign.params.area.HubeiParams;
import com.fenmevo.paperlesssign.params.area.ShanghaiTelecomParams;
import com.fenmevo.paperlesssign.params.area.SichuanGDParams;
import com.fenmevo.paperlesssign.params.area.TianjinGDParams;
import com.fenmevo.paperlesssign.permissions.PermissionActivity;
import com.fenmevo.paperlesssign.stub.server.PlatformServer;
import com.fenmevo.paperlesssign.stub.server.Received;
import com.fenmevo.paperlesssign.testing.PagePlayer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import io.dcloud.host.HostRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Arrays;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/** The launchers that talk to the platform server, run against its stand-in on a free port. */
@RunWith(RobolectricTestRunner.class)
public class ServerLaunchersTest {
    /**
     * Granted before every test. The permission-gate test later denies CAMERA to show that the
     * launcher refuses when any one of these is missing.
     */
    private static final String[] ALL = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE};

    private Application app;
    private Activity host;
    private PlatformServer server;
    private int finished;
    /**
     * Captured when the test instance is built so that tearDown can undo the process-wide factory
     * the TLS test installs; without this, later tests would keep trusting only that server's key
     * store.
     */
    private final SSLSocketFactory plainTls = HttpsURLConnection.getDefaultSSLSocketFactory();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AztApplicationInit.initialize(app);
        TianjinGDParams.setNeed(false);
        shadowOf(app).grantPermissions(ALL);
        // Port 0 lets the system choose a free port; server.host() returns the address the
        // launchers must be given.
        server = PlatformServer.start(0);
        // The resumed plain Activity acts as the caller; its shadow records every Intent a
        // launcher starts, and opened and nextPage read that record.
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
        // Runs even when a test fails, so no test inherits another test's socket factory.
        HttpsURLConnection.setDefaultSSLSocketFactory(plainTls);
    }

    @Test
    public void permissionGateUploadsDeviceInfoAndSavedLogOrRefuses() throws Exception {
        File log = AztApplicationInit.baseCompressor.getExceptionFile();
        // A saved exception log is written before launching, so the launcher has something to
        // upload alongside the device info.
        try (FileWriter w = new FileWriter(log)) {
            w.write("java.lang.IllegalStateException: saved-3");
        }
        AztOpenPaperlessUtils.toAztPaperlessCommon(host, server.host(), "ORD-301", 3);
        // The launcher removes the log file once it has been uploaded, so waiting for the file to
        // disappear also waits for both requests to arrive.
        PagePlayer.idleUntil(() -> !log.exists());
        Received info = server.received(PlatformServer.DEVICE_INFO).get(0);
        assertEquals("/v1/saferycom/n/client/pcinfolist", info.path);
        assertEquals(app.getPackageName(), info.json.get("packageName").getAsString());
        assertEquals("java.lang.IllegalStateException: saved-3",
                server.received(PlatformServer.EXCEPTION_LOG).get(0).json.get("content").getAsString());
        // The first launch, with every permission granted, must have opened a page.
        assertNotNull(nextPage());

        // With CAMERA now denied, the launcher goes through the permission prompt again;
        // answerPermissions(false) plays the user refusing it.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        AztOpenPaperlessUtils.toAztPaperlessCommon(host, server.host(), "ORD-302", 3);
        HostRunner.answerPermissions(host, false);
        assertEquals("请授予全部权限再打开！", ShadowToast.getTextOfLatestToast());
        assertNull(nextPage());
        // The count is still 1, so the refused launch never reached the server.
        assertEquals(1, server.received(PlatformServer.DEVICE_INFO).size());
    }

    @Test
    public void crashIsWrittenAndUploadedOnNextLaunch() throws Exception {
        // Clears any earlier files, so the only exception log present is the one the crash below
        // writes.
        AztApplicationInit.baseCompressor.deleteAllFile(); // as after a completed signing
        // The exception is thrown on a named thread and is never caught; the SDK's handler set up
        // in setUp must write it, thread name included, to the exception file. join makes sure the
        // thread has ended before the file is read.
        Thread worker = new Thread(() -> {
            throw new IllegalStateException("crash-24");
        }, "worker-24");
        worker.start();
        worker.join();
        File log = AztApplicationInit.baseCompressor.getExceptionFile();
        String saved = new String(Files.readAllBytes(log.toPath()), "UTF-8");
        assertTrue(saved, saved.contains("thread worker-24") && saved.contains("IllegalStateException: crash-24"));

        AztOpenPaperlessUtils.toAztPaperlessCommon(host, server.host(), "ORD-2401", 24);
        PagePlayer.idleUntil(() -> !log.exists());
        // Both sides are trimmed, so a trailing line break added when writing or uploading does
        // not matter.
        assertEquals(saved.trim(), server.received(PlatformServer.EXCEPTION_LOG).get(0).json.get("content").getAsString().trim());
    }

    // the order, with the customer's identity, is pushed over TLS
    @Test
    public void shTelecomPushesOrderOpensReturnedPageTipsAndRepair() throws Exception {
        // The plain server is swapped for an HTTPS one, and the default socket factory is set to
        // trust its key store so that HttpsURLConnection accepts its certificate; tearDown stops
        // this server and restores the factory.
        server.stop();
        server = PlatformServer.startHttps(0);
        HttpsURLConnection.setDefaultSSLSocketFactory(tls(server.keyStore()).getSocketFactory());
        AztApplicationInit.areaParams = new ShanghaiTelecomParams();
        // The OperID inside extraParams must become the staffCode header of the push, and custName
        // must appear in its JSON body.
        ShanghaiTelecomParams.PaperlessParams order = new ShanghaiTelecomParams.PaperlessParams("SH-901")
                .waterMark("G77", "上海", "CH9").extraParams("{\"OperID\":\"OP-5\",\"custName\":\"张三\"}");
        AztOpenPaperlessUtils.toAztPaperlessSHTelecom(host, server.host(), order, () -> finished++, 9);
        Activity page = opened();
        Received push = server.received(PlatformServer.SH_TELECOM_PUSH).get(0);
        assertEquals("OP-5", push.header("staffCode"));
        assertEquals("SH-901", push.json.get("orderId").getAsString());
        assertEquals("张三", push.json.get("custName").getAsString());
        assertTrue(new File(app.getExternalFilesDir(null), "AZTData/SH-901").isDirectory());
        // The page URL uses http even though the push went over TLS. It carries the order id, the
        // staff code taken from OperID, and the GH value given to waterMark.
        assertEquals("http://" + server.host() + "/portal/h5/index.html#/pdfPage?orderId=SH-901&staffCode=OP-5&GH=G77&screenType=android",
                PagePlayer.of(page).url());

        // no OperID, so no staff code: the server's tips answer
        AztOpenPaperlessUtils.toAztPaperlessSHTelecom(host, server.host(), "{\"orderId\":\"SH-902\",\"extraParams\":\"{}\"}", () -> finished++, 9);
        // finished counts the callback runs and is shared by every launch in this test; the wait
        // ends once it reaches 1.
        PagePlayer.idleUntil(() -> finished == 1);
        assertEquals("未获取到工号，请先登录", ShadowToast.getTextOfLatestToast());
        assertNull(nextPage());

        AztOpenPaperlessUtils.toAztPaperlessSHTelecomRepair(host, server.host(), "{\"orderId\":\"SH-903\",\"GH\":\"G78\"}", 9);
        Activity repair = opened();
        String url = PagePlayer.of(repair).url();
        // strTimestamp changes on every run, so only the prefix and the fixed segment after it are
        // checked.
        assertTrue(url, url.startsWith("http://" + server.host() + "/h5/index.html#/rePhotoSH?orderId=SH-903&strTimestamp="));
        assertTrue(url, url.contains("&staffCode=G78&screenType=android&orderInfo={"));
        assertEquals("无纸化补拍", title(repair));
    }

    @Test
    public void sichuanFaceCheckCloudFaceAndReInputPage() throws Exception {
        // The area params are chosen before launching; the face-check launcher then opens the URL
        // that the server returned in its FACE_LIVENESS answer.
        AztApplicationInit.areaParams = new SichuanGDParams();
        AztOpenPaperlessUtils.toAztPaperlessSiChuanGDFaceCheck(host, server.host(), "{\"orderId\":\"SC-1001\"}", 10);
        Activity face = opened();
        // The server's own reply is read back, so the test does not hard-code the URL or the
        // tokens.
        JsonObject data = answer(PlatformServer.FACE_LIVENESS, 0).getAsJsonObject("data");
        assertEquals(data.get("url").getAsString(), PagePlayer.of(face).url());
        assertEquals("活体认证", title(face));
        // Sending sendData through the page's android bridge must finish the screen. The result
        // extra azt_response must carry the accessToken and verifyToken from the server's reply.
        PagePlayer.of(face).pageFinished().android("sendData", "{\"data\":\"ok\"}");
        JsonObject result = JsonParser.parseString(shadowOf(face).getResultIntent().getStringExtra("azt_response")).getAsJsonObject();
        assertEquals(data.get("accessToken"), result.get("accessToken"));
        assertEquals(data.get("verifyToken"), result.get("verifyToken"));

        AztOpenPaperlessUtils.toAztPaperlessCloudFace(host, server.host(), "{\"orderId\":\"SC-1002\"}", 10);
        Activity cloud = opened();
        assertEquals(answer(PlatformServer.CLOUD_FACE, 0).getAsJsonObject("data").get("url").getAsString(), PagePlayer.of(cloud).url());

        String reInput = "{\"orderId\":\"SC-1003\",\"uiCode\":\"U7\"}";
        // The repair launcher takes the order id and the re-input JSON separately; the page can
        // later read that JSON back through the _____reInput native-data key.
        AztOpenPaperlessUtils.toAztPaperlessSiChuanGDRepair(host, server.host(), "SC-1003", reInput, 10);
        Activity reRecord = opened();
        PagePlayer player = PagePlayer.of(reRecord).pageFinished();
        assertTrue(player.url(), player.url().startsWith("http://" + server.host() + "/saferycom/n/h5/#/reRecord?orderId=SC-1003&"));
        assertEquals("无纸化稽核补录", title(reRecord));
        JsonObject served = JsonParser.parseString(player.nativeData("_____reInput")).getAsJsonObject();
        assertEquals(0, served.get("resultCode").getAsInt());
        // The re-input string comes back unchanged as the data of a resultCode 0 envelope.
        assertEquals(JsonParser.parseString(reInput), served.get("data"));
    }

    // the release interface is https, so this server speaks TLS and the device trusts it
    @Test
    public void anhuiPushesOrderWithHeadersAndOpensDocPageInOldPage() throws Exception {
        // A second, HTTPS server runs next to the plain one from setUp; it is stopped in the
        // finally block.
        PlatformServer tls = PlatformServer.startHttps(0);
        try {
            // These properties must be set before initialize runs again, since that call reads the
            // trust store. The password matches the one tls() uses for the same key store file.
            System.setProperty("javax.net.ssl.trustStore", tls.keyStore().getPath());
            System.setProperty("javax.net.ssl.trustStorePassword", "platform");
            // the SDK's start-up sets OkGo up afresh, taking the trust store above
            AztApplicationInit.initialize(app);
            AztOpenPaperlessUtils.toAztPaperlessAnHuiTelecom(host, tls.host(), "AH-1101", "ST-1", "R-340", "CH-2", 11);
            Activity old = opened();
            assertTrue(old instanceof AztPaperlessSignOldActivity);
            Received push = tls.received(PlatformServer.ANHUI_PUSH).get(0);
            assertEquals("/wzhupload/n/ahdx/api/h5ForZhyw", push.path);
            assertEquals(Arrays.asList("ST-1", "R-340", "CH-2"),
                    Arrays.asList(push.header("staffCode"), push.header("regionId"), push.header("channelId")));
            assertEquals("https://" + tls.host() + "/wzhsign/n/h5/#/pdfPage?orderId=AH-1101&sysCode=ZHYW&staffCode=ST-1&regionId=R-340&channelId=CH-2",
                    PagePlayer.of(old).url());

            // an answer that can't be read, then no answer at all: each reaches the user
            HttpsServer busy = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            busy.setHttpsConfigurator(new HttpsConfigurator(tls(tls.keyStore())));
            busy.createContext("/", exchange -> {
                exchange.sendResponseHeaders(200, 4);
                exchange.getResponseBody().write("busy".getBytes(StandardCharsets.UTF_8));
                exchange.close();
            });
            busy.start();
            String busyHost = "127.0.0.1:" + busy.getAddress().getPort();
            // In round 1 the launcher gets the unreadable "busy" answer. busy.stop(0) at the end
            // of that round closes the port, so in round 2 the launcher gets no answer at all.
            // Both rounds must show the same toast.
            for (int i = 1; i <= 2; i++) {
                // The count is taken before launching, so the wait ends on a new toast and not on
                // one left from the previous round.
                int shown = ShadowToast.shownToastCount();
                AztOpenPaperlessUtils.toAztPaperlessAnHuiTelecom(host, busyHost, "AH-110" + (i + 1), "ST-1", "R-340", "CH-2", 11);
                PagePlayer.idleUntil(() -> ShadowToast.shownToastCount() > shown);
                assertEquals("网络异常无法加载，请检查您的网络设置！", ShadowToast.getTextOfLatestToast());
                busy.stop(0);
            }
            // Neither failing launch may have started a page.
            assertNull(nextPage());
        } finally {
            // Cleared in finally, so later tests in the same JVM do not inherit this trust store.
            System.clearProperty("javax.net.ssl.trustStore");
            System.clearProperty("javax.net.ssl.trustStorePassword");
            tls.stop();
        }
    }

    @Test
    public void anhuiReportsTheFirstEmptyFieldInOrder() {
        // Each row fills one more field, so the toast must name the first empty field in the order
        // orderId, staffCode, regionId, channelId.
        String[][] cases = {{"", "", "", "", "请设置orderId"}, {"A", "", "", "", "请设置staffCode"},
                {"A", "S", "", "", "请设置regionId"}, {"A", "S", "R", "", "请设置channelId"}};
        for (String[] c : cases) {
            AztOpenPaperlessUtils.toAztPaperlessAnHuiTelecom(host, server.host(), c[0], c[1], c[2], c[3], 11);
            // Idling the main looper is enough here because validation happens before any request;
            // the empty push record afterwards confirms that no request was sent.
            PagePlayer.idleMain();
            assertEquals(c[4], ShadowToast.getTextOfLatestToast());
        }
        assertNull(nextPage());
        assertTrue(server.received(PlatformServer.ANHUI_PUSH).isEmpty());
    }

    @Test
    public void hubeiGdPushesOrderAndOpensReturnedPage() throws Exception {
        // The order id and sysCode sit in svcCont; both must appear in the page URL.
        String order = "{\"contractRoot\":{\"tcpCont\":{\"transactionId\":\"T-1\"},\"svcCont\":{\"orderId\":\"HB-1201\",\"sysCode\":\"WZH\"}}}";
        AztOpenPaperlessUtils.toAztPaperlessHubeiGD(host, server.host(), order, () -> finished++, 12);
        Activity page = opened();
        // The server receives the order JSON structurally unchanged.
        assertEquals(JsonParser.parseString(order), server.received(PlatformServer.HUBEI_GD_PUSH).get(0).json);
        // the params as the launcher reads them go whole through serialization, as an intent's extra
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // writeObject throws NotSerializableException if any object reached from the params is not
        // Serializable, and that would fail the test.
        new ObjectOutputStream(bytes).writeObject(AztApplicationInit.baseGson.fromJson(order, HubeiGDParams.PaperlessParams.class));
        HubeiGDParams.PaperlessParams read = (HubeiGDParams.PaperlessParams) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals("HB-1201", read.getContractRoot().getSvcCont().getOrderId());
        // The launcher creates an AZTData/<orderId> folder under the app's external files
        // directory.
        assertTrue(new File(app.getExternalFilesDir(null), "AZTData/HB-1201").isDirectory());
        String url = PagePlayer.of(page).url();
        // strHashCode depends on the timestamp, so only the URL up to that key is checked.
        assertTrue(url, url.startsWith("http://" + server.host() + "/saferycom/n/h5/index.html#/pdfPage?orderId=HB-1201&sysCode=WZH&screenType=android&strHashCode="));
    }

    // Hubei NORMAL / FIX / SHOW
    @Test
    public void hubeiOpensSigningRePhotoAndQueryPages() throws Exception {
        // Each row gives the mode, the page route, the expected URL tail and the expected title;
        // each order id is "HB-" followed by the mode name.
        AztApplicationInit.areaParams = new HubeiParams();
        String base = "http://" + server.host() + "/n/h5/index.html#/";
        String[][] cases = {{"NORMAL", "pdfPage", "&screenType=android&businessType=&sysCode=", "业务单"},
                {"FIX", "rePhotoHB", "&screenType=android&hbdxMode=fix", "无纸化补拍"},
                {"SHOW", "rePhotoHB", "&screenType=android&hbdxMode=show", "无纸化查询"}};
        for (String[] c : cases) {
            // valueOf throws IllegalArgumentException for a name that is not a PAPERLESS_TYPE
            // constant, so the rows must use exact constant names.
            AztOpenPaperlessUtils.toAztPaperlessHubei(host, server.host(), "HB-" + c[0], HubeiParams.PAPERLESS_TYPE.valueOf(c[0]), 12);
            Activity page = opened();
            String url = PagePlayer.of(page).url();
            // The URL must start with the route, the order id and strTimestamp, and end with the
            // mode's tail; the timestamp between them is not checked.
            assertTrue(url, url.startsWith(base + c[1] + "?orderId=HB-" + c[0] + "&strTimestamp=") && url.endsWith(c[2]));
            assertEquals(c[3], title(page));
        }
    }

    @Test
    public void failedPushOpensNothing() throws Exception {
        // This order has no sysCode, so the push is refused and that toast appears.
        AztOpenPaperlessUtils.toAztPaperlessHubeiGD(host, server.host(),
                "{\"contractRoot\":{\"svcCont\":{\"orderId\":\"HB-1299\"}}}", () -> finished++, 12);
        PagePlayer.idleUntil(() -> "缺少sysCode".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("缺少sysCode", ShadowToast.getTextOfLatestToast());

        AztApplicationInit.areaParams = new SichuanGDParams();
        // This order has a staffCode but no orderId, and the face check is refused.
        AztOpenPaperlessUtils.toAztPaperlessSiChuanGDFaceCheck(host, server.host(), "{\"staffCode\":\"S1\"}", 10);
        PagePlayer.idleUntil(() -> "缺少订单号orderId".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("缺少订单号orderId", ShadowToast.getTextOfLatestToast());
        assertNull(nextPage());
        // Neither refused launch ran the finished callback.
        assertEquals(0, finished);
    }

    @Test
    public void combineJsonMergesTheSecondIntoTheFirst() {
        // Keys from the second object override those of the first ("b" becomes "x"), and new keys
        // are appended after the existing ones.
        assertEquals("{\"a\":1,\"b\":\"x\",\"c\":true}", AztUtils.combineJson("{\"a\":1,\"b\":\"y\"}", "{\"b\":\"x\",\"c\":true}"));
        // A null or blank second argument returns the first unchanged.
        assertEquals("{\"a\":1}", AztUtils.combineJson("{\"a\":1}", null));
        assertEquals("{\"a\":1}", AztUtils.combineJson("{\"a\":1}", " "));
        JsonObject base = JsonParser.parseString("{\"a\":{\"x\":1}}").getAsJsonObject();
        // The JsonObject overload changes base in place. A nested object is replaced as a whole,
        // not merged: "a" goes from {"x":1} to 2.
        AztUtils.combineJson(base, JsonParser.parseString("{\"a\":2,\"d\":[3]}").getAsJsonObject());
        assertEquals("{\"a\":2,\"d\":[3]}", base.toString());
    }

    @Test
    public void pageHashIsTheDigestOfOrderTimestampAndKey() throws Exception {
        // Pins digest to a fixed 32-hex-character output for "abc" before it is used to check the
        // URL hash.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", AztUtils.digest("abc"));
        AztOpenPaperlessUtils.toAztPaperlessCommon(host, server.host(), "ORD-H1", 1);
        String url = PagePlayer.of(opened()).url();
        // The timestamp and hash are cut from the URL as the text between their key and the next
        // "&".
        String timestamp = url.split("strTimestamp=")[1].split("&")[0];
        String hash = url.split("strHashCode=")[1].split("&")[0];
        // The hash must equal digest(orderId + timestamp + secret key). The key is the one from
        // TianjinGDParams, even though this test sets no area params.
        assertEquals(AztUtils.digest("ORD-H1" + timestamp + new TianjinGDParams().secretKey()), hash);
    }

    /** The stand-in's TLS keys, as a server's and as the device's trust. */
    private static SSLContext tls(File keyStore) throws Exception {
        // The same PKCS12 store, with the password "platform", feeds both the key manager, which
        // gives the server its identity, and the trust manager, which lets the client accept that
        // identity. One context therefore serves both the HTTPS server and the device side.
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            keys.load(in, "platform".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "platform".toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keys);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        return ssl;
    }

    private JsonObject answer(String endpoint, int index) {
        // Returns the reply the server sent to the index-th request it received on that endpoint.
        return JsonParser.parseString(server.received(endpoint).get(index).answer()).getAsJsonObject();
    }

    private static String title(Activity page) {
        // Reads the text the page set in its title bar.
        return ((TextView) page.findViewById(R.id.azt_title)).getText().toString();
    }

    /** The page the launcher opened, once the server has answered. */
    private Activity opened() throws Exception {
        // peek does not consume the queued Intent, so nextPage can still take it. Polling
        // continues until the launcher has started something.
        PagePlayer.idleUntil(() -> shadowOf(host).peekNextStartedActivityForResult() != null);
        Intent page = nextPage();
        assertNotNull("nothing opened; toast: " + ShadowToast.getTextOfLatestToast(), page);
        // Builds whichever activity class the launcher chose, for example the old page for Anhui,
        // from the started Intent so that its extras reach it.
        Class<? extends Activity> cls = Class.forName(page.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, page).setup().get();
    }

    /** The next page started, past the permission prompt and the system's dialog; null if none. */
    private Intent nextPage() {
        // Each call to getNextStartedActivityForResult consumes one entry. Intents with no
        // component, and PermissionActivity Intents, are dropped until a real page is found. The
        // method returns null once the queue is empty, so an Intent it has already returned is not
        // seen again.
        for (ShadowActivity.IntentForResult s; (s = shadowOf(host).getNextStartedActivityForResult()) != null; ) {
            if (s.intent.getComponent() != null && !s.intent.getComponent().getClassName().equals(PermissionActivity.class.getName())) {
                return s.intent;
            }
        }
        return null;
    }
}
