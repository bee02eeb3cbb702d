// Stand-in for the mediation platform the app calls through utils.OKhttpHelper: POST
// <base>/video/<name> with a "token" header and a JSON body, answered with {"code":0,"msg":"ok",...}
// or {"code":<nonzero>,"msg":"<reason>"}, always HTTP 200.
package com.zaltanex.stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PlatformServer {

    private static final Set<String> NAMES = new HashSet<>(Arrays.asList("zegoSetting", "enableAVRoom",
            "partyName", "xrtcToken", "inviteParty", "applyAssist", "startRecord", "endRecord",
            "closeAVRoom", "enterAVRoom"));

    private final TokenStore tokens;
    private final HttpServer server;

    private final long zegoAppId = 3300000001L;
    private final byte[] zegoSignKey = Http.randomBytes(32);
    private final String mediatorUserId = "44119";
    private final Map<String, String> parties = new HashMap<>();
    private final Set<String> failing = new HashSet<>();
    private final Map<String, List<Map<String, String>>> received = new HashMap<>();

    public PlatformServer(TokenStore tokens) throws IOException {
        this.tokens = tokens;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/video/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    // ---- settings ----

    public synchronized void failing(String name, boolean fail) {
        if (fail) {
            failing.add(name);
        } else {
            failing.remove(name);
        }
    }

    public synchronized void putParty(String partyId, String partyName) {
        parties.put(partyId, partyName);
    }

    public synchronized long zegoAppId() {
        return zegoAppId;
    }

    public synchronized byte[] zegoSignKey() {
        return zegoSignKey.clone();
    }

    // ---- readers ----

    /**
     * Bodies of the requests received for name, oldest first.
     */
    public synchronized List<Map<String, String>> received(String name) {
        List<Map<String, String>> list = new ArrayList<>();
        for (Map<String, String> body : received.getOrDefault(name, new ArrayList<>())) {
            list.add(new LinkedHashMap<>(body));
        }
        return list;
    }

    // ---- handling ----

    private void handle(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/video/".length());
        String token = exchange.getRequestHeaders().getFirst("token");
        String raw = Http.readBody(exchange);
        JsonObject answer;
        synchronized (this) {
            answer = answer(exchange.getRequestMethod(), name, token, raw);
        }
        Http.send(exchange, 200, answer.toString());
    }

    private JsonObject answer(String method, String name, String token, String raw) {
        Map<String, String> body = new LinkedHashMap<>();
        boolean parsed = parseBody(raw, body);
        received.computeIfAbsent(name, k -> new ArrayList<>()).add(body);

        if (!NAMES.contains(name)) {
            return failure(404, "接口不存在");
        }
        if (!"POST".equals(method)) {
            return failure(405, "请求方式错误");
        }
        if (token == null || token.isEmpty()) {
            return failure(401, "未登录");
        }
        if (!parsed) {
            return failure(400, "参数格式错误");
        }
        if (failing.contains(name)) {
            return failure(500, "服务异常");
        }
        JsonObject ok = new JsonObject();
        ok.addProperty("code", 0);
        ok.addProperty("msg", "ok");
        switch (name) {
            case "zegoSetting":
                JsonObject setting = new JsonObject();
                setting.addProperty("zegoAppId", zegoAppId);
                setting.addProperty("zegoSignKey", signKeyText());
                ok.addProperty("json", setting.toString());
                break;
            case "enableAVRoom":
                ok.addProperty("mediatorUserId", mediatorUserId);
                break;
            case "partyName":
                String partyName = parties.get(body.get("partyId"));
                if (partyName == null) {
                    return failure(404, "当事人不存在");
                }
                ok.addProperty("partyName", partyName);
                break;
            case "xrtcToken":
                ok.addProperty("data", tokens.issue());
                break;
            default:
                break;
        }
        return ok;
    }

    private static boolean parseBody(String raw, Map<String, String> body) {
        if (raw.trim().isEmpty()) {
            return true;
        }
        try {
            JsonElement element = JsonParser.parseString(raw);
            if (!element.isJsonObject()) {
                return false;
            }
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                JsonElement value = entry.getValue();
                body.put(entry.getKey(), value.isJsonNull() ? null
                        : value.isJsonPrimitive() ? value.getAsString() : value.toString());
            }
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    private String signKeyText() {
        StringBuilder sb = new StringBuilder();
        for (byte b : zegoSignKey) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(String.format("0x%02x", b & 0xff));
        }
        return sb.toString();
    }

    private static JsonObject failure(int code, String msg) {
        JsonObject failure = new JsonObject();
        failure.addProperty("code", code);
        failure.addProperty("msg", msg);
        return failure;
    }
}
