/*
 * Plays a second room member from outside the app, so tests can check what the app sends and
 * receives. It calls the RTC service over HTTP with its own token and headers, and after listen it
 * collects broker messages on its topic. join stores the rtcProperties answer that publish and
 * unpublish later need for the Zego room id. publish tells the RTC service first and then notifies
 * the app's vendor SDK, while unpublish only notifies the SDK. Typical order: construct, listen,
 * join, publish, unpublish, close.
 */
package com.zaltanex.testing;

import android.app.Application;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.trtc.TRTCCloud;
import com.zaltanex.stubs.server.Replacements;
import com.zaltanex.stubs.server.RtcServer;
import com.zego.zegoliveroom.ZegoLiveRoom;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.eclipse.paho.client.mqttv3.IMqttMessageListener;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * Another user of the room: a second client of the RTC service (plain HTTP with its own headers)
 * and of the broker (a subscription on its own topic). Its stream reaches the app's vendor SDK
 * through the stand-in's far side, as the vendor's network would deliver it.
 */
public class RemoteUser {
    public final String appUserId;
    public final String appUserName;
    /**
     * Filled by Paho's callback thread while the test thread reads it; the copy-on-write list lets
     * both sides use it without locking.
     */
    public final List<JsonObject> messages = new CopyOnWriteArrayList<>();
    private final Replacements servers;
    private final int appId;
    private final String cId;
    private final String token;
    private final OkHttpClient http = new OkHttpClient();
    /**
     * Null until join runs; publish and unpublish over Zego throw NullPointerException if join was
     * skipped.
     */
    private JsonObject rtcProperties;
    private MqttClient mqtt;

    public RemoteUser(Replacements servers, int appId, String cId, String appUserId, String appUserName) {
        this.servers = servers;
        this.appId = appId;
        this.cId = cId;
        this.appUserId = appUserId;
        this.appUserName = appUserName;
        // Each user gets its own token from the replacements, so the service sees it as a distinct
        // client.
        this.token = servers.tokens().issue();
    }

    /** Calls an RTC service endpoint as this user; answers the result envelope. */
    public JsonObject call(String endpoint, String appRoomId, Map<String, String> query, String body) throws Exception {
        // Every endpoint is a POST under /rtc-service/client/, and the query map becomes URL
        // parameters.
        HttpUrl.Builder url = HttpUrl.get(servers.rtcUrl() + "/rtc-service/client/" + endpoint).newBuilder();
        query.forEach(url::addQueryParameter);
        Request.Builder request = new Request.Builder().url(url.build())
                .header("token", token).header("appId", String.valueOf(appId)).header("cId", cId).header("appUserId", appUserId)
                .post(RequestBody.create(MediaType.parse("text/plain"), body == null ? "" : body));
        // register is called without a room, so this header is sent only when a room id is given.
        if (appRoomId != null) {
            request.header("appRoomId", appRoomId);
        }
        // try-with-resources closes the response, which frees its connection even when parsing
        // throws.
        try (Response response = http.newCall(request.build()).execute()) {
            // Answers the whole envelope; callers take data themselves. A body that is not a JSON
            // object throws here.
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        }
    }

