// Stand-in for the signing platform's server (the `host` the SDK's launchers take): a small HTTP
// server on 127.0.0.1 doing each endpoint the app calls — device info, exception log, the order
// pushes of Shanghai Telecom, Hubei GD and Anhui Telecom, Sichuan and cloud face liveness, video
// upload. It keeps every request it receives and answers from it, in the shape the calling code
// parses, with the code's failure answer where the input lacks what the endpoint needs. Endpoints
// are matched by the end of the path, so any area prefix (/v1/saferycom/, /portal/, ...) works.
// By hand (runs until killed; port defaults to 8899, "https" for the TLS form):
//   mvn -q -B test-compile
//   mvn -q -B dependency:build-classpath -DincludeArtifactIds=gson -Dmdep.outputFile=target/server.cp
//   java -cp "target/test-classes:$(cat target/server.cp)" com.fenmevo.paperlesssign.stub.server.PlatformServer 8899
package com.fenmevo.paperlesssign.stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Each request reaches handle through the single "/" context, which reads the whole body, keeps
 * the headers under lower-cased names, and parses the text as a JSON object and as form or
 * multipart parts where the Content-Type allows. The endpoint is picked by the path's ending; a
 * path ending in none of them gets 404 and a result 1 message. The answer is built and the record
 * appended while holding the records lock, and the current request is not yet in the list at that
 * point. That is how the running numbers come from earlier requests alone: the count of a package
 * in device info, the sequence number in the liveness tokens, and the stored-video number in
 * uploads.
 */
public final class PlatformServer {

    public static final String DEVICE_INFO = "/n/client/pcinfolist";
    public static final String EXCEPTION_LOG = "/n/client/uploadLogFile";
    public static final String SH_TELECOM_PUSH = "/n/shdx/app/businessDataPush";
    public static final String HUBEI_GD_PUSH = "/n/core/api/h5ForSign";
    public static final String ANHUI_PUSH = "/n/ahdx/api/h5ForZhyw";
    public static final String FACE_LIVENESS = "/n/face/api/h5FaceLiveness";
    public static final String CLOUD_FACE = "/n/face/api/cloudwalk/h5FaceLiveness";
    public static final String VIDEO_UPLOAD = "/n/video/upload";
    private static final String[] ENDPOINTS = {DEVICE_INFO, EXCEPTION_LOG, SH_TELECOM_PUSH, HUBEI_GD_PUSH,
            ANHUI_PUSH, CLOUD_FACE, FACE_LIVENESS, VIDEO_UPLOAD};
    private static final String TLS_PASS = "platform";

    private final HttpServer server;
    private final ExecutorService executor = Executors.newFixedThreadPool(4);
    private final List<Received> records = new ArrayList<>();
    private final File keyStore;

    private PlatformServer(HttpServer server, File keyStore) {
        this.server = server;
        this.keyStore = keyStore;
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    /** Plain HTTP on 127.0.0.1; port 0 takes a free port. */
    public static PlatformServer start(int port) throws IOException {
        return new PlatformServer(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0), null);
    }

