// Stand-in for the XRTC rtc-service behind com.zaltanex.xrtclibrary.http.XRTCHttpClient and the
// library's EnableClient: keeps rooms, members, invitations and quality reports in memory, answers
// {"code":"SUCCESS"|"ERROR","message":..,"data":..}, and sends IM messages over the MQTT broker.
package com.zaltanex.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public class RtcServer {

    private static final Map<String, String> PATHS = new HashMap<>();

    static {
        String client = "/rtc-service/client/";
        for (String name : new String[]{"register", "accept", "reject", "invite", "dismiss", "join",
                "startRecord", "stopRecord", "updateExtraInfo", "mute", "muteFinished", "kickOut",
                "kickOutFinished", "logRoomEnter", "logRoomLeave", "logStreamPublish", "logStreamUnpublish"}) {
            PATHS.put(client + name, "POST");
        }
        PATHS.put(client + "queryStreamInfo", "GET");
        PATHS.put(client + "isEnabled", "GET");
        PATHS.put("/rtc-service/track/reportQuality", "POST");
    }

    /**
     * A request as received: headers (case-insensitive names), decoded query and raw body.
     */
    public static final class Request {
        public final String endpoint;
        public final Map<String, String> headers;
        public final Map<String, String> query;
        public final String body;

        Request(String endpoint, Map<String, String> headers, Map<String, String> query, String body) {
            this.endpoint = endpoint;
            this.headers = headers;
            this.query = query;
            this.body = body;
        }

        public String header(String name) {
            return headers.get(name);
        }
    }

    /**
     * A member of a room: the app-side user and the vendor-side ids issued at join.
     */
    public static final class Member {
        public final String appUserId;
        public final String appUserName;
        public final String cId;
        public final String userId;
        public final String streamId;
        public String extraInfo;
        public boolean publishing;
        public Integer width;
        public Integer height;

        Member(String appUserId, String appUserName, String cId, String userId, String streamId) {
            this.appUserId = appUserId;
            this.appUserName = appUserName;
            this.cId = cId;
            this.userId = userId;
            this.streamId = streamId;
        }

        Member copy() {
            Member copy = new Member(appUserId, appUserName, cId, userId, streamId);
            copy.extraInfo = extraInfo;
            copy.publishing = publishing;
            copy.width = width;
            copy.height = height;
            return copy;
        }
    }

    /**
     * An open invitation: who invited the guest into the room.
     */
    private static final class Invitation {
        final String hostAppUserId;
        final String appId;

        Invitation(String hostAppUserId, String appId) {
            this.hostAppUserId = hostAppUserId;
            this.appId = appId;
        }
    }

    private final TokenStore tokens;
    private final String brokerUrl;
    private final HttpServer server;
    private final MqttClient publisher;

    private String vendor = "zego";
    private String imType = "emqx";
    private long zegoAppId = 3300000002L;
    private final String zegoAppSign = Http.randomHex(32);
    private int tencentAppId = 1400000003;
    private int counter;

    private final Set<String> failing = new HashSet<>();
    private final Set<String> enabledPairs = new HashSet<>();
    private final Map<String, List<Request>> received = new HashMap<>();
    /**
     * appRoomId -> appUserId -> member, in join order.
     */
    private final Map<String, Map<String, Member>> rooms = new HashMap<>();
    /**
     * appRoomId -> guest appUserId -> invitation.
     */
    private final Map<String, Map<String, Invitation>> invitations = new HashMap<>();
    private final List<JsonObject> reports = new ArrayList<>();
    private final Map<String, List<String>> published = new HashMap<>();

    public RtcServer(TokenStore tokens, String brokerUrl) throws IOException {
        this.tokens = tokens;
        this.brokerUrl = brokerUrl;
        try {
            publisher = new MqttClient(brokerUrl, "rtc-service-" + UUID.randomUUID(), new MemoryPersistence());
            MqttConnectOptions options = new MqttConnectOptions();
            options.setCleanSession(true);
            options.setAutomaticReconnect(true);
            publisher.connect(options);
        } catch (MqttException e) {
            throw new IOException("cannot connect to broker " + brokerUrl, e);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/rtc-service/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        try {
            publisher.disconnect();
            publisher.close();
        } catch (MqttException e) {
            // the broker may already be gone
        }
    }

    // ---- settings ----

    /**
     * Vendor named in join answers: "zego", "tencent", or any other string passed through as is.
     */
    public synchronized void vendor(String vendor) {
        this.vendor = vendor;
    }

    /**
     * IM type named in register answers: "emqx", or any other string passed through as is.
     */
    public synchronized void imType(String imType) {
        this.imType = imType;
    }

    public synchronized void failing(String endpoint, boolean fail) {
        if (fail) {
            failing.add(endpoint);
        } else {
            failing.remove(endpoint);
        }
    }

    public synchronized void enable(String cId, int appId, boolean enabled) {
        if (enabled) {
            enabledPairs.add(cId + "\n" + appId);
        } else {
            enabledPairs.remove(cId + "\n" + appId);
        }
    }

    // ---- readers ----

    /**
     * Requests handled for endpoint (the last path segment, e.g. "join"), oldest first. Requests
     * refused with 401 are not included.
     */
    public synchronized List<Request> received(String endpoint) {
        return new ArrayList<>(received.getOrDefault(endpoint, new ArrayList<>()));
    }

    /**
     * Snapshot of the room's members in join order.
     */
    public synchronized List<Member> members(String appRoomId) {
        List<Member> list = new ArrayList<>();
        for (Member member : rooms.getOrDefault(appRoomId, new LinkedHashMap<>()).values()) {
            list.add(member.copy());
        }
        return list;
    }

    public synchronized List<JsonObject> reports() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject report : reports) {
            list.add(report.deepCopy());
        }
        return list;
    }

    /**
     * IM message payloads this service published to topic, oldest first.
     */
    public synchronized List<String> published(String topic) {
        return new ArrayList<>(published.getOrDefault(topic, new ArrayList<>()));
    }

    public static String topic(Object appId, String appUserId) {
        return "xrtc/" + appId + "/" + appUserId;
    }

    // ---- handling ----

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = PATHS.get(path);
        if (method == null) {
            Http.send(exchange, 404, error("no such endpoint: " + path).toString());
            return;
        }
        if (!method.equals(exchange.getRequestMethod())) {
            Http.send(exchange, 405, error("method not allowed").toString());
            return;
        }
        String endpoint = path.substring(path.lastIndexOf('/') + 1);
        Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (Map.Entry<String, List<String>> entry : exchange.getRequestHeaders().entrySet()) {
            headers.put(entry.getKey(), entry.getValue().get(0));
        }
        Request request = new Request(endpoint, headers, Http.query(exchange), Http.readBody(exchange));

        int status = 200;
        String answer;
        synchronized (this) {
            if ("isEnabled".equals(endpoint)) {
                record(request);
                answer = failing.contains(endpoint) ? error("isEnabled failed").toString()
                        : String.valueOf(enabledPairs.contains(request.query.get("cId") + "\n" + request.query.get("appId")));
            } else if (!tokens.isValid(request.header("token"))) {
                status = 401;
                answer = error("token invalid").toString();
            } else {
                record(request);
                if (failing.contains(endpoint)) {
                    answer = error(endpoint + " failed").toString();
                } else {
                    JsonObject result;
                    try {
                        result = new JsonObject();
                        result.addProperty("code", "SUCCESS");
                        result.addProperty("message", "success");
                        JsonElement data = dispatch(request);
                        if (data != null) {
                            result.add("data", data);
                        }
                    } catch (IllegalStateException e) {
                        result = error(e.getMessage());
                    }
                    answer = result.toString();
                }
            }
        }
        Http.send(exchange, status, answer);
    }

    private void record(Request request) {
        received.computeIfAbsent(request.endpoint, k -> new ArrayList<>()).add(request);
    }

    private JsonElement dispatch(Request r) {
        switch (r.endpoint) {
            case "register":
                return register(r);
            case "join":
                return join(r);
            case "invite":
                return invite(r);
            case "dismiss":
                return dismiss(r);
            case "accept":
                return answerInvitation(r, "accept");
            case "reject":
                return answerInvitation(r, "reject");
            case "mute":
                return relay(r, "mute", true);
            case "muteFinished":
                return relay(r, "mute_finished", false);
            case "kickOut":
                return relay(r, "kick_out", true);
            case "kickOutFinished":
                return relay(r, "kick_out_finished", false);
            case "startRecord":
                return notifyRoom(r, "record_started");
            case "stopRecord":
                return notifyRoom(r, "record_stopped");
            case "updateExtraInfo":
                member(r).extraInfo = r.body;
                return null;
            case "logStreamPublish":
                Member publishing = member(r);
                publishing.publishing = true;
                publishing.width = integer(r.query.get("width"));
                publishing.height = integer(r.query.get("height"));
                return null;
            case "logStreamUnpublish":
                member(r).publishing = false;
                return null;
            case "logRoomEnter":
                return roomEnter(r);
            case "logRoomLeave":
                return roomLeave(r);
            case "queryStreamInfo":
                return queryStreamInfo(r);
            case "reportQuality":
                return reportQuality(r);
            default:
                throw new IllegalStateException("unhandled endpoint " + r.endpoint);
        }
    }

    private JsonElement register(Request r) {
        String appId = need(r.header("appId"), "appId");
        String appUserId = need(r.header("appUserId"), "appUserId");
        JsonObject options = new JsonObject();
        options.addProperty("qos", 1);
        options.addProperty("cleanSession", true);
        options.addProperty("automaticReconnect", false);
        options.addProperty("connectionTimeout", 10);
        options.addProperty("keepAliveInterval", 60);
        options.addProperty("maxInflight", 100);
        JsonObject properties = new JsonObject();
        properties.addProperty("url", brokerUrl);
        properties.addProperty("topic", topic(appId, appUserId));
        properties.addProperty("clientId", appUserId + "-" + (++counter));
        properties.addProperty("username", appUserId);
        properties.addProperty("password", Http.randomHex(16));
        properties.add("options", options);
        JsonObject data = new JsonObject();
        data.addProperty("imType", imType);
        data.add("imProperties", properties);
        return data;
    }

    private JsonElement join(Request r) {
        need(r.header("appId"), "appId");
        String appUserId = need(r.header("appUserId"), "appUserId");
        String appRoomId = need(r.header("appRoomId"), "appRoomId");
        Map<String, Member> room = rooms.computeIfAbsent(appRoomId, k -> new LinkedHashMap<>());
        Member member = room.get(appUserId);
        if (member == null) {
            String userId = "u" + (++counter);
            member = new Member(appUserId, r.query.get("appUserName"), r.header("cId"), userId, "s-" + userId);
            room.put(appUserId, member);
        }

        JsonObject properties = new JsonObject();
        properties.addProperty("userId", member.userId);
        properties.addProperty("roomId", "r-" + appRoomId);
        if ("zego".equals(vendor)) {
            properties.addProperty("appId", zegoAppId);
            properties.addProperty("appSign", zegoAppSign);
            properties.addProperty("streamId", member.streamId);
            properties.addProperty("useTestEnv", false);
        } else if ("tencent".equals(vendor)) {
            long expireAt = System.currentTimeMillis() + TimeUnit.DAYS.toMillis(1);
            properties.addProperty("appId", tencentAppId);
            properties.addProperty("userSign", Http.randomHex(24));
            properties.addProperty("userSignExpireAt", expireAt);
            properties.addProperty("privateMapKey", Http.randomHex(24));
            properties.addProperty("privateMapKeyExpireAt", expireAt);
        } else {
            properties.addProperty("streamId", member.streamId);
        }
        JsonObject config = new JsonObject();
        config.addProperty("resolutionLevel", 2);
        config.addProperty("isWideScreen", true);
        config.addProperty("width", 640);
        config.addProperty("height", 360);
        config.addProperty("fps", 15);
        config.addProperty("bitrate", 600);
        config.addProperty("sampleRate", 44100);
        JsonObject data = new JsonObject();
        data.addProperty("rtcType", vendor);
        data.add("rtcProperties", properties);
        data.add("rtcConfig", config);
        return data;
    }

    private JsonElement invite(Request r) {
        String appId = need(r.header("appId"), "appId");
        String host = need(r.header("appUserId"), "appUserId");
        String appRoomId = need(r.header("appRoomId"), "appRoomId");
        String targets = need(r.query.get("targetAppUserIds"), "targetAppUserIds");
        Map<String, Invitation> invited = invitations.computeIfAbsent(appRoomId, k -> new LinkedHashMap<>());
        for (String target : targets.split(",")) {
            if (target.isEmpty()) {
                continue;
            }
            invited.put(target, new Invitation(host, appId));
            JsonObject content = new JsonObject();
            content.addProperty("hostAppUserId", host);
            content.addProperty("hostAppUserName", r.query.get("appUserName"));
            content.addProperty("appRoomId", appRoomId);
            publish(appId, target, host, "invite", content);
        }
        return null;
    }

    private JsonElement dismiss(Request r) {
        String appId = need(r.header("appId"), "appId");
        String host = need(r.header("appUserId"), "appUserId");
        String appRoomId = need(r.header("appRoomId"), "appRoomId");
        Map<String, Invitation> invited = invitations.remove(appRoomId);
        if (invited != null) {
            for (String guest : invited.keySet()) {
                JsonObject content = new JsonObject();
                content.addProperty("hostAppUserId", host);
                content.addProperty("appRoomId", appRoomId);
                publish(appId, guest, host, "dismiss", content);
            }
        }
        return null;
    }

    private JsonElement answerInvitation(Request r, String type) {
        need(r.header("appId"), "appId");
        String guest = need(r.header("appUserId"), "appUserId");
        String appRoomId = need(r.header("appRoomId"), "appRoomId");
        Map<String, Invitation> invited = invitations.get(appRoomId);
        Invitation invitation = invited == null ? null : invited.remove(guest);
        if (invitation == null) {
            throw new IllegalStateException(guest + " has no invitation to room " + appRoomId);
        }
        JsonObject content = new JsonObject();
        content.addProperty("guestAppUserId", guest);
        content.addProperty("guestAppUserName", r.query.get("appUserName"));
        content.addProperty("appRoomId", appRoomId);
        publish(invitation.appId, invitation.hostAppUserId, guest, type, content);
        return null;
    }

    /**
     * mute and kickOut go from the operator (the caller) to the target named in the query; their
     * "finished" answers go from the target (the caller) back to the operator named in the query.
     * Mutes carry muteType and isMute on both ways.
     */
    private JsonElement relay(Request r, String type, boolean fromOperator) {
        String appId = need(r.header("appId"), "appId");
        String caller = need(r.header("appUserId"), "appUserId");
        String other = need(r.query.get(fromOperator ? "targetAppUserId" : "operateAppUserId"), fromOperator ? "targetAppUserId" : "operateAppUserId");
        String role = fromOperator ? "operate" : "target";
        JsonObject content = new JsonObject();
        content.addProperty(role + "AppUserId", caller);
        content.addProperty(role + "AppUserName", nameOf(r.header("appRoomId"), caller));
        if (type.startsWith("mute")) {
            content.addProperty("muteType", need(r.query.get("muteType"), "muteType"));
            content.addProperty("isMute", Boolean.valueOf(need(r.query.get("isMute"), "isMute")));
        }
        publish(appId, other, caller, type, content);
        return null;
    }

    private JsonElement notifyRoom(Request r, String type) {
        String appId = need(r.header("appId"), "appId");
        String from = need(r.header("appUserId"), "appUserId");
        String appRoomId = need(r.header("appRoomId"), "appRoomId");
        for (String appUserId : new ArrayList<>(rooms.getOrDefault(appRoomId, new LinkedHashMap<>()).keySet())) {
            JsonObject content = new JsonObject();
            content.addProperty("appRoomId", appRoomId);
            publish(appId, appUserId, from, type, content);
        }
        return null;
    }

    private JsonElement roomEnter(Request r) {
        Member self = member(r);
        JsonArray others = new JsonArray();
        for (Member member : rooms.get(r.header("appRoomId")).values()) {
            if (member != self && member.publishing) {
                others.add(streamInfo(member));
            }
        }
        return others;
    }

    private JsonElement roomLeave(Request r) {
        String appUserId = need(r.header("appUserId"), "appUserId");
        String appRoomId = need(r.header("appRoomId"), "appRoomId");
        Map<String, Member> room = rooms.get(appRoomId);
        if (room != null) {
            room.remove(appUserId);
            if (room.isEmpty()) {
                rooms.remove(appRoomId);
            }
        }
        return null;
    }

    private JsonElement queryStreamInfo(Request r) {
        String appRoomId = need(r.header("appRoomId"), "appRoomId");
        String userId = r.query.get("userId");
        String streamId = r.query.get("streamId");
        for (Member member : rooms.getOrDefault(appRoomId, new LinkedHashMap<>()).values()) {
            if ((userId != null && userId.equals(member.userId)) || (streamId != null && streamId.equals(member.streamId))) {
                return streamInfo(member);
            }
        }
        throw new IllegalStateException("no stream for userId " + userId + " / streamId " + streamId + " in room " + appRoomId);
    }

    private JsonElement reportQuality(Request r) {
        JsonElement body;
        try {
            body = JsonParser.parseString(r.body);
        } catch (RuntimeException e) {
            throw new IllegalStateException("report is not JSON");
        }
        if (!body.isJsonArray()) {
            throw new IllegalStateException("report is not a list");
        }
        for (JsonElement element : body.getAsJsonArray()) {
            if (element.isJsonObject()) {
                reports.add(element.getAsJsonObject());
            }
        }
        return null;
    }

    // ---- helpers ----

    private Member member(Request r) {
        String appUserId = need(r.header("appUserId"), "appUserId");
        String appRoomId = need(r.header("appRoomId"), "appRoomId");
        Member member = rooms.getOrDefault(appRoomId, new LinkedHashMap<>()).get(appUserId);
        if (member == null) {
            throw new IllegalStateException(appUserId + " is not in room " + appRoomId);
        }
        return member;
    }

    private String nameOf(String appRoomId, String appUserId) {
        Member member = appRoomId == null ? null : rooms.getOrDefault(appRoomId, new LinkedHashMap<>()).get(appUserId);
        return member == null ? null : member.appUserName;
    }

    private static JsonObject streamInfo(Member member) {
        JsonObject info = new JsonObject();
        info.addProperty("appUserId", member.appUserId);
        info.addProperty("appUserName", member.appUserName);
        info.addProperty("userId", member.userId);
        info.addProperty("streamId", member.streamId);
        info.addProperty("extraInfo", member.extraInfo);
        return info;
    }

    private void publish(String appId, String toAppUserId, String fromAppUserId, String type, JsonObject content) {
        JsonObject message = new JsonObject();
        message.addProperty("fromAppUserId", fromAppUserId);
        message.addProperty("type", type);
        message.add("content", content);
        String topic = topic(appId, toAppUserId);
        String payload = message.toString();
        try {
            publisher.publish(topic, payload.getBytes(StandardCharsets.UTF_8), 1, false);
        } catch (MqttException e) {
            throw new IllegalStateException("IM publish to " + topic + " failed: " + e.getMessage());
        }
        published.computeIfAbsent(topic, k -> new ArrayList<>()).add(payload);
    }

    private static String need(String value, String name) {
        if (value == null || value.isEmpty()) {
            throw new IllegalStateException("missing " + name);
        }
        return value;
    }

    private static Integer integer(String value) {
        try {
            return value == null ? null : Integer.valueOf(value);
        } catch (NumberFormatException e) {
            throw new IllegalStateException("not a number: " + value);
        }
    }

    private static JsonObject error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("code", "ERROR");
        error.addProperty("message", message);
        return error;
    }
}
