/*
 * Base for tests that act as a caller of the library: it owns the replaced servers, the XRTC
 * instance and a listener that turns each callback into a string such as "invited room-1a2b3c4d
 * host-me-1a2b3c4d", kept in events. Tests call start(vendor), then init(), then enter(), in that
 * order, or start(vendor, enter) for all three. They read results either with result(Outcome),
 * which waits for the first callback an Outcome gets, or with awaitEvent, which waits for an exact
 * event string. remote() adds other users, and closeOthers closes them and resets the server
 * settings that tests change.
 */
package com.zaltanex.xrtclibrary;

import static org.junit.Assert.assertEquals;

import com.zaltanex.host.AppHost;
import com.zaltanex.stubs.server.Replacements;
import com.zaltanex.stubs.server.RtcServer;
import com.zaltanex.testing.HostTestBase;
import com.zaltanex.testing.RemoteUser;
import com.zaltanex.xrtclibrary.model.UserInfo;
import com.zaltanex.xrtclibrary.model.type.MuteType;
import com.zaltanex.xrtclibrary.rtc.XRTCRtcClient;
import com.zego.zegoliveroom.ZegoLiveRoom;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.robolectric.shadows.ShadowLog;

/** A caller of the library: its listener records what the library reports, as "name arg ...". */
public abstract class XrtcTestBase extends HostTestBase {
    static final int APP_ID = 7;
    static final String CID = "c1";
    /**
     * Listener callbacks add to this list while await polls scan it, so a copy-on-write list lets
     * both go on without locking.
     */
    final List<String> events = new CopyOnWriteArrayList<>();
    final List<RemoteUser> remotes = new ArrayList<>();
    /**
     * The first 8 characters of a random UUID make the user id and the room id differ in each
     * test, for example "me-1a2b3c4d", so earlier tests leave nothing behind that matches them on
     * the shared servers.
     */
    final String me = "me-" + UUID.randomUUID().toString().substring(0, 8);
    final String room = "room-" + UUID.randomUUID().toString().substring(0, 8);
    Replacements servers;
    XRTC xrtc;
    /** The token the caller hands the library when asked; null: a fresh one from the platform. */
    volatile String givenToken;

    final IXRTCListener listener = new IXRTCListener() {
        // When givenToken is null the token comes freshly issued from the token server; otherwise
        // the same given token is returned on every request.
        public void onTokenExpired(IFetchTokenCallback callback) { callback.setNewToken(givenToken != null ? givenToken : servers.tokens().issue()); }
        // The id list is appended by its toString, giving for example "entered
        // [other-me-1a2b3c4d]".
        public void onEnterRoomSucceed(List<UserInfo> users) { add("entered", ids(users)); }
        public void onEnterRoomFailed(Throwable e) { add("enterFailed", e.getMessage()); }
        public void onPublisherQualityUpdate(String quality) { }
        public void onPlayerQualityUpdate(String streamId, String quality) { }
        public void onOtherEnterRoom(String userId) { }
        public void onOtherLeaveRoom(String userId) { }
        public void onOtherStreamPublished(UserInfo user) { add("published", user.getAppUserId()); }
        public void onOtherStreamUnpublished(UserInfo user) { add("unpublished", user.getAppUserId()); }
        public void onOtherSoundLevelUpdate(UserInfo user, Integer level) { add("level", user.getAppUserId(), level); }
        public void onKickedOut(String id, String name) { add("kickedOut", id); }
        public void onKickedOutFinish(String id) { }
        public void onSelfMuted(MuteType type, Boolean mute, String id, String name) { add("selfMuted", type, mute, id); }
        public void onInvited(String roomId, String id, String name) { add("invited", roomId, id); }
        public void onDismissed(String roomId, String id) { add("dismissed", roomId, id); }
        public void onAccepted(String roomId, String id, String name) { add("accepted", roomId, id); }
        public void onRejected(String roomId, String id, String name) { add("rejected", roomId, id); }
        public void onRecordStarted(String roomId) { add("recordStarted", roomId); }
        public void onRecordStopped(String roomId) { add("recordStopped", roomId); }
        // Only the byte count is recorded, for example "audio 320".
        public void onAudioData(byte[] bytes) { add("audio", bytes.length); }
    };

