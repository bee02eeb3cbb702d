/*
 * Exercises OperateBus as a host app would call it: instance() and initApplication() store
 * settings, hostJoinRoom() fetches platform settings and opens the host screen, and
 * getCurrentUserId() and logOut() close the flow. Most tests go through ZegoHostBase.join, which
 * leaves the SDK, CurLiveInfo and the HostActivity in host for the assertions. sent() limits
 * platform requests to those of the current test. All state lives in singletons, so each test
 * rebuilds it through instance().
 */
package com.zaltanex.io.zegoavapplication;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.zaltanex.host.AppHost;
import com.zaltanex.io.zegoavapplication.entities.CurLiveInfo;
import com.zaltanex.io.zegoavapplication.service.LogService;
import com.zego.zegoliveroom.ZegoLiveRoom;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

/** What a host app calls on OperateBus. */
public class OperateBusTest extends ZegoHostBase {

    /** Settings stored; LogService started; CrashHandler installed only outside test mode. */
    @Test
    public void initApplicationStartsLogServiceAndCrashHandlerOutsideTestMode() {
        // With test mode on, LogService is started, but the default uncaught handler is not
        // CrashHandler.
        OperateBus.getInstance().instance(app, true, servers.platformUrl());
        OperateBus.getInstance().initApplication(app);
        assertTrue(CurLiveInfo.getInstance().test);
        assertEquals(servers.platformUrl(), CurLiveInfo.getInstance().getAvBaseUrl());
        assertEquals(LogService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertNotSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());

        // Calling instance again with test mode off and reinitialising installs CrashHandler as
        // the default handler.
        OperateBus.getInstance().instance(app, false, servers.platformUrl());
        OperateBus.getInstance().initApplication(app);
        assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
    }

    /** Platform settings, SDK init, party names, host screen, own stream published, the party's played. */
    @Test
    public void hostJoinRoomOpensTheRoomScreen() {
        // Test mode is on, the court-help button is shown, and party 7 is already publishing s-7.
        join(true, true, true);
        // The app id and sign key fetched by zegoSetting must be held unchanged in CurLiveInfo.
        assertEquals(servers.platform().zegoAppId(), CurLiveInfo.getInstance().getZEGO_APP_ID());
        assertArrayEquals(servers.platform().zegoSignKey(), CurLiveInfo.getInstance().getZEGO_SIGN_KEY());
        ZegoLiveRoom room = ZegoApiManager.getInstance().getZegoLiveRoom();
        assertTrue(room.isInitialized());
        assertEquals(360, room.getAVConfig().getVideoCaptureWidth());
        // In test mode the user id carries the tjstest prefix. currentUserIdAndLogOut expects the
        // tjs prefix outside test mode.
        assertEquals("tjstest-mediator-44119", ZegoLiveRoom.getCurrentUserID());
        assertEquals(ROOM, room.getRoomID());
        // Only party 7's stream is played. The host's own stream is published, not played.
        assertEquals(Set.of("s-7"), room.getPlayingStreams());
        // enterAVRoom names the invited party and reports the stream id the host publishes, which
        // ties the platform record to the SDK stream.
        Map<String, String> enter = sent("enterAVRoom").get(0);
        assertEquals("7", enter.get("targetIds"));
        assertEquals(room.getPublishingStreamID(), enter.get("zegoStreamId"));
        String screen = AppHost.describe(host);
        // The screen description is passed as the message, so a failed assert shows what was on
        // screen.
        assertTrue(screen, screen.contains("tile: 当事人-张三 (playing)") && screen.contains("tile: 调解员 (own, published)")
                && screen.contains("text: 申请法院协助"));
    }

    /** Either platform step failing shows its toast and opens nothing; a malformed sign key is refused. */
    @Test
    public void platformFailureToastsAndMalformedSignKeyIsRefused() {
        // Failing flags stay set until ZegoHostBase.restore clears them, so each round adds one
        // "service error" toast. The expected count i + 1 is the running total, for example 2
        // after the second round.
        OperateBus.getInstance().instance(app, true, servers.platformUrl());
        String[] steps = {"zegoSetting", "enableAVRoom"};
        for (int i = 0; i < steps.length; i++) {
            int toasts = i + 1;
            servers.platform().failing(steps[i], true);
            OperateBus.getInstance().hostJoinRoom(caller, "m-1", ROOM, List.of("7"), "调解员", "tok", true);
            await(steps[i] + " toast", () -> Collections.frequency(AppHost.toasts(app), "服务异常") == toasts);
        }
        // Both rounds sent zegoSetting.
        assertEquals(2, sent("zegoSetting").size());
        // No host screen was started by either attempt.
        assertNull(shadowOf(caller).getNextStartedActivity());
        CurLiveInfo info = CurLiveInfo.getInstance();
        // A key with too few entries is refused. So is a key of 32 entries, one bad hex entry plus
        // 31 padding entries.
        assertThrows(NumberFormatException.class, () -> info.parseSignKeyFromString("0x01,0x02"));
        assertThrows(NumberFormatException.class, () -> info.parseSignKeyFromString("0xzz" + ",0x00".repeat(31)));
    }

    /** The current user, then logging out forgets it. */
    @Test
    public void currentUserIdAndLogOut() {
        // Test mode is off, the button is hidden and the party is not in the room. The user id
        // therefore has the tjs prefix and the help layout is gone.
        join(false, false, false);
        assertEquals("tjs-mediator-44119", OperateBus.getInstance().getCurrentUserId());
        assertEquals(View.GONE, host.findViewById(R.id.invite_help_layout).getVisibility());
        // logOut clears both the current user and CurLiveInfo's user map.
        OperateBus.getInstance().logOut();
        assertNull(OperateBus.getInstance().getCurrentUserId());
        assertTrue(CurLiveInfo.getInstance().getUserMap().isEmpty());
    }
}
