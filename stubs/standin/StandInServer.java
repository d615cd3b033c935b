// Stand-in for the maker's servers (remote config, event and user statistics, country lookup, OSS
// files), which cannot be reached from here: one small HTTP server on 127.0.0.1 that decodes what
// the SDK sends, prints one "[stand-in] ..." line per request and answers the way the SDK expects.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class StandInServer {

    private static final String PREFIX = "[stand-in] ";
    private static final String AES_KEY = "YOUR_16B_AES_KEY";
    private static final String AES_IV = "0000000000000000";
    private static final String TEXT = "text/plain; charset=UTF-8";
    private static final String JSON = "application/json; charset=UTF-8";

    private final HttpServer server;
    private final ExecutorService executor;
    private final String paramsJson;
    private final String abJson;
    private final String country;
    private final File ossDir;
    private final List<String> received = new ArrayList<>();

    private StandInServer(HttpServer server, ExecutorService executor, String paramsJson, String abJson,
            String country, File ossDir) {
        this.server = server;
        this.executor = executor;
        this.paramsJson = paramsJson;
        this.abJson = abJson;
        this.country = country;
        this.ossDir = ossDir;
    }

    /**
     * Starts the server on 127.0.0.1 at the given port (0 = any free port). paramsJson is the
     * object answered as paramValueMap, abJson (may be null or empty) the object answered as
     * abValueMap, country the isoCode answered for the country lookup (null or empty = "US").
     * ossDir (may be null): each of its files is served at /&lt;name&gt; and listed in ossUrlParam,
     * with paramValueMap giving its path.
     */
    public static StandInServer start(int port, String paramsJson, String abJson, String country, File ossDir) {
        String params = isEmpty(paramsJson) ? "{}" : paramsJson;
        String iso = isEmpty(country) ? "US" : country;
        try {
            HttpServer httpServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            ExecutorService executor = Executors.newFixedThreadPool(4);
            final StandInServer standIn = new StandInServer(httpServer, executor, params, abJson, iso, ossDir);
            httpServer.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    standIn.handle(exchange);
                }
            });
            httpServer.setExecutor(executor);
            httpServer.start();
            return standIn;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The lines printed so far, one per request, in arrival order. */
    public List<String> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    /** Args: port, paramsJson, [abJson], [country], [ossDir]. Runs until killed. */
    public static void main(String[] args) {
        if (args.length < 2) {
            System.err.println("usage: StandInServer port paramsJson [abJson] [country] [ossDir]");
            System.exit(2);
        }
        StandInServer standIn = start(Integer.parseInt(args[0]), args[1],
                args.length > 2 ? args[2] : "", args.length > 3 ? args[3] : "",
                args.length > 4 ? new File(args[4]) : null);
        System.err.println(PREFIX + "listening on 127.0.0.1:" + standIn.getPort());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        try {
            if ("POST".equals(method) && "/DbtRemoteConfig/getParameter/obtain".equals(path)) {
                handleObtain(exchange);
            } else if ("POST".equals(method) && "/DbtRemoteConfig/getParameter/callback".equals(path)) {
                handleCallback(exchange);
            } else if ("POST".equals(method) && "/EventStatServ/reportByBody.do".equals(path)) {
                handleEvents(exchange);
            } else if ("POST".equals(method) && "/UserStatServ/reportV2".equals(path)) {
                handleUserInfo(exchange);
            } else if ("GET".equals(method) && "/dbt/getMyArea.do".equals(path)) {
                record("country asked: answered " + country);
                reply(exchange, 200, JSON, new JSONObject().put("isoCode", country).toString());
            } else if ("GET".equals(method) && ossFile(path) != null) {
                record("oss file served: " + path);
                reply(exchange, 200, TEXT, Files.readString(ossFile(path).toPath()));
            } else {
                record("not found: " + method + " " + exchange.getRequestURI());
                reply(exchange, 404, TEXT, "not found");
            }
        } catch (BadRequest e) {
            record(e.getMessage());
            reply(exchange, 400, TEXT, "bad request");
        } catch (JSONException | RuntimeException e) {
            record("failed on " + method + " " + path + ": " + e);
            reply(exchange, 400, TEXT, "bad request");
        } finally {
            exchange.close();
        }
    }

    private void handleObtain(HttpExchange exchange) throws IOException, BadRequest, JSONException {
        Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
        String json = decodeSigned("remote config obtain", query.get("ENCODE_DATA"), query.get("sign"));
        JSONObject request = new JSONObject(json);
        JSONObject params = new JSONObject(paramsJson);
        JSONArray oss = new JSONArray();
        File[] files = ossDir == null ? new File[0] : ossDir.listFiles(File::isFile);
        Arrays.sort(files);
        for (File file : files) {
            params.put(file.getName(), "/" + file.getName());
            oss.put(file.getName());
        }
        String hash = md5Hex(params.toString());
        boolean same = hash.equals(request.optString("cache_code"));

        JSONObject answer = new JSONObject();
        answer.put("code", "0000");
        answer.put("unixTimeStamp", System.currentTimeMillis());
        answer.put("zoneTime", TimeZone.getDefault().getID());
        answer.put("paramValueMap", same ? new JSONObject().put("resultCache", "same") : params);
        if (oss.length() > 0) {
            answer.put("ossUrlParam", oss);
        }
        answer.put("resultHashCode", hash);
        if (!isEmpty(abJson)) {
            answer.put("abValueMap", abValuesAsStrings(new JSONObject(abJson)));
        }
        record("remote config obtain: " + json + (same ? " (cache_code matches: resultCache same)" : ""));
        reply(exchange, 200, TEXT, encrypt(answer.toString()));
    }

    private void handleCallback(HttpExchange exchange) throws IOException, BadRequest, JSONException {
        Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
        String json = decodeSigned("remote config callback", query.get("ENCODE_DATA"), query.get("sign"));
        record("remote config callback: " + json);
        reply(exchange, 200, TEXT, encrypt(new JSONObject().put("code", "0000").toString()));
    }

    private void handleEvents(HttpExchange exchange) throws IOException, BadRequest, JSONException {
        String body = new String(readBody(exchange), StandardCharsets.UTF_8);
        JSONObject wrapper;
        try {
            wrapper = new JSONObject(body);
        } catch (JSONException e) {
            throw new BadRequest("events received: unreadable body: " + body);
        }
        String apiVer = wrapper.optString("apiVer");
        String json = decodeSigned("events received", wrapper.optString("ENCODE_DATA", null),
                wrapper.optString("sign", null));
        String decoded = json;
        try {
            JSONArray events = new JSONObject(json).optJSONArray("events");
            if (events != null) {
                List<String> names = new ArrayList<>();
                for (int i = 0; i < events.length(); i++) {
                    JSONObject event = events.optJSONObject(i);
                    names.add(event == null ? "?" : event.optString("name", "?"));
                }
                decoded = String.join(", ", names);
            }
        } catch (JSONException e) {
            // Not an object: print the decoded text as it is.
        }
        record("events received: " + decoded + " (apiVer " + apiVer + ")");
        if ("3.5".equals(apiVer)) {
            reply(exchange, 200, TEXT, "0");
        } else {
            reply(exchange, 200, JSON, "{\"code\":\"0\",\"msg\":\"\"}");
        }
    }

    private void handleUserInfo(HttpExchange exchange) throws IOException, BadRequest {
        Map<String, String> form = parseForm(new String(readBody(exchange), StandardCharsets.UTF_8));
        String json = decodeSigned("user info", form.get("ENCODE_DATA"), form.get("sign"));
        record("user info: " + json);
        reply(exchange, 200, JSON, "{\"code\":\"0000\",\"msg\":\"\"}");
    }

    /** The OSS folder's file for a GET of /<name>, or null. */
    private File ossFile(String path) {
        File file = ossDir == null || path.lastIndexOf('/') != 0 ? null : new File(ossDir, path.substring(1));
        return file != null && file.isFile() ? file : null;
    }

    /** Decodes ENCODE_DATA to its JSON text and checks the sign against it. */
    private static String decodeSigned(String what, String encodeData, String sign) throws BadRequest {
        if (isEmpty(encodeData)) {
            throw new BadRequest(what + ": no ENCODE_DATA");
        }
        String json;
        try {
            json = new String(Base64.getUrlDecoder().decode(encodeData), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            throw new BadRequest(what + ": ENCODE_DATA is not URL-safe Base64: " + encodeData);
        }
        if (!md5Hex(json).equals(sign)) {
            throw new BadRequest(what + ": bad sign (" + sign + "): " + json);
        }
        return json;
    }

    /** The ab values are handed to the SDK as strings; objects become their JSON text. */
    private static JSONObject abValuesAsStrings(JSONObject ab) throws JSONException {
        JSONObject strings = new JSONObject();
        Iterator<String> keys = ab.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            strings.put(key, String.valueOf(ab.get(key)));
        }
        return strings;
    }

    private static byte[] readBody(HttpExchange exchange) throws IOException {
        byte[] body;
        try (InputStream in = exchange.getRequestBody()) {
            body = in.readAllBytes();
        }
        // The client may announce gzip without compressing, so trust the magic bytes only.
        if (body.length >= 2 && (body[0] & 0xff) == 0x1f && (body[1] & 0xff) == 0x8b) {
            try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(body))) {
                body = in.readAllBytes();
            }
        }
        return body;
    }

    private static Map<String, String> parseForm(String form) {
        Map<String, String> values = new HashMap<>();
        if (isEmpty(form)) {
            return values;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            values.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return values;
    }

    private static String encrypt(String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE,
                    new SecretKeySpec(AES_KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(AES_IV.getBytes(StandardCharsets.UTF_8)));
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String md5Hex(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private void record(String line) {
        synchronized (received) {
            received.add(PREFIX + line);
            System.out.println(PREFIX + line);
        }
    }

    private static void reply(HttpExchange exchange, int code, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, bytes.length);
        exchange.getResponseBody().write(bytes);
    }

    private static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    private static class BadRequest extends Exception {
        BadRequest(String message) {
            super(message);
        }
    }
}
