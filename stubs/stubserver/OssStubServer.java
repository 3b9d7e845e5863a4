// Stand-in for Aliyun OSS with its STS token server and the app's upload-callback server: one HTTP server on 127.0.0.1.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * GET /sts issues temporary credentials; PUT /bucket/key stores an object (refused with 403 unless
 * its x-oss-security-token was issued here) and runs its upload callback; GET /bucket/key reads it
 * back; POST /callback is the app server's part: it records the upload and answers its JSON.
 * Run alone: java stubs/stubserver/OssStubServer.java [port]
 */
public class OssStubServer {

    private static HttpServer running;

    private final int port;
    private final HttpServer http;
    /** Each upload the callback recorded: the posted fields plus its "id". */
    private final List<Map<String, String>> uploads = new CopyOnWriteArrayList<>();
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    private final Map<String, String> types = new ConcurrentHashMap<>();
    private final AtomicInteger ids = new AtomicInteger();

    /** Starts the server once per process and returns the running one. */
    public static HttpServer start(int port) throws IOException {
        ClassLoader system = ClassLoader.getSystemClassLoader();
        if (OssStubServer.class.getClassLoader() != system) {
            // Each Robolectric sandbox loads its own copy of this class: the system loader's copy owns the server.
            try {
                return (HttpServer) system.loadClass(OssStubServer.class.getName()).getMethod("start", int.class).invoke(null, port);
            } catch (ClassNotFoundException e) {
                // run alone from its source file: this copy is the only one
            } catch (ReflectiveOperationException e) {
                throw new IOException(e);
            }
        }
        synchronized (OssStubServer.class) {
            if (running == null) {
                running = new OssStubServer(port).http;
            }
            return running;
        }
    }