    /**
     * HTTPS on 127.0.0.1 (the Shanghai Telecom and Anhui pushes are sent over https), with a self-signed
     * certificate for 127.0.0.1 made by keytool; {@link #keyStore()} is the PKCS12 file a client
     * trusts it by (password "platform").
     */
    public static PlatformServer startHttps(int port) throws Exception {
        File dir = Files.createTempDirectory("platform-tls").toFile();
        File store = new File(dir, "platform.p12");
        dir.deleteOnExit();
        store.deleteOnExit();
        String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
        Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "platform", "-keyalg", "RSA",
                "-keysize", "2048", "-validity", "3650", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1",
                "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", TLS_PASS, "-keypass", TLS_PASS)
                .redirectErrorStream(true).start();
        p.getInputStream().readAllBytes();
        if (p.waitFor() != 0) {
            throw new IOException("keytool failed");
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            ks.load(in, TLS_PASS.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, TLS_PASS.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        return new PlatformServer(https, store);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** "127.0.0.1:<port>", the host the launchers take. */
    public String host() {
        return "127.0.0.1:" + port();
    }

    /** The PKCS12 key store of an HTTPS server, or null for plain HTTP. */
    public File keyStore() {
        return keyStore;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** What was received at an endpoint (a path or its end, e.g. {@link #DEVICE_INFO}), oldest first. */
    public List<Received> received(String path) {
        List<Received> list = new ArrayList<>();
        synchronized (records) {
            for (Received r : records) {
                if (r.path.endsWith(path)) {
                    list.add(r);
                }
            }
        }
        return list;
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        Map<String, List<String>> headers = new LinkedHashMap<>();
        exchange.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), v));
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String text = new String(body, StandardCharsets.UTF_8);
        Received r = new Received(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                exchange.getRequestURI().getRawQuery(), headers, body, jsonObject(text), parts(type, body));
        String endpoint = endpointOf(r.path);
        int status = 200;
        synchronized (records) {
            if (endpoint == null) {
                status = 404;
                r.answer = failure("result", 1, "msg", "未知接口：" + r.path).toString();
            } else {
                r.answer = answer(endpoint, r).toString();
            }
            records.add(r);
        }
        System.out.println("PlatformServer " + r);
        byte[] out = r.answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static String endpointOf(String path) {
        for (String e : ENDPOINTS) {
            if (path.endsWith(e)) {
                return e;
            }
        }
        return null;
    }

    private JsonObject answer(String endpoint, Received r) {
        switch (endpoint) {
            case DEVICE_INFO:
                return deviceInfo(r);
            case EXCEPTION_LOG:
                return exceptionLog(r);
            case SH_TELECOM_PUSH:
                return shTelecomPush(r);
            case HUBEI_GD_PUSH:
                return hubeiGdPush(r);
            case ANHUI_PUSH:
                return anhuiPush(r);
            case FACE_LIVENESS:
            case CLOUD_FACE:
                return faceLiveness(r, endpoint.equals(CLOUD_FACE));
            default:
                return videoUpload(r);
        }
    }

    // 设备信息：需要 packageName 与 model；应答 result 0 与该包已登记的次数
    private JsonObject deviceInfo(Received r) {
        String missing = firstMissing(r.json, "packageName", "model");
        if (missing != null) {
            return failure("result", 1, "msg", "缺少设备信息：" + missing);
        }
        String pkg = r.json.get("packageName").getAsString();
        int count = 1;
        for (Received old : received(DEVICE_INFO)) {
            if (old.json != null && old.json.has("packageName") && pkg.equals(old.json.get("packageName").getAsString())) {
                count++;
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("packageName", pkg);
        data.addProperty("model", r.json.get("model").getAsString());
        data.addProperty("count", count);
        return success("result", 0, data);
    }

    // 异常日志：需要 fileName 与非空 content；应答 result 0 与保存的大小
    private JsonObject exceptionLog(Received r) {
        String missing = firstMissing(r.json, "fileName", "content");
        if (missing != null) {
            return failure("result", 1, "msg", "缺少异常日志：" + missing);
        }
        JsonObject data = new JsonObject();
        data.addProperty("fileName", r.json.get("fileName").getAsString());
        data.addProperty("size", r.json.get("content").getAsString().length());
        return success("result", 0, data);
    }

    // 上海电信推单：需要 orderId（否则 code 400）与 staffCode 头（否则 code 108 提示）；
    // 成功时 message 为订单的签署页路径（同一前缀下）
    private JsonObject shTelecomPush(Received r) {
        if (firstMissing(r.json, "orderId") != null) {
            return failure("code", 400, "msg", "缺少订单号orderId");
        }
        String staffCode = r.header("staffCode");
        if (staffCode.isEmpty()) {
            return failure("code", 108, "msg", "未获取到工号，请先登录");
        }
        JsonObject out = new JsonObject();
        out.addProperty("code", 200);
        out.addProperty("message", prefix(r.path, SH_TELECOM_PUSH) + "h5/index.html#/pdfPage?orderId="
                + r.json.get("orderId").getAsString() + "&staffCode=" + staffCode + "&GH=" + str(r.json, "GH"));
        return out;
    }

    // 湖北广电推单：需要 contractRoot.svcCont 的 orderId 与 sysCode（否则 resultCode 1）
    private JsonObject hubeiGdPush(Received r) {
        JsonObject svc = path(r.json, "contractRoot", "svcCont");
        String missing = svc == null ? "contractRoot.svcCont" : firstMissing(svc, "orderId", "sysCode");
        if (missing != null) {
            return contractAnswer(1, "缺少" + missing, null);
        }
        String order = svc.get("orderId").getAsString();
        String sysCode = svc.get("sysCode").getAsString();
        JsonObject result = new JsonObject();
        result.addProperty("docUrl", "n/h5/index.html#/pdfPage?orderId=" + order + "&sysCode=" + sysCode
                + "&strHashCode=" + md5(order + sysCode));
        return contractAnswer(0, "成功", result);
    }

    // 安徽电信推单：需要 staffCode/regionId/channelId 头与 contractRoot.svcCont.orderId；
    // resultCode 为字符串
    private JsonObject anhuiPush(Received r) {
        JsonObject svc = path(r.json, "contractRoot", "svcCont");
        String missing = svc == null ? "contractRoot.svcCont" : firstMissing(svc, "orderId");
        for (String h : new String[]{"staffCode", "regionId", "channelId"}) {
            if (missing == null && r.header(h).isEmpty()) {
                missing = h;
            }
        }
        if (missing != null) {
            return contractAnswer("1", "缺少" + missing, null);
        }
        JsonObject result = new JsonObject();
        result.addProperty("docUrl", "/n/h5/#/pdfPage?orderId=" + svc.get("orderId").getAsString()
                + "&sysCode=" + str(svc, "sysCode") + "&staffCode=" + r.header("staffCode")
                + "&regionId=" + r.header("regionId") + "&channelId=" + r.header("channelId"));
        return contractAnswer("0", "成功", result);
    }

    // 人脸活体：需要 orderId（否则 result 1）；应答活体页地址与据订单和序号生成的两个令牌
    private JsonObject faceLiveness(Received r, boolean cloud) {
        if (firstMissing(r.json, "orderId") != null) {
            return failure("result", 1, "msg", "缺少订单号orderId");
        }
        String order = r.json.get("orderId").getAsString();
        int n = received(FACE_LIVENESS).size() + received(CLOUD_FACE).size() + 1;
        String access = md5("access|" + order + "|" + n);
        String verify = md5("verify|" + order + "|" + n);
        JsonObject data = new JsonObject();
        data.addProperty("url", "http://" + hostOf(r) + "/saferycom/n/h5/index.html#/"
                + (cloud ? "cloudFace" : "faceLiveness") + "?orderId=" + order + "&screenType=android");
        data.addProperty("accessToken", access);
        data.addProperty("verifyToken", verify);
        return success("result", 0, data);
    }

    // 视频上传：multipart 的 file 与 data（JSON）；id 为已存视频数加文件名
    private JsonObject videoUpload(Received r) {
        Received.Part file = r.parts.get("file");
        if (file == null || file.fileName == null || file.data.length == 0) {
            return failure("code", 500, "msg", "缺少视频文件file");
        }
        Received.Part data = r.parts.get("data");
        if (data == null || jsonObject(data.text()) == null) {
            return failure("code", 500, "msg", "缺少视频信息data");
        }
        int stored = 1;
        for (Received old : received(VIDEO_UPLOAD)) {
            if (old.answer.contains("\"code\":200")) {
                stored++;
            }
        }
        JsonObject out = new JsonObject();
        out.addProperty("code", 200);
        out.addProperty("data", stored + "-" + file.fileName);
        return out;
    }

    private static JsonObject contractAnswer(Object code, String msg, JsonObject result) {
        JsonObject svc = new JsonObject();
        if (code instanceof Number) {
            svc.addProperty("resultCode", (Number) code);
        } else {
            svc.addProperty("resultCode", (String) code);
        }
        svc.addProperty("resultMsg", msg);
        if (result != null) {
            svc.add("resultObject", result);
        }
        JsonObject root = new JsonObject();
        root.add("svcCont", svc);
        JsonObject out = new JsonObject();
        out.add("contractRoot", root);
        return out;
    }

    private static JsonObject success(String codeName, int code, JsonObject data) {
        JsonObject out = new JsonObject();
        out.addProperty(codeName, code);
        out.addProperty("msg", "成功");
        out.add("data", data);
        return out;
    }

    private static JsonObject failure(String codeName, int code, String msgName, String msg) {
        JsonObject out = new JsonObject();
        out.addProperty(codeName, code);
        out.addProperty(msgName, msg);
        return out;
    }

    /** The first of names that is absent, null or empty in json (all of them when json is null). */
    private static String firstMissing(JsonObject json, String... names) {
        for (String name : names) {
            if (str(json, name).isEmpty()) {
                return name;
            }
        }
        return null;
    }

    private static String str(JsonObject json, String name) {
        if (json == null || !json.has(name) || json.get(name).isJsonNull()) {
            return "";
        }
        JsonElement e = json.get(name);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static JsonObject path(JsonObject json, String... names) {
        for (String name : names) {
            if (json == null || !json.has(name) || !json.get(name).isJsonObject()) {
                return null;
            }
            json = json.getAsJsonObject(name);
        }
        return json;
    }

    /** The path before the endpoint, ending in "/". */
    private static String prefix(String path, String endpoint) {
        String pre = path.substring(0, path.length() - endpoint.length());
        return pre.endsWith("/") ? pre : pre + "/";
    }

    private String hostOf(Received r) {
        String host = r.header("Host");
        return host.isEmpty() ? host() : host;
    }

    private static JsonObject jsonObject(String text) {
        try {
            JsonElement e = JsonParser.parseString(text);
            return e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Form fields or multipart parts of the body by name; empty for other bodies. */
    private static Map<String, Received.Part> parts(String type, byte[] body) {
        Map<String, Received.Part> parts = new LinkedHashMap<>();
        if (type == null) {
            return parts;
        }
        if (type.startsWith("application/x-www-form-urlencoded")) {
            for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    String name = URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8);
                    byte[] value = URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8).getBytes(StandardCharsets.UTF_8);
                    parts.put(name, new Received.Part(name, null, null, value));
                }
            }
            return parts;
        }
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
        if (!type.startsWith("multipart/") || !m.find()) {
            return parts;
        }
        byte[] delim = ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length + 2;
            int next = indexOf(body, delim, start);
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (next < 0 || headEnd < 0 || headEnd > next) {
                break;
            }
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            String name = headValue(head, "name=\"([^\"]*)\"");
            if (name != null) {
                parts.put(name, new Received.Part(name, headValue(head, "filename=\"([^\"]*)\""),
                        headValue(head, "(?i)content-type:\\s*(\\S+)"), Arrays.copyOfRange(body, headEnd + 4, next - 2)));
            }
            pos = next;
        }
        return parts;
    }

    private static String headValue(String head, String regex) {
        Matcher m = Pattern.compile(regex).matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] target, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - target.length; i++) {
            for (int j = 0; j < target.length; j++) {
                if (data[i + j] != target[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** Runs until killed: [port (default 8899)] [https]. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8899;
        boolean https = args.length > 1 && args[1].equals("https");
        PlatformServer s = https ? startHttps(port) : start(port);
        System.out.println("PlatformServer on " + (https ? "https://" : "http://") + s.host()
                + (https ? " (certificate in " + s.keyStore() + ", password " + TLS_PASS + ")" : ""));
    }
}
