/*
 * Stand-in for the app's back-end servers: the content server (CME, /cme), mapping (/mapping),
 * device registration (MARS, /mars), blue-dot location (/location), map icons (/icons/), alerts
 * (/alerts) with its file store (/s3), analytics (/analytics), plus placeholder images (/images/)
 * and floor plans (/files/). One JDK HTTP server on localhost serving stubs/standin/data/.
 * Test-only controls: the static methods below and the unsigned /test/ paths.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class StandInServer {
    private static StandInServer sRunning;

    private final HttpServer mServer;
    private final ExecutorService mExecutor;
    final String mBase;
    private final Properties mKeys = new Properties();
    private final Map<String, Integer> mFailures = new HashMap<>();
    private final Map<String, List<String>> mReceived = new HashMap<>();
    private boolean mNoContainers;
    private boolean mEncryptCme;
    private Cme mCme;
    private Maps mMaps;
    private JsonObject mAlerts;

    /** A parsed request: path below the service prefix, decoded query or body text, its JSON. */
    static final class Req {
        String method;
        String[] seg;
        String text;
        JsonObject json;
    }

    /** A response. */
    static final class Res {
        final int status;
        final String type;
        final byte[] body;

        Res(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private StandInServer(int port) throws IOException {
        // Bound to the loopback address only.
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mBase = "http://localhost:" + port;
        mExecutor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin");
            t.setDaemon(true);
            return t;
        });
        mServer.setExecutor(mExecutor);
        mServer.createContext("/", this::exchange);
        load();
        mServer.start();
    }

    /** Starts the server on -Dstandin.port (8765 by default), or returns the running one. */
    public static synchronized StandInServer start() {
        if (sRunning != null) {
            return sRunning;
        }
        int port = Integer.getInteger("standin.port", 8765);
        // The bind is tried 42 times, sleeping 50 ms after each failure, so about two seconds,
        // before giving up.
        for (int attempt = 0; ; attempt++) {
            try {
                sRunning = new StandInServer(port);
                return sRunning;
            } catch (BindException e) {
                // Another copy (e.g. from another test class loader) holds the port: ask it to stop.
                if (attempt == 0) {
                    shutdownOther(port);
                }
                if (attempt > 40) {
                    throw new IllegalStateException("Port " + port + " is in use", e);
                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException ie) {
                    throw new IllegalStateException(ie);
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static void shutdownOther(int port) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + port + "/test/shutdown").openConnection();
            c.setRequestMethod("POST");
            c.getResponseCode();
            c.disconnect();
        } catch (IOException ignored) {
            // nothing listening that speaks HTTP; the bind retries report the failure
        }
    }

    public static synchronized void stop() {
        if (sRunning != null) {
            sRunning.mServer.stop(0);
            sRunning.mExecutor.shutdownNow();
            sRunning = null;
        }
    }

    public static void main(String[] args) throws InterruptedException {
        StandInServer s = start();
        System.out.println("Stand-in server on " + s.mBase);
        while (sRunning == s) {
            Thread.sleep(500);
        }
    }

    /* ---------- test controls ---------- */

    /** Reloads the demo data and forgets received requests, positions, failures and switches. */
    public static void reset() {
        StandInServer s = start();
        synchronized (s) {
            s.load();
        }
    }

    /** Answers every request whose path starts with pathPrefix (e.g. "/cme/containers") with status; 0 clears it. */
    public static void failPath(String pathPrefix, int status) {
        StandInServer s = start();
        synchronized (s) {
            if (status == 0) {
                s.mFailures.remove(pathPrefix);
            } else {
                s.mFailures.put(pathPrefix, status);
            }
        }
    }

    /** With true, GET /cme/containers answers {"data":[]}. */
    public static void setNoContainers(boolean none) {
        StandInServer s = start();
        synchronized (s) {
            s.mNoContainers = none;
        }
    }

    /** With true, CME answers its JSON encrypted with the app's key, as "application/json-encrypted". */
    public static void setEncryptCme(boolean encrypt) {
        StandInServer s = start();
        synchronized (s) {
            s.mEncryptCme = encrypt;
        }
    }

    /** Sets the blue dot answered for a hashed MAC address and venue guid (level and building follow from the floor). */
    public static void setBlueDot(String hashedMac, String venueGuid, float x, float y, long floorId) {
        StandInServer s = start();
        synchronized (s) {
            s.mMaps.setPosition(hashedMac, venueGuid, x, y, floorId);
        }
    }

    /** The hashed MAC address that MARS answers for a device MAC address. */
    public static String hashMac(String mac) {
        return sha256Hex(mac.toLowerCase());
    }

    /** JSON bodies received so far: kind is "registrations", "subscriptions", "analytics" or "mars". */
    public static List<String> received(String kind) {
        StandInServer s = start();
        synchronized (s) {
            return new ArrayList<>(s.mReceived.getOrDefault(kind, new ArrayList<>()));
        }
    }

    public String baseUrl() {
        return mBase;
    }

    /* ---------- loading ---------- */

    private void load() {
        Path dir = Paths.get(System.getProperty("standin.data", "stubs/standin/data"));
        try (InputStream in = Files.newInputStream(dir.resolve("server.properties"))) {
            mKeys.load(in);
            mCme = new Cme(readJson(dir, "cme.json"));
            mMaps = new Maps(readJson(dir, "mapping.json"), mBase);
            mAlerts = readJson(dir, "alerts.json");
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read the demo data in " + dir.toAbsolutePath(), e);
        }
        mFailures.clear();
        mReceived.clear();
        mNoContainers = false;
        mEncryptCme = false;
    }

    private JsonObject readJson(Path dir, String name) throws IOException {
        String text = new String(Files.readAllBytes(dir.resolve(name)), StandardCharsets.UTF_8);
        // Every {base} in the data becomes this server's URL, so links in the answers lead back
        // here.
        return JsonParser.parseString(text.replace("{base}", mBase)).getAsJsonObject();
    }

    private Path dataDir() {
        return Paths.get(System.getProperty("standin.data", "stubs/standin/data"));
    }

    /* ---------- dispatch ---------- */

    private void exchange(HttpExchange ex) throws IOException {
        Res res;
        try {
            res = handle(ex);
        } catch (RuntimeException e) {
            // Any runtime error, such as bad JSON or a missing field, is answered as 400 with its
            // message.
            res = error(400, String.valueOf(e.getMessage()));
        }
        if (Boolean.getBoolean("standin.log")) {
            System.out.println("standin: " + ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + res.status);
        }
        ex.getResponseHeaders().set("Content-Type", res.type);
        byte[] body = res.body;
        // A length of -1 tells HttpExchange that no body follows.
        ex.sendResponseHeaders(res.status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
        // stop runs on a new thread, after the response is written, so that shutting down the
        // executor does not cut short this exchange.
        if (res.status == 299) {
            // only the /test/shutdown answer
            new Thread(StandInServer::stop).start();
        }
    }

    private synchronized Res handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath();
        String method = ex.getRequestMethod();
        if (path.startsWith("/test/")) {
            return testControl(ex, path.substring(6), method);
        }
        // Forced failures are checked before static files, signatures and decryption, so they
        // apply to every path except /test/.
        for (Map.Entry<String, Integer> f : mFailures.entrySet()) {
            if (path.startsWith(f.getKey())) {
                return error(f.getValue(), "Forced failure");
            }
        }
        String[] all = path.substring(1).split("/");
        String service = all[0];
        Req r = new Req();
        r.method = method;
        r.seg = Arrays.copyOfRange(all, 1, all.length);
        for (int i = 0; i < r.seg.length; i++) {
            r.seg[i] = URLDecoder.decode(r.seg[i], "UTF-8");
        }
        // images, icons, floor plans and the alerts file store are plain static files
        switch (service) {
            case "images":
                return png(r.seg, 200, 120);
            case "icons":
                return icon(r.seg);
            case "files":
                return file(r.seg);
            case "s3":
                return s3(r);
            default:
                break;
        }
        boolean hasBody = method.equals("POST") || method.equals("PUT");
        String raw;
        String q = ex.getRequestURI().getRawQuery();
        if (hasBody || (method.equals("DELETE") && q == null)) {
            raw = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
        } else {
            raw = q == null ? "" : URLDecoder.decode(q, "UTF-8");
        }
        // Sets a blue dot without any signature.
        if (service.equals("location") && method.equals("POST") && r.seg.length == 1 && r.seg[0].equals("coordinates")) {
            // test control: set a blue dot
            JsonObject p = JsonParser.parseString(raw).getAsJsonObject();
            mMaps.setPosition(p.get("macAddress").getAsString(), p.get("venueGuid").getAsString(),
                    p.get("x").getAsFloat(), p.get("y").getAsFloat(), p.get("floorId").getAsLong());
            return json(200, new JsonObject());
        }
        // The signature covers the raw text as received, before it is decrypted.
        if (!signatureOk(ex.getRequestHeaders().getFirst("X-Auth"), method, raw)) {
            return error(401, "Invalid signature");
        }
        r.text = raw;
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (hasBody && type != null && type.startsWith("application/json-encrypted")) {
            r.text = decrypt(raw, mKeys.getProperty("encryptionKey"));
            if (r.text == null) {
                return error(400, "Cannot decrypt body");
            }
        }
        r.json = r.text.isEmpty() ? new JsonObject() : JsonParser.parseString(r.text).getAsJsonObject();
        switch (service) {
            case "cme":
                if (mNoContainers && r.seg.length == 1 && r.seg[0].equals("containers")) {
                    JsonObject o = new JsonObject();
                    o.add("data", new JsonArray());
                    return json(200, o);
                }
                Res cme = mCme.handle(r);
                // Error answers are JSON too, so they are encrypted as well, keeping their status.
                if (mEncryptCme && cme.type.startsWith("application/json")) {
                    String text = encrypt(new String(cme.body, StandardCharsets.UTF_8), mKeys.getProperty("encryptionKey"));
                    return new Res(cme.status, "application/json-encrypted", text.getBytes(StandardCharsets.UTF_8));
                }
                return cme;
            case "mapping":
                return mMaps.mapping(r);
            case "mars":
                if (method.equals("POST") && r.seg.length == 1 && r.seg[0].equals("client")) {
                    remember("mars", r.text);
                    return mMaps.mars(r.json);
                }
                break;
            case "location":
                if (method.equals("GET") && r.seg.length == 1 && r.seg[0].equals("coordinates")) {
                    return mMaps.coordinates(r.json);
                }
                break;
            case "alerts":
                if (method.equals("POST") && r.seg.length == 1
                        && (r.seg[0].equals("registrations") || r.seg[0].equals("subscriptions"))) {
                    remember(r.seg[0], r.text);
                    return json(200, new JsonObject());
                }
                break;
            case "analytics":
                if (method.equals("POST") && r.seg.length == 1 && r.seg[0].equals("events")) {
                    remember("analytics", r.text);
                    return json(200, new JsonObject());
                }
                break;
            default:
                break;
        }
        return error(404, "Not found");
    }

    private Res testControl(HttpExchange ex, String what, String method) throws IOException {
        String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
        JsonObject p = body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
        switch (what) {
            case "shutdown":
                return new Res(299, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
            case "reset":
                // Unlike reset(), this reloads without first starting a server.
                load();
                return json(200, new JsonObject());
            case "fail":
                if (p.get("status").getAsInt() == 0) {
                    mFailures.remove(p.get("path").getAsString());
                } else {
                    mFailures.put(p.get("path").getAsString(), p.get("status").getAsInt());
                }
                return json(200, new JsonObject());
            case "containers":
                mNoContainers = p.has("empty") && p.get("empty").getAsBoolean();
                return json(200, new JsonObject());
            case "received":
                JsonObject o = new JsonObject();
                for (String kind : new String[] {"registrations", "subscriptions", "analytics", "mars"}) {
                    JsonArray a = new JsonArray();
                    for (String s : mReceived.getOrDefault(kind, new ArrayList<>())) {
                        a.add(JsonParser.parseString(s));
                    }
                    o.add(kind, a);
                }
                return json(200, o);
            default:
                return error(404, "Unknown test control");
        }
    }

    private void remember(String kind, String text) {
        mReceived.computeIfAbsent(kind, k -> new ArrayList<>()).add(text);
    }

    /* ---------- alerts file store ---------- */

    private Res s3(Req r) {
        // {appId}/config/gcmsettings.json , {appId}/config/subscriptions.json , {appId}/alerts/{pid}.json
        if (!r.method.equals("GET") || r.seg.length != 3 || !mKeys.getProperty("appId").equals(r.seg[0])) {
            return error(404, "Not found");
        }
        if (r.seg[1].equals("config") && r.seg[2].equals("gcmsettings.json")) {
            JsonObject alerts = new JsonObject();
            alerts.add("senderId", mAlerts.get("senderId"));
            JsonObject o = new JsonObject();
            o.add("alerts", alerts);
            return json(200, o);
        }
        if (r.seg[1].equals("config") && r.seg[2].equals("subscriptions.json")) {
            JsonObject o = new JsonObject();
            o.add("subscriptionGroups", mAlerts.get("subscriptionGroups"));
            return json(200, o);
        }
        JsonObject extras = mAlerts.getAsJsonObject("alerts");
        if (r.seg[1].equals("alerts") && r.seg[2].endsWith(".json")) {
            String pid = r.seg[2].substring(0, r.seg[2].length() - 5);
            if (extras.has(pid)) {
                return json(200, extras.get(pid));
            }
        }
        return error(404, "Not found");
    }

    /* ---------- static files and pictures ---------- */

    private Res file(String[] seg) throws IOException {
        if (seg.length != 1 || !(seg[0].endsWith(".svg") || seg[0].endsWith(".html")) || seg[0].startsWith(".")) {
            return error(404, "Not found");
        }
        Path f = dataDir().resolve(seg[0]);
        if (!Files.isRegularFile(f)) {
            return error(404, "Not found");
        }
        String type = seg[0].endsWith(".svg") ? "image/svg+xml" : "text/html; charset=utf-8";
        return new Res(200, type, Files.readAllBytes(f));
    }

    private static final List<String> DENSITIES = Arrays.asList("low", "normal", "high", "higher", "highest");
    private static final int[] ICON_SIZES = {24, 32, 48, 64, 96};

    private Res icon(String[] seg) {
        // <poiType>_<density>.png
        if (seg.length == 1 && seg[0].matches("\\d+_[a-z]+\\.png")) {
            String name = seg[0].substring(0, seg[0].length() - 4);
            // Example: "12_high.png" gives density index 2, so a 48 by 48 image coloured from
            // "12.png".
            int d = DENSITIES.indexOf(name.substring(name.indexOf('_') + 1));
            if (d >= 0) {
                return png(new String[] {name.substring(0, name.indexOf('_')) + ".png"}, ICON_SIZES[d], ICON_SIZES[d]);
            }
        }
        return error(404, "Not found");
    }

    /** A plain solid PNG, its colour taken from the name. */
    private static Res png(String[] seg, int w, int h) {
        if (seg.length != 1 || !seg[0].endsWith(".png")) {
            return error(404, "Not found");
        }
        int hash = seg[0].hashCode();
        // Each channel lands between 40 and 167, so the same name always gets the same colour.
        int r = 40 + (hash & 0x7f), g = 40 + ((hash >> 8) & 0x7f), b = 40 + ((hash >> 16) & 0x7f);
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            // Filter type 0 at the start of every scanline.
            raw.write(0);
            for (int x = 0; x < w; x++) {
                raw.write(r);
                raw.write(g);
                raw.write(b);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!deflater.finished()) {
            z.write(buf, 0, deflater.deflate(buf));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
        // 8-bit RGB (colour type 2), no interlace; width and height use only their low 16 bits.
        byte[] ihdr = {0, 0, (byte) (w >> 8), (byte) w, 0, 0, (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0};
        chunk(out, "IHDR", ihdr);
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return new Res(200, "image/png", out.toByteArray());
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        int n = data.length;
        out.write(new byte[] {(byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n}, 0, 4);
        out.write(t, 0, 4);
        out.write(data, 0, n);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        long c = crc.getValue();
        out.write(new byte[] {(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c}, 0, 4);
    }

    /* ---------- helpers ---------- */

    static Res json(int status, JsonElement e) {
        return new Res(status, "application/json; charset=utf-8", e.toString().getBytes(StandardCharsets.UTF_8));
    }

    static Res error(int status, String message) {
        JsonObject err = new JsonObject();
        err.addProperty("code", status);
        err.addProperty("message", message);
        JsonObject o = new JsonObject();
        o.add("error", err);
        return json(status, o);
    }

    static Res data(JsonElement e) {
        JsonObject o = new JsonObject();
        o.add("data", e);
        return json(200, o);
    }

    static String now() {
        return Instant.now().truncatedTo(ChronoUnit.MILLIS).toString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** X-Auth = accessKey:timestamp:hex(HMAC-SHA256(METHOD&accessKey&timestamp&body, signatureKey)). */
    private boolean signatureOk(String header, String method, String body) {
        if (header == null) {
            return false;
        }
        // The timestamp is only hashed, never compared with the clock.
        String[] p = header.split(":", 3);
        if (p.length != 3 || !p[0].equals(mKeys.getProperty("accessKey"))) {
            return false;
        }
        String expected = hmacHex(method + "&" + p[0] + "&" + p[1] + "&" + body, mKeys.getProperty("signatureKey"));
        return MessageDigest.isEqual(expected.getBytes(StandardCharsets.UTF_8), p[2].getBytes(StandardCharsets.UTF_8));
    }

    static String hmacHex(String text, String key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return hex(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String sha256Hex(String text) {
        try {
            return hex(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /** The app's cipher: AES/CBC/PKCS5, its key the first 16 bytes of SHA-256(key). */
    private static Cipher aes(int mode, String key, IvParameterSpec iv) throws Exception {
        byte[] k = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8)), 16);
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(mode, new SecretKeySpec(k, "AES"), iv);
        return c;
    }

    /** As the app's encrypt: Base64(IV || AES/CBC/PKCS5 ciphertext), key = first 16 bytes of SHA-256(key). */
    private static String encrypt(String text, String key) {
        try {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher c = aes(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
            ByteArrayOutputStream all = new ByteArrayOutputStream();
            all.write(iv);
            all.write(c.doFinal(text.getBytes(StandardCharsets.UTF_8)));
            return Base64.getEncoder().encodeToString(all.toByteArray());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Inverse of the app's encrypt: Base64(IV || AES/CBC/PKCS5 ciphertext), key = first 16 bytes of SHA-256(key). */
    private static String decrypt(String text, String key) {
        try {
            byte[] all = Base64.getDecoder().decode(text.trim());
            Cipher c = aes(Cipher.DECRYPT_MODE, key, new IvParameterSpec(all, 0, 16));
            return new String(c.doFinal(all, 16, all.length - 16), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Bad Base64, a short input or bad padding all give null, which handle answers as 400.
            return null;
        }
    }
}
