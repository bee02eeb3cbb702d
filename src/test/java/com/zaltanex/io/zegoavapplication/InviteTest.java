/*
 * Drives the invite a party receives: ReceiveInviteActivity is built from an InviteModel, its
 * agree button is clicked, and the started GuestActivity is checked against the ZegoLiveRoom state
 * and the CurLiveInfo singleton. agree() may initialise the SDK first, so the same path leads
 * either into room-2 or to a failed login. invite() is shared with the refusal test. Before
 * agreeing, the host's stream is published into room-2 from the far side, so the guest has a
 * stream to play when it enters.
 */
package com.zaltanex.io.zegoavapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.zaltanex.host.AppHost;
import com.zaltanex.io.zegoavapplication.constants.Constants;
import com.zaltanex.io.zegoavapplication.entities.CurLiveInfo;
import com.zaltanex.io.zegoavapplication.entities.InviteModel;
import com.zaltanex.io.zegoavapplication.ui.acivities.GuestActivity;
import com.zaltanex.io.zegoavapplication.ui.acivities.ReceiveInviteActivity;
import com.zego.zegoliveroom.ZegoLiveRoom;

import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;

/** A party receives the mediator's invite and joins the room as guest. */
public class InviteTest extends ZegoHostBase {
    private static final String HOST_ID = "tjs-mediator-44119";

    private Activity invite() {
        // The assertions in agree() rely on these values: room-2 and HOST_ID must end up in
        // CurLiveInfo, and "0" must come back as the next intent's extra. Change them together.
        Intent intent = new Intent(app, ReceiveInviteActivity.class).putExtra("invite_model", new InviteModel(HOST_ID, "调解员", "room-2", "0"));
        // setup() runs create, start and resume, so the invite text is laid out before describe()
        // reads it.
        return Robolectric.buildActivity(ReceiveInviteActivity.class, intent).setup().get();
    }

    /** Agreeing opens the guest screen, after the SDK was set up with the platform's key. */
    private Activity agree(boolean sdkReady) {
        if (sdkReady) {
            StringBuilder key = new StringBuilder();
            // The key bytes are joined as comma-separated two-digit hex. For example, bytes {1,
            // -1} give "0x01,0xff", because & 0xff turns each signed byte into 0–255 before
            // formatting.
            for (byte b : servers.platform().zegoSignKey()) {
                key.append(key.length() == 0 ? "" : ",").append(String.format("0x%02x", b & 0xff));
            }
            // The key must be in CurLiveInfo before initSDK. With sdkReady false, both steps are
            // skipped, and failedLoginClosesTheGuestScreen relies on the login that follows
            // failing.
            CurLiveInfo.getInstance().setZEGO_SIGN_KEY(key.toString());
            ZegoApiManager.getInstance().initSDK();
        }
        Activity invite = invite();
        assertTrue(AppHost.describe(invite).contains("text: 调解员邀请你加入视频..."));
        // Agreeing finishes the invite screen and stores the room and host in CurLiveInfo before
        // the guest screen starts.
        invite.findViewById(R.id.invite_agree).performClick();
        assertTrue(invite.isFinishing());
        Intent next = shadowOf(invite).peekNextStartedActivity();
        assertEquals("0", next.getStringExtra("extra"));
        assertEquals("room-2", CurLiveInfo.getInstance().getRoomId());
        assertEquals(HOST_ID, CurLiveInfo.getInstance().getHostId());
        // The guest screen is created from the intent that was just peeked, so the caller receives
        // the screen under test.
        return AppHost.startNext(invite);
    }

    /** The invite, agreeing, the guest in the host's room: own stream published, the host's played. */
    @Test
    public void agreeingJoinsTheRoomAsGuest() {
        // The user is set and the host's stream is published into room-2 before agree(), so the
        // guest finds s-host to play on entry.
        ZegoApiManager.getInstance().setUser("tjs-party-7", "张三");
        ZegoLiveRoom.farSidePublish("room-2", HOST_ID, "调解员", "s-host", "");
        Activity guest = agree(true);
        assertTrue(guest instanceof GuestActivity);
        ZegoLiveRoom sdk = ZegoApiManager.getInstance().getZegoLiveRoom();
        // Publishing completes asynchronously, so the test waits for it before reading the room
        // state.
        await("guest publishing", () -> sdk.getPublishingStreamID() != null);
        assertEquals("room-2", sdk.getRoomID());
        assertEquals(Set.of("s-host"), sdk.getPlayingStreams());
        // The guest's stream is at index 1, behind the host's s-host, which was published first.
        assertEquals("tjs-party-7", ZegoLiveRoom.getRoomStreams("room-2").get(1).userID);
        // The host's entry in the user map reads as online once the guest is in the room.
        assertEquals(Constants.userStatus.ON_LINE.getValue(), (int) CurLiveInfo.getInstance().getUserMap().get(HOST_ID).status);
        assertTrue(AppHost.describe(guest).contains("tile: 调解员 (playing)"));
    }

    /**
     * Both ways out finish the invite screen. The null checks show that neither started the guest
     * screen.
     */
    @Test
    public void refusingOrGoingBackCloses() {
        Activity refused = invite();
        refused.findViewById(R.id.invite_refuse).performClick();
        assertTrue(refused.isFinishing());
        Activity left = invite();
        left.onBackPressed();
        assertTrue(left.isFinishing());
        assertNull(shadowOf(refused).getNextStartedActivity());
        assertNull(shadowOf(left).getNextStartedActivity());
    }

    @Test
    public void failedLoginClosesTheGuestScreen() {
        // initSDK is skipped here, so logging into room-2 fails. The guest screen shows a toast
        // naming the room and finishes itself.
        Activity guest = agree(false);
        await("login failure", () -> AppHost.toasts(app).contains("登录房间失败：room-2"));
        assertTrue(guest.isFinishing());
    }
}
