// Stand-in back-end for tests and manual runs: one request (query, url-encoded and multipart
// form parameters; for a repeated name the last value wins) and the reply being built for it.
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

final class Req {
    final HttpExchange ex;
    final String method, path;
    /** "http://host:port" as the client addressed the server, for the links put in replies. */
    final String host;
    final Map<String, String> params = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();

    int status = 200;
    String type = "application/json; charset=utf-8";
    byte[] body = new byte[0];
    final Map<String, String> headers = new LinkedHashMap<>();

    Req(HttpExchange ex, String fallbackHost) throws IOException {
        this.ex = ex;
        method = ex.getRequestMethod().toUpperCase();
        path = ex.getRequestURI().getRawPath();
        String h = ex.getRequestHeaders().getFirst("Host");
        host = h == null || h.isEmpty() ? fallbackHost : "http://" + h;
        parseForm(ex.getRequestURI().getRawQuery());
        byte[] in = readAll(ex.getRequestBody());
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        if (in.length > 0) {
            if (ct != null && ct.toLowerCase().startsWith("multipart/form-data")) parseMultipart(in, ct);
            else if (ct == null || ct.toLowerCase().contains("x-www-form-urlencoded") || ct.startsWith("text/plain"))
                parseForm(new String(in, StandardCharsets.UTF_8));
        }
    }

    /** The parameter, trimmed, or "" when absent. */
    String p(String name) {
        String v = params.get(name);
        return v == null ? "" : v.trim();
    }

    boolean has(String name) {
        return params.containsKey(name);
    }

    /** An int parameter ("55.0" reads as 55); def when absent or not a number. */
    int i(String name, int def) {
        try {
            return (int) Math.round(Double.parseDouble(p(name)));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    double d(String name, double def) {
        try {
            return Double.parseDouble(p(name));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    void json(Object o) {
        type = "application/json; charset=utf-8";
        body = Json.write(o).getBytes(StandardCharsets.UTF_8);
    }

    void html(int code, String title, String bodyHtml) {
        status = code;
        type = "text/html; charset=utf-8";
        body = ("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<title>" + esc(title) + "</title></head><body><h2>" + esc(title) + "</h2>"
                + bodyHtml + "</body></html>").getBytes(StandardCharsets.UTF_8);
    }

    void bytes(String contentType, byte[] b) {
        type = contentType;
        body = b;
    }

    void notFound() {
        status = 404;
        type = "text/plain; charset=utf-8";
        body = ("no such path: " + path).getBytes(StandardCharsets.UTF_8);
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private void parseForm(String s) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(dec(k), dec(v));
        }
    }

    private static String dec(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private void parseMultipart(byte[] in, String ct) {
        int b = ct.indexOf("boundary=");
        if (b < 0) return;
        String boundary = ct.substring(b + 9).split(";")[0].trim();
        if (boundary.startsWith("\"")) boundary = boundary.substring(1, boundary.length() - 1);
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(in, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < in.length && in[start] == '-' && in[start + 1] == '-') break;
            start += 2; // CRLF after the delimiter
            int next = indexOf(in, delim, start);
            if (next < 0) break;
            int headEnd = indexOf(in, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > next) break;
            String head = new String(in, start, headEnd - start, StandardCharsets.UTF_8);
            int dataStart = headEnd + 4, dataEnd = next - 2; // CRLF before the next delimiter
            byte[] data = new byte[Math.max(0, dataEnd - dataStart)];
            System.arraycopy(in, dataStart, data, 0, data.length);
            String name = attr(head, "name"), fileName = attr(head, "filename");
            if (name != null) {
                if (fileName != null) {
                    files.put(name, data);
                } else {
                    params.put(name, new String(data, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String attr(String head, String key) {
        String k = key + "=\"";
        int i = 0;
        while ((i = head.indexOf(k, i)) >= 0) {
            if (i == 0 || head.charAt(i - 1) == ' ' || head.charAt(i - 1) == ';') {
                int e = head.indexOf('"', i + k.length());
                return e < 0 ? null : head.substring(i + k.length(), e);
            }
            i += k.length();
        }
        return null;
    }

    private static int indexOf(byte[] a, byte[] x, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - x.length; i++) {
            for (int j = 0; j < x.length; j++) if (a[i + j] != x[j]) continue outer;
            return i;
        }
        return -1;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
