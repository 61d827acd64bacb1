/*
 * Stand-in for the JyslSDK server (token check and orders): a JDK-only HTTP server on 127.0.0.1.
 * Arguments: PORT [PAYTYPE|- [CHANNEL ...]], the payType orders answer ("-": none) and pay channels.
 */
package com.dcproxy.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class SdkServer {
    public static void main(String[] args) throws IOException {
        Integer payType = args.length > 1 && !args[1].equals("-") ? Integer.valueOf(args[1]) : null;
        start(Integer.parseInt(args[0]), payType, Arrays.copyOfRange(args, Math.min(2, args.length), args.length));
    }

    public static HttpServer start(int port, Integer payType, String... channels) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        String base = "http://127.0.0.1:" + port;
        server.createContext("/login", ex -> {
            Map<String, String> form = form(ex);
            String user = form.getOrDefault("sdk_userid", "");
            boolean ok = !user.isEmpty() && !form.getOrDefault("sdk_token", "").isEmpty();
            answer(ex, ok ? "{\"uid\":" + q("cz_" + user) + ",\"account\":" + q(user) + ",\"token\":"
                    + q(UUID.randomUUID().toString()) + "}" : null, "empty user id or token");
        });
        server.createContext("/order", ex -> {
            boolean ok = !form(ex).getOrDefault("uid", "").isEmpty();
            StringBuilder info = new StringBuilder();
            for (String c : channels) {
                info.append(info.length() == 0 ? "" : ",").append("{\"name\":").append(q(c)).append(",\"ico\":")
                        .append(q(base + "/ico.png")).append(",\"pay\":").append(q(base + "/pay/" + c)).append('}');
            }
            answer(ex, ok ? "{\"orderId\":" + q(UUID.randomUUID().toString()) + (payType == null ? "" : ",\"payType\":"
                    + payType) + ",\"pay_type_info\":[" + info + "]}" : null, "empty uid");
        });
        server.createContext("/ico.png", ex -> {
            try (InputStream in = SdkServer.class.getResourceAsStream("ico.png")) {
                send(ex, "image/png", in.readAllBytes());
            }
        });
        server.start();
        System.out.println("SDK server stand-in on " + base);
        return server;
    }

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] kv = URLDecoder.decode(pair, StandardCharsets.UTF_8).split("=", 2);
            form.put(kv[0], kv.length > 1 ? kv[1] : "");
        }
        System.out.println("SDK server " + ex.getRequestURI() + " " + form);
        return form;
    }

    /** Answers {"code":0,"data":data}, or a refusal with msg when data is null. */
    private static void answer(HttpExchange ex, String data, String msg) throws IOException {
        String json = data != null ? "{\"code\":0,\"data\":" + data + "}" : "{\"code\":1,\"msg\":" + q(msg) + "}";
        send(ex, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    private static String q(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
