/*
 * Tests XRTC's session calls the way a caller would make them. Each test starts the replaced
 * servers for one vendor through XrtcTestBase, then calls init, enterRoom, leaveRoom or
 * readyToUse. It checks what the library reports, either as the first result an Outcome receives
 * or as an event string the base listener records. Users made by remote() act as the other side,
 * such as an inviter or a member who already publishes. The broker test builds an
 * MqttAndroidClientDaemon directly and counts the connect failures it logs.
 */
package com.zaltanex.xrtclibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.tencent.trtc.TRTCCloud;
import com.zaltanex.host.AppHost;
import com.zaltanex.testing.RemoteUser;
import com.zaltanex.xrtclibrary.im.emqx.EmqxProperties;
import com.zaltanex.xrtclibrary.im.emqx.MqttAndroidClientDaemon;

import java.net.ServerSocket;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** init / unInit, enterRoom / leaveRoom, readyToUse. */
public class XrtcSessionTest extends XrtcTestBase {

    @Test
    public void initListensOnTheBrokerUntilUnInit() throws Exception {
        start("zego");
        init();
        assertTrue(xrtc.isInited());
        assertSame(listener, xrtc.getListener());
        // The invite can reach this user only through the topic that init subscribed to, so the
        // event shows the library is listening.
        RemoteUser host = remote("host");
        host.call("invite", room, Map.of("targetAppUserIds", me), null);
        awaitEvent("invited " + room + " " + host.appUserId);

        // A second init while inited is refused and leaves the first one in place; the asserts
        // after unInit then show that unInit clears both the flag and the listener.
        Outcome again = new Outcome();
        xrtc.init(APP_ID, CID, me, listener, again);
        assertEquals("error XRTC already inited", result(again));

        Outcome closed = new Outcome();
        xrtc.unInit(closed);
        assertEquals("complete", result(closed));
        assertFalse(xrtc.isInited());
        assertNull(xrtc.getListener());
    }

    @Test
    public void closedImClientStopsRetryingAnUnreachableBroker() throws Exception {
        AppHost.prepare(app, false);
        // Port 0 makes the system pick a free port, and closing the socket at once leaves nothing
        // listening there, so every connect to it fails.
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        EmqxProperties.Options options = new EmqxProperties.Options().setQos(1).setCleanSession(true)
                .setAutomaticReconnect(false).setConnectionTimeout(10).setKeepAliveInterval(60).setMaxInflight(10);
        MqttAndroidClientDaemon daemon = new MqttAndroidClientDaemon(app, new EmqxProperties().setUrl("tcp://127.0.0.1:" + port)
                .setTopic("t").setClientId(me).setUsername(me).setPassword("p").setOptions(options), null);
        await("a failed connect", () -> connectFailures() > 0);
        // The count after the first failure is the baseline: after close, 2500 ms of looping must
        // add no new failure line.
        long failures = connectFailures();
        daemon.close(null);
        // The condition is never true, so this runs the looper for the full 2500 ms.
        AppHost.loopUntil(() -> false, 2500);
        assertEquals(failures, connectFailures());
    }

    /**
     * ShadowLog keeps every line logged during the test, so this count only grows and the test
     * compares totals before and after close.
     */
    private static long connectFailures() {
        return ShadowLog.getLogsForTag("MqttAndroidClientDaemon").stream().filter(log -> log.msg.startsWith("Failed to connect")).count();
    }

    @Test
    public void initRefusedWithoutListenerOrWithAnotherImType() throws Exception {
        start("zego");
        Outcome noListener = new Outcome();
        xrtc.init(APP_ID, CID, me, null, noListener);
        assertEquals("error please set listener first", result(noListener));

        // closeOthers sets imType back to emqx, so this change does not leak into the next test.
        servers.rtc().imType("mqtt");
        Outcome otherIm = new Outcome();
        xrtc.init(APP_ID, CID, me, listener, otherIm);
        assertTrue(otherIm.value, result(otherIm).startsWith("error request to register api error. not support imType"));
        assertFalse(xrtc.isInited());
    }

    @Test
    public void initFailsWhenTheServiceRefusesEveryToken() throws Exception {
        start("zego");
        // onTokenExpired hands back this same token on every request, so each retry is refused
        // with 401 as well.
        givenToken = "revoked";
        Outcome refused = new Outcome();
        xrtc.init(APP_ID, CID, me, listener, refused);
        assertTrue(refused.value, result(refused).startsWith("error HTTP 401"));
    }

    @Test
    public void entersOverZegoWithTheStreamsPublished() throws Exception {
        entersAndLeaves("zego");
    }

    @Test
    public void entersOverTencentWithTheStreamsPublished() throws Exception {
        entersAndLeaves("tencent");
    }

    /**
     * Another user publishes before this user enters, so the success event must list that user,
     * for example "entered [other-me-1a2b3c4d]".
     */
    private void entersAndLeaves(String vendor) throws Exception {
        start(vendor, false);
        RemoteUser other = remote("other");
        other.publish(app, room, vendor);
        xrtc.enterRoom(room, "Me");
        awaitEvent("entered [" + other.appUserId + "]");
        // The Zego room id carries an "r-" prefix; for Tencent the check reads the inRoom flag of
        // the shared TRTCCloud.
        assertTrue("zego".equals(vendor) ? ("r-" + room).equals(zego().getRoomID()) : TRTCCloud.sharedInstance(app).isInRoom());

        // A second enter while in the room is reported through onEnterRoomFailed, because
        // enterRoom takes no callback.
        xrtc.enterRoom(room, "Me");
        awaitEvent("enterFailed already entered room");

        Outcome left = new Outcome();
        xrtc.leaveRoom(left);
        assertEquals("complete", result(left));
        // leaveRoom completes before the service drops the member, so the test waits for the
        // member list instead of checking it at once.
        await("logRoomLeave", () -> servers.rtc().members(room).stream().noneMatch(m -> m.appUserId.equals(me)));
        Outcome again = new Outcome();
        xrtc.leaveRoom(again);
        assertEquals("error already leaved room", result(again));
    }

    @Test
    public void enterRoomRefusedBeforeInitAndForAnotherVendor() throws Exception {
        start("agora");
        // An enter before init sends no join to the service; this is checked after init, once any
        // request would have arrived.
        xrtc.enterRoom(room, "Me");
        init();
        assertTrue(servers.rtc().received("join").stream().noneMatch(r -> me.equals(r.header("appUserId"))));

        xrtc.enterRoom(room, "Me");
        // The enter before init added no event, so the first event is the refusal of the agora
        // vendor.
        await("enterFailed", () -> !events.isEmpty());
        assertEquals("enterFailed request to register api error. not support imType: agora", events.get(0));
    }

    @Test
    public void readyToUseAsksTheService() throws Exception {
        start("zego");
        // Only the pair c1 and 7 is enabled, so "c2" gives false; a failing isEnabled call also
        // gives false rather than an error.
        servers.rtc().enable(CID, APP_ID, true);
        Outcome enabled = new Outcome();
        XRTC.readyToUse(CID, APP_ID, enabled);
        assertEquals("true", result(enabled));

        Outcome other = new Outcome();
        XRTC.readyToUse("c2", APP_ID, other);
        assertEquals("false", result(other));

        servers.rtc().failing("isEnabled", true);
        Outcome failed = new Outcome();
        XRTC.readyToUse(CID, APP_ID, failed);
        assertEquals("false", result(failed));
    }
}
