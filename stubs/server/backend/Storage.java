/*
 * Part of the local stand-in for the app's own backend (see BackendServer): the replacement of the
 * S3 buckets the app uploads to, on the same HTTP server. BBC_AWSTOKEN hands out session
 * credentials (DES-encrypted with the user's id, as upload.PayloadUnwrapper opens them); a
 * path-style PUT /<bucket>/<key> signed with such an access key stores the object (an aws-chunked
 * body is decoded) and answers 200 with the MD5 ETag the S3 client checks; GET serves it back.
 * The server's own media (tracks, stickers, covers, banners) live here too.
 */
package backend;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.Call.ApiError;
import backend.Model.User;

public class Storage {
    public static final String RES_BUCKET = "media-res.example";
    public static final String VIDEO_BUCKET = "media-video.example";
    private static final Pattern CREDENTIAL = Pattern.compile("Credential=([^/,\\s]+)/");

    /** One stored object. */
    public static class S3Object {
        public String bucket;
        public String key;
        public String contentType;
        /** The user whose credentials stored it; null for the server's own media. */
        public String ownerId;
        public String etag;
        public byte[] bytes;
        public long storedAt;

        /** The path it is served under: /bucket/key. */
        public String path() {
            return "/" + bucket + "/" + key;
        }
    }

    static class Credentials {
        String userId;
        String secretKey;
        String sessionToken;
        long expires;
    }

    private final Api api;
    final Map<String, S3Object> objects = new LinkedHashMap<>();
    final Map<String, Credentials> credentials = new HashMap<>();
    /** When set, every PUT is refused with 403 AccessDenied. */
    boolean refusing;
    long credentialMillis = 60 * 60_000L;

    Storage(Api api) {
        this.api = api;
        api.handlers.put("BBC_AWSTOKEN", this::awsToken);
    }

    // ---------------------------------------------------------------- credentials

    private Object awsToken(Call c) throws ApiError {
        User u = api.authUser(c.params);
        // A user's set is handed out again while more than half its life is left (the app renews it
        // 15 minutes before it ends), so answers to fetches made at once are one set.
        String accessKey = null;
        Credentials cr = null;
        for (Map.Entry<String, Credentials> e : credentials.entrySet()) {
            if (e.getValue().userId.equals(u.id) && e.getValue().expires > System.currentTimeMillis() + credentialMillis / 2) {
                accessKey = e.getKey();
                cr = e.getValue();
            }
        }
        if (cr == null) {
            cr = new Credentials();
            cr.userId = u.id;
            cr.secretKey = api.randomHex(20);
            cr.sessionToken = api.randomHex(32);
            cr.expires = System.currentTimeMillis() + credentialMillis;
            accessKey = "AKLOCAL" + api.randomHex(6).toUpperCase();
            credentials.put(accessKey, cr);
        }
        JSONObject j = new JSONObject(true);
        j.put("accessKey", accessKey);
        j.put("secretKey", cr.secretKey);
        j.put("securityToken", cr.sessionToken);
        j.put("expirationDate", String.valueOf(cr.expires));
        return Des.encrypt(u.id, j.toJSONString());
    }

    // ---------------------------------------------------------------- objects

    S3Object store(String bucket, String key, String contentType, String ownerId, byte[] bytes) {
        S3Object o = new S3Object();
        o.bucket = bucket;
        o.key = key;
        o.contentType = contentType == null ? "application/octet-stream" : contentType;
        o.ownerId = ownerId;
        o.bytes = bytes;
        o.etag = md5Hex(bytes);
        o.storedAt = System.currentTimeMillis();
        objects.put(bucket + "/" + key, o);
        return o;
    }

    S3Object object(String bucket, String key) {
        return objects.get(bucket + "/" + key);
    }

    /** The object at key in the video bucket, else in any bucket; a leading "/bucket/" is allowed. */
    S3Object find(String key) {
        if (key == null) {
            return null;
        }
        String k = key.startsWith("/") ? key.substring(1) : key;
        S3Object o = objects.get(VIDEO_BUCKET + "/" + k);
        if (o != null || (o = objects.get(k)) != null) {
            return o;
        }
        for (S3Object x : objects.values()) {
            if (x.key.equals(k)) {
                return x;
            }
        }
        return null;
    }

    /**
     * A stored path as a URL the client at host reaches: "/bucket/key" or "/files/name" get the
     * host put in front, a bare key ("head/7/7.jpg?t=1", as the avatar upload sends it) is taken
     * as a key of the resource bucket; absolute URLs and null pass through.
     */
    static String absolute(String host, String pathOrUrl) {
        if (pathOrUrl == null || pathOrUrl.isEmpty() || pathOrUrl.matches("(?i)^[a-z][a-z0-9+.-]*://.*")) {
            return pathOrUrl;
        }
        if (pathOrUrl.startsWith("/")) {
            return "http://" + host + pathOrUrl;
        }
        return "http://" + host + "/" + RES_BUCKET + "/" + pathOrUrl;
    }