    /** The outcome a callback reported first: "complete", "error ...", "timeout ..." or the check's boolean. */
    static class Outcome implements IXRTCTimeoutCallback, ICheckCallback {
        volatile String value;
        final long timeout;
        Outcome() { this(20); }
        Outcome(long timeout) { this.timeout = timeout; }
        void set(String v) { if (value == null) value = v; }
        public void onComplete() { set("complete"); }
        public void onError(Throwable e) { set("error " + e.getMessage()); }
        public long getTimeout() { return timeout; }
        public void timeout(String msg) { set("timeout " + msg); }
        public void onComplete(boolean ok) { set(String.valueOf(ok)); }
    }

    /**
     * Arguments are joined with single spaces by their toString. For example, add("invited",
     * "room-x", "host-y") gives "invited room-x host-y", and a null argument appears as "null".
     */
    void add(String name, Object... args) {
        StringBuilder event = new StringBuilder(name);
        for (Object arg : args) {
            event.append(' ').append(arg);
        }
        events.add(event.toString());
    }

    static List<String> ids(List<UserInfo> users) {
        List<String> ids = new ArrayList<>();
        users.forEach(u -> ids.add(u.getAppUserId()));
        return ids;
    }

    boolean has(String event) {
        return events.contains(event);
    }

    /**
     * The event must match a recorded string exactly; prefix matching is done directly with await,
     * as in enter().
     */
    void awaitEvent(String event) {
        await(event, () -> has(event));
    }

    /**
     * Waits until a callback has set a value, then returns that first value.
     */
    static String result(Outcome outcome) {
        await("callback", () -> outcome.value != null);
        return outcome.value;
    }

    /** The caller's part before any call: the replacements, the host's MqttService binding, the instance. */
    void start(String vendor) throws Exception {
        // The order matters: the servers are replaced first, then the host is prepared with the
        // MqttService binding, and only then is the instance taken.
        servers = servers(vendor);
        AppHost.prepare(app, true);
        xrtc = XRTC.getInstance(app);
    }

    /** init, then waits until the library listens on its topic. */
    void init() {
        Outcome inited = new Outcome();
        xrtc.init(APP_ID, CID, me, listener, inited);
        assertEquals("complete", result(inited));
        // A complete from init can come before the subscription, so the wait is on the daemon's
        // log line for this user's topic.
        await("subscribed", () -> ShadowLog.getLogsForTag("MqttAndroidClientDaemon").stream()
                .anyMatch(log -> log.msg.equals("Succeed to subscribe topic: " + RtcServer.topic(APP_ID, me))));
    }

    void enter() {
        xrtc.enterRoom(room, "Me");
        await("entered", () -> events.stream().anyMatch(e -> e.startsWith("entered")));
    }

    void start(String vendor, boolean enter) throws Exception {
        start(vendor);
        init();
        if (enter) {
            enter();
        }
    }

    /** Another user of the room, listening on its topic and joined. */
    RemoteUser remote(String name) throws Exception {
        // The remote's id is the given name plus "-" plus this user's id, for example
        // "host-me-1a2b3c4d". It listens on its topic before joining, so nothing sent to it after
        // the join is missed.
        RemoteUser remote = new RemoteUser(servers, APP_ID, CID, name + "-" + me, name).listen();
        remotes.add(remote);
        remote.join(room);
        return remote;
    }

    /** This user at the RTC service, while in the room. */
    RtcServer.Member self() {
        // Null when the service lists no member of the room with this user's id.
        return servers.rtc().members(room).stream().filter(m -> m.appUserId.equals(me)).findFirst().orElse(null);
    }

    /** The Zego SDK instance the library drives. */
    static ZegoLiveRoom zego() throws Exception {
        // Reads the private rtcApi field of the client, then that object's zegoLiveRoom field. It
        // works only after the library has made its RTC client and only while those field names
        // stay the same.
        return (ZegoLiveRoom) field(field(XRTCRtcClient.getInstance(null), "rtcApi"), "zegoLiveRoom");
    }

    static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the runtime class itself, not at its superclasses, and
        // throws NoSuchFieldException when the name is not declared there.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /**
     * Remote users are closed after every test. The server settings that tests change go back to
     * emqx with no failing calls; servers is still null when a test never called start.
     */
    @After
    public void closeOthers() throws Exception {
        for (RemoteUser remote : remotes) {
            remote.close();
        }
        if (servers != null) {
            servers.rtc().imType("emqx");
            servers.rtc().failing("updateExtraInfo", false);
            servers.rtc().failing("isEnabled", false);
        }
    }
}
