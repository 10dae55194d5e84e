/*
 * Each request opens a new HttpURLConnection through open, which sets the timeouts and turns
 * caching off. The whole reply is read by readBody, which always disconnects afterwards.
 * buildQuery encodes the parameters once into key=value pairs joined by &, used either as the GET
 * query or as the POST body.
 */
package com.velrorex.oversea.sdk.base.http;

import com.velrorex.oversea.sdk.base.EMALog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Blocking HTTP(S) requests; call off the UI thread. Both methods return the reply body as text
 * (also for an error status). A connect or read timeout throws SocketTimeoutException.
 */
public class HttpRequestor {
    /**
     * Timeouts are in milliseconds: up to 10 s to connect and 15 s between reads.
     */
    private static final int CONNECT_TIMEOUT = 10000;
    private static final int READ_TIMEOUT = 15000;

    /**
     * GET with the params URL-encoded into the query string (appended to any query the url has).
     */
    public String doGet(String url, Map<String, String> params) throws IOException {
        String query = buildQuery(params);
        if (query.length() > 0) {
            // For example, "p?a=1" with {b: "x y"} gives "p?a=1&b=x+y". With no params the url is
            // left unchanged.
            url += (url.contains("?") ? "&" : "?") + query;
        }
        EMALog.d("doGet url:" + url);
        HttpURLConnection conn = open(url);
        conn.setRequestMethod("GET");
        return readBody(conn);
    }

    /**
     * POST with the params as an application/x-www-form-urlencoded body.
     */
    public String doPost(String url, Map<String, String> params) throws IOException {
        EMALog.d("doPost url:" + url);
        HttpURLConnection conn = open(url);
        conn.setRequestMethod("POST");
        // setDoOutput must be true before getOutputStream may be used.
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        // The body is encoded before the stream is opened, so an encoding failure sends nothing.
        byte[] body = buildQuery(params).getBytes("UTF-8");
        OutputStream out = conn.getOutputStream();
        try {
            out.write(body);
        } finally {
            // Closing the stream completes the body, and the reply is read only after that.
            out.close();
        }
        return readBody(conn);
    }

    private HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(CONNECT_TIMEOUT);
        conn.setReadTimeout(READ_TIMEOUT);
        conn.setUseCaches(false);
        return conn;
    }

    private String readBody(HttpURLConnection conn) throws IOException {
        try {
            int status = conn.getResponseCode();
            // A status of 400 or above reads the error stream, so an error body is returned like a
            // success instead of raising the exception that getInputStream would throw.
            InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            // getErrorStream can return null, for example when an error reply has no body. That
            // case returns "".
            if (in == null) {
                return "";
            }
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            try {
                byte[] b = new byte[4096];
                int n;
                while ((n = in.read(b)) != -1) {
                    buffer.write(b, 0, n);
                }
            } finally {
                in.close();
            }
            // The bytes are collected first and decoded once, so a multibyte UTF-8 character split
            // across two reads stays intact.
            return buffer.toString("UTF-8");
        } finally {
            // disconnect runs even when reading throws, so the connection is released on every
            // path.
            conn.disconnect();
        }
    }

    private static String buildQuery(Map<String, String> params) throws IOException {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // The & goes before every pair except the first.
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // A null value is sent as an empty value; for example, {k: null} gives "k=".
                String value = entry.getValue() == null ? "" : entry.getValue();
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(value, "UTF-8"));
            }
        }
        return sb.toString();
    }
}
