// Stands in for the AWS S3 storage service that the app's media transfers talk to through
// aws-android-sdk-s3 2.2.22 (AmazonS3Client, TransferUtility, TransferManager). Objects are kept in
// memory on this machine and reached with path-style URLs: http://127.0.0.1:<port>/<bucket>/<key>.
// Written from what those SDK calls send: PUT/GET (with Range)/HEAD/DELETE object, and the multipart
// upload (initiate, upload part, list parts, complete, abort) that TransferUtility uses above 5 MB
// and TransferManager above 16 MB. Request signatures are accepted as they come; nothing is checked.
// It serves HTTP/1.1 on a plain JDK ServerSocket rather than com.sun.net.httpserver, because that
// server rewrites header names ("ETag" -> "Etag") and the SDK looks its response headers up by
// exact name (a missing ETag makes putObject fail).
package standin;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class S3StandIn {

    /** One stored object: its bytes, ETag and the headers it was stored with. */
    private static class StoredObject {
        byte[] data;
        String etag;
        String contentType = "application/octet-stream";
        Map<String, String> userMeta = new TreeMap<>();
        Date lastModified = new Date();
    }

    /** A multipart upload in progress: the object's headers plus the parts received so far. */
    private static class Upload {
        StoredObject meta = new StoredObject();
        Map<Integer, byte[]> parts = new ConcurrentSkipListMap<>();
    }

    /** A parsed request. Header names are kept lower-case. */
    private static class Request {
        String method, bucket, key;
        Map<String, String> query = new TreeMap<>();
        Map<String, String> headers = new TreeMap<>();
        byte[] body = new byte[0];
    }

    /** A response; header names are written exactly as given. */
    private static class Response {
        int status = 200;
        Map<String, String> headers = new LinkedHashMap<>();
        byte[] body;
        boolean head;
    }

    private final Map<String, StoredObject> objects = new ConcurrentHashMap<>();
    private final Map<String, Upload> uploads = new ConcurrentHashMap<>();
    private final ServerSocket serverSocket;
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "S3StandIn");
        t.setDaemon(true);
        return t;
    });

    /** Starts on 127.0.0.1 at the given port; 0 picks a free one (see {@link #getPort()}). */
    public S3StandIn(int port) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        executor.execute(this::acceptLoop);
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /** http://127.0.0.1:port, the endpoint to give the S3 client (path-style addressing). */
    public String getEndpoint() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
        executor.shutdownNow();
    }

    /** Stores an object directly, e.g. so a test has something for the app to download. */
    public void putObject(String bucket, String key, byte[] data) {
        StoredObject o = new StoredObject();
        o.data = data;
        o.etag = md5Hex(data);
        objects.put(bucket + "/" + key, o);
    }

    /** The bytes stored under bucket/key, or null when there is no such object. */
    public byte[] getObject(String bucket, String key) {
        StoredObject o = objects.get(bucket + "/" + key);
        return o == null ? null : o.data;
    }

    public static void main(String[] args) throws Exception {
        S3StandIn s3 = new S3StandIn(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("S3 stand-in listening on " + s3.getEndpoint());
        Thread.currentThread().join();
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                executor.execute(() -> serve(socket));
            } catch (Exception e) {
                // closed by stop(), or the pool is shut down
            }
        }
    }

    /** Serves the requests of one connection until the client closes it. */
    private void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            while (true) {
                Request req = readRequest(in, out);
                if (req == null)
                    return;
                Response rsp;
                try {
                    rsp = handle(req);
                } catch (RuntimeException e) {
                    rsp = error(500, "InternalError", String.valueOf(e), "");
                }
                rsp.head = req.method.equals("HEAD");
                writeResponse(out, rsp);
            }
        } catch (IOException e) {
            // connection dropped
        }
    }

    private Response handle(Request req) {
        String m = req.method;
        Map<String, String> q = req.query;
        if (req.bucket.isEmpty() || req.key.isEmpty())
            return error(400, "InvalidRequest", "Only object requests are served", req.key);
        if (m.equals("POST") && q.containsKey("uploads"))
            return initiate(req);
        if (m.equals("PUT") && q.containsKey("uploadId"))
            return uploadPart(req);
        if (m.equals("POST") && q.containsKey("uploadId"))
            return complete(req);
        if (m.equals("GET") && q.containsKey("uploadId"))
            return listParts(req);
        if (m.equals("DELETE") && q.containsKey("uploadId")) {
            uploads.remove(q.get("uploadId"));
            return status(204);
        }
        if (m.equals("PUT"))
            return put(req);
        if (m.equals("GET") || m.equals("HEAD"))
            return get(req);
        if (m.equals("DELETE")) {
            objects.remove(req.bucket + "/" + req.key);
            return status(204);
        }
        return error(405, "MethodNotAllowed", "The specified method is not allowed", req.key);
    }

    private Response put(Request req) {
        StoredObject o = new StoredObject();
        readMeta(req, o);
        o.data = req.body;
        o.etag = md5Hex(o.data);
        objects.put(req.bucket + "/" + req.key, o);
        Response rsp = status(200);
        rsp.headers.put("ETag", "\"" + o.etag + "\"");
        return rsp;
    }

    private Response get(Request req) {
        StoredObject o = objects.get(req.bucket + "/" + req.key);
        if (o == null)
            return error(404, "NoSuchKey", "The specified key does not exist.", req.key);
        Response rsp = status(200);
        rsp.headers.put("ETag", "\"" + o.etag + "\"");
        rsp.headers.put("Content-Type", o.contentType);
        rsp.headers.put("Last-Modified", httpDate(o.lastModified));
        rsp.headers.put("Accept-Ranges", "bytes");
        rsp.headers.putAll(o.userMeta);
        int total = o.data.length;
        int start = 0, end = total - 1;
        String range = req.headers.get("range");
        Matcher m = range == null ? null : Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(range.trim());
        if (m != null && m.matches() && !(m.group(1).isEmpty() && m.group(2).isEmpty())) {
            if (m.group(1).isEmpty()) {          // bytes=-N: the last N bytes
                start = (int) Math.max(0, total - Long.parseLong(m.group(2)));
            } else {
                start = (int) Math.min(Integer.MAX_VALUE, Long.parseLong(m.group(1)));
                if (!m.group(2).isEmpty())
                    end = (int) Math.min(end, Long.parseLong(m.group(2)));
            }
            if (start >= total || start > end) {
                Response bad = error(416, "InvalidRange", "The requested range is not satisfiable", req.key);
                bad.headers.put("Content-Range", "bytes */" + total);
                return bad;
            }
            rsp.status = 206;
            rsp.headers.put("Content-Range", "bytes " + start + "-" + end + "/" + total);
        }
        byte[] body = new byte[end - start + 1];
        System.arraycopy(o.data, start, body, 0, body.length);
        rsp.body = body;
        return rsp;
    }

    private Response initiate(Request req) {
        Upload u = new Upload();
        readMeta(req, u.meta);
        String id = UUID.randomUUID().toString().replace("-", "");
        uploads.put(id, u);
        return xmlResponse(200, "<InitiateMultipartUploadResult xmlns=\"http://s3.amazonaws.com/doc/2006-03-01/\">"
                + "<Bucket>" + xml(req.bucket) + "</Bucket><Key>" + xml(req.key) + "</Key><UploadId>" + id
                + "</UploadId></InitiateMultipartUploadResult>");
    }

    private Response uploadPart(Request req) {
        Upload u = uploads.get(req.query.get("uploadId"));
        if (u == null)
            return error(404, "NoSuchUpload", "The specified upload does not exist.", req.key);
        u.parts.put(Integer.parseInt(req.query.get("partNumber")), req.body);
        Response rsp = status(200);
        rsp.headers.put("ETag", "\"" + md5Hex(req.body) + "\"");
        return rsp;
    }

    /** The parts received so far (TransferManager asks for them before uploading in parallel). */
    private Response listParts(Request req) {
        String id = req.query.get("uploadId");
        Upload u = uploads.get(id);
        if (u == null)
            return error(404, "NoSuchUpload", "The specified upload does not exist.", req.key);
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        StringBuilder sb = new StringBuilder("<ListPartsResult xmlns=\"http://s3.amazonaws.com/doc/2006-03-01/\">")
                .append("<Bucket>").append(xml(req.bucket)).append("</Bucket><Key>").append(xml(req.key))
                .append("</Key><UploadId>").append(id).append("</UploadId><PartNumberMarker>0</PartNumberMarker>")
                .append("<MaxParts>10000</MaxParts><IsTruncated>false</IsTruncated>");
        for (Map.Entry<Integer, byte[]> p : u.parts.entrySet())
            sb.append("<Part><PartNumber>").append(p.getKey()).append("</PartNumber><LastModified>")
                    .append(iso.format(u.meta.lastModified)).append("</LastModified><ETag>&quot;")
                    .append(md5Hex(p.getValue())).append("&quot;</ETag><Size>").append(p.getValue().length)
                    .append("</Size></Part>");
        return xmlResponse(200, sb.append("</ListPartsResult>").toString());
    }

    private Response complete(Request req) {
        Upload u = uploads.remove(req.query.get("uploadId"));
        if (u == null)
            return error(404, "NoSuchUpload", "The specified upload does not exist.", req.key);
        // Parts are joined in the order the request lists them.
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        ByteArrayOutputStream md5s = new ByteArrayOutputStream();
        Matcher m = Pattern.compile("<PartNumber>\\s*(\\d+)\\s*</PartNumber>")
                .matcher(new String(req.body, StandardCharsets.UTF_8));
        int count = 0;
        while (m.find()) {
            byte[] part = u.parts.get(Integer.parseInt(m.group(1)));
            if (part == null)
                return error(400, "InvalidPart", "One or more of the specified parts could not be found.", req.key);
            all.write(part, 0, part.length);
            byte[] d = md5(part);
            md5s.write(d, 0, d.length);
            count++;
        }
        StoredObject o = u.meta;
        o.data = all.toByteArray();
        o.etag = md5Hex(md5s.toByteArray()) + "-" + count;
        o.lastModified = new Date();
        objects.put(req.bucket + "/" + req.key, o);
        return xmlResponse(200, "<CompleteMultipartUploadResult xmlns=\"http://s3.amazonaws.com/doc/2006-03-01/\">"
                + "<Location>" + xml(getEndpoint() + "/" + req.bucket + "/" + req.key) + "</Location>"
                + "<Bucket>" + xml(req.bucket) + "</Bucket><Key>" + xml(req.key) + "</Key>"
                + "<ETag>&quot;" + o.etag + "&quot;</ETag></CompleteMultipartUploadResult>");
    }

    private static void readMeta(Request req, StoredObject o) {
        String type = req.headers.get("content-type");
        if (type != null)
            o.contentType = type;
        for (Map.Entry<String, String> e : req.headers.entrySet())
            if (e.getKey().startsWith("x-amz-meta-"))
                o.userMeta.put(e.getKey(), e.getValue());
    }

    // ---- HTTP/1.1 framing ----

    /** Reads one request, or returns null when the connection has ended. */
    private static Request readRequest(InputStream in, OutputStream out) throws IOException {
        String line = readLine(in);
        while (line != null && line.isEmpty())
            line = readLine(in);
        if (line == null)
            return null;
        String[] parts = line.split(" ");
        if (parts.length < 2)
            return null;
        Request req = new Request();
        req.method = parts[0];
        for (String h = readLine(in); h != null && !h.isEmpty(); h = readLine(in)) {
            int colon = h.indexOf(':');
            if (colon > 0)
                req.headers.put(h.substring(0, colon).trim().toLowerCase(Locale.ROOT), h.substring(colon + 1).trim());
        }
        String target = parts[1];
        int qm = target.indexOf('?');
        String path = qm < 0 ? target : target.substring(0, qm);
        if (qm >= 0) {
            for (String pair : target.substring(qm + 1).split("&")) {
                if (pair.isEmpty())
                    continue;
                int eq = pair.indexOf('=');
                req.query.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        path = path.startsWith("/") ? path.substring(1) : path;
        int slash = path.indexOf('/');
        req.bucket = decodePath(slash < 0 ? path : path.substring(0, slash));
        req.key = slash < 0 ? "" : decodePath(path.substring(slash + 1));

        if ("100-continue".equalsIgnoreCase(req.headers.get("expect"))) {
            out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            out.flush();
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if ("chunked".equalsIgnoreCase(req.headers.get("transfer-encoding"))) {
            readChunks(in, body);
        } else if (req.headers.containsKey("content-length")) {
            long n = Long.parseLong(req.headers.get("content-length"));
            byte[] buf = new byte[8192];
            while (n > 0) {
                int r = in.read(buf, 0, (int) Math.min(buf.length, n));
                if (r < 0)
                    throw new IOException("body cut short");
                body.write(buf, 0, r);
                n -= r;
            }
        }
        req.body = body.toByteArray();
        // V4 streaming signing wraps the payload in aws-chunked framing; keep only the data.
        String sha = req.headers.get("x-amz-content-sha256");
        String enc = req.headers.get("content-encoding");
        if ((sha != null && sha.startsWith("STREAMING-")) || (enc != null && enc.contains("aws-chunked"))) {
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            readChunks(new java.io.ByteArrayInputStream(req.body), data);
            req.body = data.toByteArray();
        }
        return req;
    }

    /** Reads "size[;ext]CRLF data CRLF" chunks up to the zero-size one (HTTP and aws-chunked alike). */
    private static void readChunks(InputStream in, ByteArrayOutputStream out) throws IOException {
        while (true) {
            String sizeLine = readLine(in);
            if (sizeLine == null)
                return;
            int semi = sizeLine.indexOf(';');
            int size = Integer.parseInt((semi < 0 ? sizeLine : sizeLine.substring(0, semi)).trim(), 16);
            if (size == 0) {
                for (String t = readLine(in); t != null && !t.isEmpty(); t = readLine(in)) {
                    // trailers are ignored
                }
                return;
            }
            byte[] buf = in.readNBytes(size);
            out.write(buf, 0, buf.length);
            readLine(in);
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) >= 0) {
            if (c == '\n') {
                byte[] bytes = b.toByteArray();
                int len = bytes.length > 0 && bytes[bytes.length - 1] == '\r' ? bytes.length - 1 : bytes.length;
                return new String(bytes, 0, len, StandardCharsets.ISO_8859_1);
            }
            b.write(c);
        }
        return b.size() > 0 ? b.toString(StandardCharsets.ISO_8859_1) : null;
    }

    private static void writeResponse(OutputStream out, Response rsp) throws IOException {
        byte[] body = rsp.body == null ? new byte[0] : rsp.body;
        StringBuilder sb = new StringBuilder("HTTP/1.1 ").append(rsp.status).append(' ')
                .append(reason(rsp.status)).append("\r\n");
        sb.append("Date: ").append(httpDate(new Date())).append("\r\n");
        sb.append("x-amz-request-id: standin\r\n");
        for (Map.Entry<String, String> h : rsp.headers.entrySet())
            sb.append(h.getKey()).append(": ").append(h.getValue()).append("\r\n");
        if (rsp.status != 204)
            sb.append("Content-Length: ").append(body.length).append("\r\n");
        sb.append("\r\n");
        out.write(sb.toString().getBytes(StandardCharsets.ISO_8859_1));
        if (!rsp.head && rsp.status != 204)
            out.write(body);
        out.flush();
    }

    private static String reason(int status) {
        switch (status) {
            case 200: return "OK";
            case 204: return "No Content";
            case 206: return "Partial Content";
            case 400: return "Bad Request";
            case 404: return "Not Found";
            case 405: return "Method Not Allowed";
            case 416: return "Requested Range Not Satisfiable";
            default: return "Internal Server Error";
        }
    }

    private static Response status(int status) {
        Response rsp = new Response();
        rsp.status = status;
        return rsp;
    }

    private static Response xmlResponse(int status, String xmlBody) {
        Response rsp = status(status);
        rsp.headers.put("Content-Type", "application/xml");
        rsp.body = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + xmlBody).getBytes(StandardCharsets.UTF_8);
        return rsp;
    }

    private static Response error(int status, String code, String message, String key) {
        return xmlResponse(status, "<Error><Code>" + code + "</Code><Message>" + xml(message) + "</Message><Key>"
                + xml(key) + "</Key><RequestId>standin</RequestId></Error>");
    }

    /** Percent-decoding only: a '+' in a path stays a '+'. */
    private static String decodePath(String p) throws IOException {
        return URLDecoder.decode(p.replace("+", "%2B"), "UTF-8");
    }

    private static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String httpDate(Date d) {
        SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f.format(d);
    }

    private static byte[] md5(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String md5Hex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : md5(data))
            sb.append(String.format("%02x", b));
        return sb.toString();
    }
}