    static String md5Hex(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- HTTP

    /**
     * Answers a PUT of /bucket/key, and a GET or HEAD of a stored object. Returns false for any
     * other request, which the caller then answers.
     */
    boolean serve(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        int slash = path.indexOf('/', 1);
        if (slash < 0 || slash == path.length() - 1) {
            return false;
        }
        String bucket = path.substring(1, slash);
        String key = path.substring(slash + 1);
        if ("PUT".equals(method)) {
            put(ex, bucket, key);
            return true;
        }
        if (!"GET".equals(method) && !"HEAD".equals(method)) {
            return false;
        }
        S3Object o;
        synchronized (api) {
            o = object(bucket, key);
        }
        if (o == null) {
            return false;
        }
        ex.getResponseHeaders().set("Content-Type", o.contentType);
        ex.getResponseHeaders().set("ETag", "\"" + o.etag + "\"");
        if ("HEAD".equals(method)) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(o.bytes.length));
            respond(ex, 200, null);
        } else {
            respond(ex, 200, o.bytes);
        }
        return true;
    }

    private void put(HttpExchange ex, String bucket, String key) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        ex.getRequestBody().transferTo(buf);
        byte[] body = buf.toByteArray();
        String sha = ex.getRequestHeaders().getFirst("x-amz-content-sha256");
        String encoding = ex.getRequestHeaders().getFirst("Content-Encoding");
        if ((sha != null && sha.startsWith("STREAMING-")) || (encoding != null && encoding.contains("aws-chunked"))) {
            try {
                body = decodeChunked(body);
            } catch (IOException e) {
                error(ex, 400, "IncompleteBody", e.getMessage());
                return;
            }
        }
        String decodedLength = ex.getRequestHeaders().getFirst("x-amz-decoded-content-length");
        if (decodedLength != null && !decodedLength.trim().equals(String.valueOf(body.length))) {
            error(ex, 400, "IncompleteBody", "decoded length " + body.length + ", announced " + decodedLength);
            return;
        }
        S3Object o;
        synchronized (api) {
            Credentials cr = signer(ex);
            if (refusing || cr == null) {
                o = null;
            } else {
                o = store(bucket, key, ex.getRequestHeaders().getFirst("Content-Type"), cr.userId, body);
            }
        }
        if (o == null) {
            error(ex, 403, "AccessDenied", "Access Denied");
            return;
        }
        ex.getResponseHeaders().set("ETag", "\"" + o.etag + "\"");
        respond(ex, 200, null);
    }

    /** The live credentials the request is signed with (access key and session token), or null. */
    private Credentials signer(HttpExchange ex) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        Matcher m = CREDENTIAL.matcher(auth == null ? "" : auth);
        Credentials cr = m.find() ? credentials.get(m.group(1)) : null;
        String token = ex.getRequestHeaders().getFirst("x-amz-security-token");
        if (cr == null || cr.expires < System.currentTimeMillis() || (token != null && !token.equals(cr.sessionToken))) {
            return null;
        }
        return cr;
    }

    /** Reads an aws-chunked body: "<hex size>;chunk-signature=...\r\n<data>\r\n" up to size 0. */
    static byte[] decodeChunked(byte[] body) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int pos = 0;
        while (true) {
            int end = pos;
            while (end + 1 < body.length && !(body[end] == '\r' && body[end + 1] == '\n')) {
                end++;
            }
            if (end + 1 >= body.length) {
                throw new IOException("chunk header not ended");
            }
            String head = new String(body, pos, end - pos, StandardCharsets.ISO_8859_1);
            int semi = head.indexOf(';');
            int size;
            try {
                size = Integer.parseInt((semi < 0 ? head : head.substring(0, semi)).trim(), 16);
            } catch (NumberFormatException e) {
                throw new IOException("bad chunk size " + head);
            }
            pos = end + 2;
            if (size == 0) {
                return out.toByteArray();
            }
            if (size < 0 || pos + size + 2 > body.length || body[pos + size] != '\r' || body[pos + size + 1] != '\n') {
                throw new IOException("chunk cut short");
            }
            out.write(body, pos, size);
            pos += size + 2;
        }
    }

    private static void error(HttpExchange ex, int status, String code, String message) throws IOException {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + code + "</Code><Message>"
                + message.replace("&", "&amp;").replace("<", "&lt;") + "</Message></Error>";
        ex.getResponseHeaders().set("Content-Type", "application/xml");
        respond(ex, status, xml.getBytes(StandardCharsets.UTF_8));
    }

    private static void respond(HttpExchange ex, int status, byte[] body) throws IOException {
        ex.getResponseHeaders().set("x-amz-request-id", Long.toHexString(System.nanoTime()));
        ex.sendResponseHeaders(status, body == null || body.length == 0 ? -1 : body.length);
        if (body != null && body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
        ex.close();
    }
}
