/*
 * Sends one form-encoded POST and reads back the whole reply as text: the params are encoded into
 * a body, written to a fresh connection, and the status is checked before the body is read.
 */
package com.yy.udbauth.log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Plain HTTP client for the log reports.
 */
public class HttpLoader {

    /**
     * Used for both connecting and reading, so each phase may wait up to 15 seconds.
     */
    private static final int TIMEOUT_MS = 15000;

    /**
     * POSTs the params form-encoded in UTF-8 and returns the response body. Throws on a network
     * error or a non-2xx status.
     */
    public static String postData(String url, Map<String, String> params) throws IOException {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // The separator goes only between pairs, so {a="1 2", b="x"} becomes a=1+2&b=x, in the
            // map's iteration order; a null key or value makes encode throw.
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        byte[] body = form.toString().getBytes("UTF-8");

        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();

            int code = conn.getResponseCode();
            // Checked before getInputStream, so an error status reaches the caller as this
            // IOException with the code in its message.
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " from " + url);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream result = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                result.write(buf, 0, n);
            }
            in.close();
            return result.toString("UTF-8");
        } finally {
            // Runs on every path, including the thrown status error.
            conn.disconnect();
        }
    }
}
