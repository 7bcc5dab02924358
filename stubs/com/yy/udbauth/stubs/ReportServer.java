/*
 * Stand-in for the log report server that LogHelper posts to, which no machine here reaches. A
 * small HTTP server on loopback, on a port chosen when it starts: point the report.url system
 * property at getUrl(). It accepts a POST to /report.do whose act, in the query and in the form,
 * is "webudbauthsdk" and whose p is non-empty hex, keeps that p and answers {"isSuccess":true};
 * anything else gets {"isSuccess":false}.
 */
package com.yy.udbauth.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReportServer {

    private static final String ACT = "webudbauthsdk";

    private final HttpServer server;
    private final List<String> reports = new ArrayList<String>();

    public ReportServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/report.do", this::handle);
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/report.do";
    }

    /** Every p accepted so far, in order. */
    public synchronized List<String> getReports() {
        return new ArrayList<String>(reports);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            body.write(buf, 0, n);
        }
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        Map<String, String> form = parse(body.toString("UTF-8"));
        String p = form.get("p");
        boolean ok = "POST".equals(exchange.getRequestMethod()) && ACT.equals(query.get("act"))
                && ACT.equals(form.get("act")) && p != null && p.matches("[0-9A-Fa-f]+");
        if (ok) {
            synchronized (this) {
                reports.add(p);
            }
        }
        byte[] answer = ("{\"isSuccess\":" + ok + "}").getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, answer.length);
        OutputStream out = exchange.getResponseBody();
        out.write(answer);
        out.close();
    }

    private static Map<String, String> parse(String text) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        for (String pair : text == null ? new String[0] : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }
}
