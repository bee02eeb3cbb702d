/*
 * Drives the presenter only through the callbacks the SDK object holds after a room is joined. It
 * checks the host screen, the user map's status values, the recording flag, toasts, log lines, and
 * finally that a disconnect closes the screen. Each step relies on the state the earlier ones
 * left, so the order of events matters.
 */
package com.zaltanex.io.zegoavapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.zaltanex.host.AppHost;
import com.zaltanex.io.zegoavapplication.Log.AvLogImpl;
import com.zaltanex.io.zegoavapplication.constants.Constants;
import com.zaltanex.io.zegoavapplication.entities.CurLiveInfo;
import com.zaltanex.io.zegoavapplication.utils.RecordUtil;
import com.zego.zegoliveroom.ZegoLiveRoom;
import com.zego.zegoliveroom.callback.IZegoRoomCallback;
import com.zego.zegoliveroom.callback.im.IZegoIMCallback;
import com.zego.zegoliveroom.entity.ZegoPlayStreamQuality;
import com.zego.zegoliveroom.entity.ZegoPublishStreamQuality;
import com.zego.zegoliveroom.entity.ZegoRoomMessage;
import com.zego.zegoliveroom.entity.ZegoStreamInfo;
import com.zego.zegoliveroom.entity.ZegoUserState;

import java.util.HashMap;

import org.junit.Test;

/** The SDK's events, as the SDK delivers them to the callbacks BizLivePresenter registered, reach the host screen. */
public class BizLivePresenterTest extends ZegoHostBase {

    private static ZegoStreamInfo stream(String userID, String streamID) {
        ZegoStreamInfo info = new ZegoStreamInfo();
        // userName is set to the userID, so these streams carry no separate display name.
        info.userID = userID;
        info.userName = userID;
        info.streamID = streamID;
        return info;
    }

    private static int status(String userID) {
        // The user must already be in the map; otherwise get returns null and reading status
        // throws.
        return CurLiveInfo.getInstance().getUserMap().get(userID).status;
    }

    private static boolean logged(String text) {
        // Matches a substring of any logged line, so the expected text may be part of a longer
        // entry.
        return AvLogImpl.logs.stream().anyMatch(line -> line.contains(text));
    }

    @Test
    public void sdkEventsReachTheHostScreen() {
        join(true, true, false);
        ZegoLiveRoom sdk = ZegoApiManager.getInstance().getZegoLiveRoom();
        IZegoRoomCallback room = sdk.getRoomCallback();
        IZegoIMCallback im = sdk.getIMCallback();
        String party = "tjstest-party-7";

        // Two streams arrive in one update with 2001; both tiles must then play in this order, the
        // party must be ON_LINE, and recording must eventually turn on.
        room.onStreamUpdated(2001, new ZegoStreamInfo[]{stream(party, "s-7"), stream("c_9", "s-c")}, ROOM);
        assertTrue(AppHost.describe(host).contains("tile: 当事人-张三 (playing)\n  tile: c_9 (playing)"));
        assertEquals(Constants.userStatus.ON_LINE.getValue(), status(party));
        await("recording", () -> RecordUtil.getInstance().isRecord);
        // Flag 2 is expected to mark the party OFF_LINE and flag 1 to mark it ON_LINE again.
        im.onUserUpdate(new ZegoUserState[]{state(party, 2)}, 2);
        assertEquals(Constants.userStatus.OFF_LINE.getValue(), status(party));
        im.onUserUpdate(new ZegoUserState[]{state(party, 1)}, 2);
        assertEquals(Constants.userStatus.ON_LINE.getValue(), status(party));

        TextView help = host.findViewById(R.id.help_mediate);
        // The button is put into its sent state by hand, so the next update can show it being
        // restored.
        help.setText(R.string.has_send_invite);
        help.setClickable(false);
        room.onStreamUpdated(2002, new ZegoStreamInfo[]{stream("c_9", "s-c")}, ROOM);
        assertEquals("申请法院协助", help.getText().toString());
        assertTrue(help.isClickable());
        // After the party's stream goes, no tile plays, the timer reads 00:00:00 and the party is
        // OFF_LINE.
        room.onStreamUpdated(2002, new ZegoStreamInfo[]{stream(party, "s-7")}, ROOM);
        assertTrue(AppHost.describe(host).contains("text: 00:00:00") && !AppHost.describe(host).contains("(playing)"));
        assertEquals(Constants.userStatus.OFF_LINE.getValue(), status(party));

        sdk.getPublisherCallback().onPublishStateUpdate(3, "own", new HashMap<>());
        assertTrue(AppHost.toasts(app).contains("推流失败：3"));
        sdk.getPlayerCallback().onPlayStateUpdate(4, "s-7");
        sdk.getPublisherCallback().onPublishQualityUpdate("own", new ZegoPublishStreamQuality());
        sdk.getPlayerCallback().onPlayQualityUpdate("s-7", new ZegoPlayStreamQuality());
        im.onRecvRoomMessage(ROOM, new ZegoRoomMessage[]{new ZegoRoomMessage()});
        // The play, quality and message events are checked only through their log lines.
        assertTrue(logged("[onPlayStop 拉流失败] stateCode:4") && logged("[推流质量] streamID:own")
                && logged("[拉流质量] streamID:s-7") && logged("[房间消息] roomId:" + ROOM));

        room.onDisconnect(1, ROOM);
        assertTrue(AppHost.toasts(app).contains("与服务器断开连接，已退出房间"));
        assertTrue(host.isFinishing());
    }

    private static ZegoUserState state(String userID, int flag) {
        ZegoUserState state = new ZegoUserState();
        state.userID = userID;
        state.updateFlag = flag;
        return state;
    }
}