    /** Registers and listens on this user's topic; the messages arrive in {@link #messages}. */
    public RemoteUser listen() throws Exception {
        // register answers the broker URL, client id and topic that this user listens on.
        JsonObject im = call("register", null, Map.of(), null).getAsJsonObject("data").getAsJsonObject("imProperties");
        mqtt = new MqttClient(im.get("url").getAsString(), im.get("clientId").getAsString(), new MemoryPersistence());
        // Each payload is decoded as UTF-8 JSON; a payload that is not a JSON object throws in
        // Paho's thread and is never added.
        IMqttMessageListener onMessage = (topic, message) ->
                messages.add(JsonParser.parseString(new String(message.getPayload(), "UTF-8")).getAsJsonObject());
        // With at most 250 attempts 20 ms apart, the retries give up after roughly five seconds of
        // waiting.
        for (int attempt = 1; ; attempt++) {
            try {
                // A retry reconnects only if the broker dropped the connection, and otherwise
                // subscribes again over the live one.
                if (!mqtt.isConnected()) {
                    mqtt.connect();
                }
                // QoS 1 asks the broker for at-least-once delivery, so a message may show up in
                // messages twice.
                mqtt.subscribe(im.get("topic").getAsString(), 1, onMessage);
                return this;
            } catch (MqttException e) {
                // The stand-in broker (moquette 0.17) now and then takes a SUBSCRIBE sent right after its
                // CONNACK for one on a closed connection and drops the connection. Paho then needs a moment
                // to shut that connection down before it connects again, so wait and try once more.
                int reason = e.getReasonCode();
                // Any other reason code is rethrown at once, since only connection loss is worth
                // retrying.
                if (attempt == 250 || reason != MqttException.REASON_CODE_CONNECTION_LOST
                        && reason != MqttException.REASON_CODE_CLIENT_NOT_CONNECTED
                        && reason != MqttException.REASON_CODE_CLIENT_DISCONNECTING) {
                    throw e;
                }
                Thread.sleep(20);
            }
        }
    }

    /** Joins the room at the RTC service; answers the member it became. */
    public RtcServer.Member join(String appRoomId) throws Exception {
        // The join answer's rtcProperties are kept for the vendor calls in publish and unpublish.
        rtcProperties = call("join", appRoomId, Map.of("appUserName", appUserName), null).getAsJsonObject("data").getAsJsonObject("rtcProperties");
        // Answers null if the service did not list this user in the room after joining.
        return member(appRoomId);
    }

    /** Publishes its stream: the RTC service learns of it, then the vendor's network reports it to the app's SDK. */
    public void publish(Application app, String appRoomId, String vendor) throws Exception {
        // The extra info is "extra-" plus the user id, so tests can tell whose stream they see.
        call("updateExtraInfo", appRoomId, Map.of(), "extra-" + appUserId);
        // Reported as 360 by 640, the same size the app's own stream shows in XrtcMediaTest.
        call("logStreamPublish", appRoomId, Map.of("width", "360", "height", "640"), null);
        // Looked up after the two calls, so the member already carries the stream id and extra
        // info the service assigned.
        RtcServer.Member member = member(appRoomId);
        if ("zego".equals(vendor)) {
            // Zego identifies the remote stream by room, user, name, stream id and extra info.
            ZegoLiveRoom.farSidePublish(rtcProperties.get("roomId").getAsString(), member.userId, appUserName, member.streamId, member.extraInfo);
        } else {
            // Over Tencent only the user id is passed, with true meaning video became available.
            TRTCCloud.sharedInstance(app).remoteUserVideo(member.userId, true);
        }
    }

    /** Stops its stream; the vendor's network reports it gone before the RTC service forgets it. */
    public void unpublish(Application app, String appRoomId, String vendor) throws Exception {
        // The RTC service is not called, so the member and its stream id are still there for the
        // vendor notice.
        RtcServer.Member member = member(appRoomId);
        if ("zego".equals(vendor)) {
            ZegoLiveRoom.farSideUnpublish(rtcProperties.get("roomId").getAsString(), member.streamId);
        } else {
            TRTCCloud.sharedInstance(app).remoteUserVideo(member.userId, false);
        }
    }

    /**
     * Reads the service's member list directly; answers the first member with this appUserId, or
     * null when there is none.
     */
    public RtcServer.Member member(String appRoomId) {
        return servers.rtc().members(appRoomId).stream().filter(m -> m.appUserId.equals(appUserId)).findFirst().orElse(null);
    }

    /**
     * Does nothing if listen never ran.
     */
    public void close() throws Exception {
        if (mqtt != null) {
            // A quiesce time of 0 drops pending work right away, and the 1000 ms bound keeps a
            // dead broker from blocking close.
            mqtt.disconnectForcibly(0, 1000);
            mqtt.close();
        }
    }
}