    public static void main(String[] args) throws IOException {
        HttpServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8970);
        System.out.println("OSS/STS/callback stub server on http://127.0.0.1:" + s.getAddress().getPort());
    }

    private OssStubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        this.port = http.getAddress().getPort();
        // A PUT posts its callback to this same server, so requests need more than one thread.
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/", ex -> {
            try {
                handle(ex);
            } catch (Exception e) {
                send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } finally {
                ex.close();
            }
        });
        http.start();
    }

    private void handle(HttpExchange ex) throws Exception {
        String method = ex.getRequestMethod(), path = URLDecoder.decode(ex.getRequestURI().getRawPath(), "UTF-8");
        if ("GET".equals(method) && "/sts".equals(path)) {
            sts(ex);
        } else if ("POST".equals(method) && "/callback".equals(path)) {
            callback(ex);
        } else if ("PUT".equals(method) && path.indexOf('/', 1) > 1) {
            put(ex, path.substring(1, path.indexOf('/', 1)), path.substring(path.indexOf('/', 1) + 1));
        } else if ("GET".equals(method) && objects.containsKey(path.substring(1))) {
            send(ex, 200, types.get(path.substring(1)), objects.get(path.substring(1)));
        } else {
            ossError(ex, 404, "NoSuchKey", "The specified key does not exist.");
        }
    }

    private void sts(HttpExchange ex) throws IOException {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.add(token);
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The Expiration an hour ahead is only reported, because put never checks it, so a token
        // stays valid for the life of the process, whereas OSS refuses an expired STS token.
        String json = "{\"AccessKeyId\":\"STS." + UUID.randomUUID().toString().substring(0, 8)
                + "\",\"AccessKeySecret\":\"" + UUID.randomUUID() + "\",\"SecurityToken\":\"" + token
                + "\",\"Expiration\":\"" + f.format(new Date(System.currentTimeMillis() + 3600_000L)) + "\"}";
        send(ex, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    private void put(HttpExchange ex, String bucket, String key) throws Exception {
        String token = ex.getRequestHeaders().getFirst("x-oss-security-token");
        // Only the token is checked; the request's Authorization signature, which OSS verifies
        // with the AccessKeySecret, is never read here.
        if (token == null || !tokens.contains(token)) {
            ossError(ex, 403, "InvalidAccessKeyId", "The security token you provided is invalid.");
            return;
        }
        // A Content-MD5 header is ignored here; OSS compares it with the body and refuses a
        // mismatch.
        byte[] data = readAll(ex.getRequestBody());
        String mime = ex.getRequestHeaders().getFirst("Content-Type");
        objects.put(bucket + "/" + key, data);
        types.put(bucket + "/" + key, mime == null ? "application/octet-stream" : mime);
        StringBuilder md5 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            md5.append(String.format("%02X", b));
        }
        ex.getResponseHeaders().set("ETag", "\"" + md5 + "\"");
        ex.getResponseHeaders().set("x-oss-hash-crc64ecma", Long.toUnsignedString(crc64(data)));
        String cb = ex.getRequestHeaders().getFirst("x-oss-callback");
        if (cb == null) {
            send(ex, 200, null, new byte[0]);
            return;
        }
        Map<String, String> param = json(new String(Base64.getMimeDecoder().decode(cb), StandardCharsets.UTF_8));
        String varHeader = ex.getRequestHeaders().getFirst("x-oss-callback-var");
        Map<String, String> vars = varHeader == null ? new HashMap<>()
                : json(new String(Base64.getMimeDecoder().decode(varHeader), StandardCharsets.UTF_8));
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(data));
        // Only these system variables exist in this stub; OSS also fills ${etag} and
        // ${imageInfo.format}, which come out empty here.
        Map<String, String> sys = new HashMap<>();
        sys.put("bucket", bucket);
        sys.put("object", key);
        sys.put("size", String.valueOf(data.length));
        sys.put("mimeType", types.get(bucket + "/" + key));
        sys.put("imageInfo.height", image == null ? "" : String.valueOf(image.getHeight()));
        sys.put("imageInfo.width", image == null ? "" : String.valueOf(image.getWidth()));
        Matcher m = Pattern.compile("\\$\\{([^}]*)}").matcher(param.getOrDefault("callbackBody", ""));
        StringBuffer body = new StringBuffer();
        while (m.find()) {
            String v = m.group(1).startsWith("x:") ? vars.get(m.group(1)) : sys.get(m.group(1));
            m.appendReplacement(body, Matcher.quoteReplacement(URLEncoder.encode(v == null ? "" : v, "UTF-8")));
        }
        m.appendTail(body);
        try {
            // The callback is posted unsigned; OSS adds an authorization header and
            // x-oss-pub-key-url so that the app server can check the request came from OSS.
            HttpURLConnection c = (HttpURLConnection) new URL(param.get("callbackUrl")).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", param.getOrDefault("callbackBodyType", "application/x-www-form-urlencoded"));
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            if (c.getResponseCode() != 200) {
                throw new IOException("callback answered " + c.getResponseCode());
            }
            // Any 200 answer is passed through as JSON; OSS fails the callback when the app
            // server's answer is not JSON.
            send(ex, 200, "application/json", readAll(c.getInputStream()));
        } catch (IOException e) {
            ossError(ex, 203, "CallbackFailed", "Error status : " + e.getMessage());
        }
    }

    private void callback(HttpExchange ex) throws IOException {
        Map<String, String> f = new HashMap<>();
        for (String pair : new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                f.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String id = String.valueOf(ids.incrementAndGet());
        f.put("id", id);
        uploads.add(f);
        String url = "http://127.0.0.1:" + port + "/" + f.get("bucket") + "/" + f.get("fileKey");
        String w = f.getOrDefault("imageWidth", ""), h = f.getOrDefault("imageHeight", "");
        boolean image = !w.isEmpty() && !h.isEmpty();
        String json = "{\"id\":" + q(id) + ",\"url\":" + q(url) + ",\"snopshoturl\":" + q(image ? url : "")
                + ",\"filename\":" + q(f.getOrDefault("fileName", "")) + ",\"snopshotwidth\":" + (image ? w : "null")
                + ",\"snopshotheight\":" + (image ? h : "null") + ",\"snopshotratio\":"
                + (image ? String.valueOf(Double.parseDouble(w) / Double.parseDouble(h)) : "null") + "}";
        send(ex, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    private void ossError(HttpExchange ex, int status, String code, String message) throws IOException {
        String requestId = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        ex.getResponseHeaders().set("x-oss-request-id", requestId);
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error>\n  <Code>" + code + "</Code>\n  <Message>"
                + message + "</Message>\n  <RequestId>" + requestId + "</RequestId>\n  <HostId>127.0.0.1</HostId>\n</Error>\n";
        send(ex, status, "application/xml", xml.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        if (type != null) {
            ex.getResponseHeaders().set("Content-Type", type);
        }
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream i = in) {
            return i.readAllBytes();
        }
    }

    /** CRC-64/ECMA-182 as OSS reports it (reflected, all-ones start and final xor). */
    static long crc64(byte[] data) {
        long c = -1;
        for (byte b : data) {
            c ^= b & 0xff;
            for (int i = 0; i < 8; i++) {
                c = (c >>> 1) ^ (0xC96C5795D7870F42L & -(c & 1));
            }
        }
        return ~c;
    }

    /** A flat JSON object of strings, as the SDK writes callback params and vars. */
    static Map<String, String> json(String s) {
        Map<String, String> map = new HashMap<>();
        Matcher m = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(s);
        while (m.find()) {
            map.put(unescape(m.group(1)), unescape(m.group(2)));
        }
        return map;
    }

    private static String unescape(String s) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c != '\\') {
                b.append(c);
                continue;
            }
            c = s.charAt(++i);
            switch (c) {
                case 'u': b.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16)); i += 4; break;
                case 'n': b.append('\n'); break;
                case 't': b.append('\t'); break;
                case 'r': b.append('\r'); break;
                case 'b': b.append('\b'); break;
                case 'f': b.append('\f'); break;
                default: b.append(c);
            }
        }
        return b.toString();
    }

    private static String q(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
