/*
 * Drives the library's two entry points the way a host app would, both against the one shared set
 * of replacements with the zego vendor. hostJoinsRoom calls OperateBus with the platform URL, then
 * waits as AppStart does for a started screen and the platform's enterAVRoom request.
 * partyAcceptsInvite fills CurLiveInfo and sets up ZegoApiManager by hand. It opens
 * ReceiveInviteActivity with an InviteModel extra, taps agree and waits for the SDK to report a
 * publishing stream.
 */
package com.zaltanex.host;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.zaltanex.io.zegoavapplication.OperateBus;
import com.zaltanex.io.zegoavapplication.R;
import com.zaltanex.io.zegoavapplication.ZegoApiManager;
import com.zaltanex.io.zegoavapplication.entities.CurLiveInfo;
import com.zaltanex.io.zegoavapplication.entities.InviteModel;
import com.zaltanex.io.zegoavapplication.ui.acivities.ReceiveInviteActivity;
import com.zaltanex.stubs.server.Replacements;
import com.zego.zegoliveroom.ZegoLiveRoom;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Examples of a host app driving the Zego screens, in their host against the replacements; each
 * prints what the screen shows. Run one:
 * mvn -B -q test -Dtest=HostAppExample#hostJoinsRoom (or #partyAcceptsInvite)
 */
@RunWith(RobolectricTestRunner.class)
public class HostAppExample {

    /** The mediator's host app: set up the library, then join the room; party 7 is already there. */
    @Test
    public void hostJoinsRoom() throws Exception {
        Replacements servers = AppHost.replacements("zego");
        servers.platform().putParty("7", "张三");
        ZegoLiveRoom.farSidePublish("room-1", "tjstest-party-7", "张三", "party-7-stream", "");
        Application app = RuntimeEnvironment.getApplication();
        // A plain Activity used only to start from; the screen that the library opens is read off
        // the intents it records.
        Activity hostApp = Robolectric.buildActivity(Activity.class).setup().get();

        // The library is pointed at the replacements' platform URL before the room is joined.
        OperateBus.getInstance().instance(app, true, servers.platformUrl());
        OperateBus.getInstance().initApplication(app);
        OperateBus.getInstance().hostJoinRoom(hostApp, "mediation-1", "room-1", List.of("7"), "调解员", "user-sign", true);

        Activity[] screen = new Activity[1];
        // Same wait as AppStart: the first started activity is kept, and the platform must also
        // have recorded enterAVRoom.
        boolean inRoom = AppHost.loopUntil(() -> (screen[0] != null || (screen[0] = AppHost.startNext(hostApp)) != null)
                && !servers.platform().received("enterAVRoom").isEmpty(), 30000);
        if (screen[0] != null) {
            System.out.println(AppHost.describe(screen[0]));
        }
        assertTrue("the mediator did not get into the room", inRoom);
    }

    /** A party's app: its SDK set up with the platform's Zego settings, the invite screen, then agreeing. */
    @Test
    public void partyAcceptsInvite() throws Exception {
        Replacements servers = AppHost.replacements("zego");
        ZegoLiveRoom.farSidePublish("room-2", "tjs-mediator-44119", "调解员", "mediator-stream", "");
        Application app = RuntimeEnvironment.getApplication();
        OperateBus.getInstance().initApplication(app);
        StringBuilder signKey = new StringBuilder();
        // The key bytes become a comma-separated list of two-digit hex values, e.g. bytes 1 and
        // 255 give 0x01,0xff. The 0xff mask keeps negative bytes from sign-extending, and only the
        // first value gets no comma.
        for (byte b : servers.platform().zegoSignKey()) {
            signKey.append(signKey.length() == 0 ? "" : ",").append(String.format("0x%02x", b & 0xff));
        }
        CurLiveInfo.getInstance().setZEGO_APP_ID(servers.platform().zegoAppId());
        CurLiveInfo.getInstance().setZEGO_SIGN_KEY(signKey.toString());
        CurLiveInfo.getInstance().setName("张三");
        CurLiveInfo.getInstance().setId("7");
        ZegoApiManager.getInstance().initSDK();
        ZegoApiManager.getInstance().setUser("tjs-party-7", "张三");

        // InviteModel is Serializable, which lets it travel as the invite_model extra.
        Intent intent = new Intent(app, ReceiveInviteActivity.class)
                .putExtra("invite_model", new InviteModel("tjs-mediator-44119", "调解员", "room-2", "0"));
        Activity invite = Robolectric.buildActivity(ReceiveInviteActivity.class, intent).setup().get();
        System.out.println(AppHost.describe(invite));
        // startNext then builds whatever activity the agree click asked Android to start.
        invite.findViewById(R.id.invite_agree).performClick();
        Activity guest = AppHost.startNext(invite);
        // Success here means only that the SDK object reports a publishing stream ID; nothing on
        // the platform is checked.
        boolean inRoom = AppHost.loopUntil(() -> ZegoApiManager.getInstance().getZegoLiveRoom().getPublishingStreamID() != null, 30000);
        System.out.println(AppHost.describe(guest));
        assertTrue("the party did not get into the room", inRoom);
    }
}
