/*
 * End-to-end checks of the host screen after joining. They cover the record prompt, the invite
 * panel and its request, recording that starts when a party publishes, the assistance request,
 * hanging up and the cleanup after destroy. They also cover the retry and restore paths when
 * platform calls fail. Requests are counted through sent, so each test asserts exact call counts
 * per endpoint.
 */
package com.zaltanex.io.zegoavapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zaltanex.host.AppHost;
import com.zaltanex.io.zegoavapplication.entities.CurLiveInfo;
import com.zaltanex.io.zegoavapplication.utils.RecordUtil;
import com.zego.zegoliveroom.ZegoLiveRoom;

import org.junit.Test;

/** The Zego host screen in the room. */
public class HostActivityTest extends ZegoHostBase {

    private String screen() {
        return AppHost.describe(host);
    }

    private String text(int id) {
        return ((TextView) host.findViewById(id)).getText().toString();
    }

    /** Record prompt and button, invite panel, recording when a party arrives, assistance, hang up. */
    @Test
    public void recordsInvitesAsksAssistanceAndLeaves() {
        join(true, true, false);
        assertTrue(screen(), screen().contains("dialog: [提示] [是否开始录像]"));
        // After the neutral answer to the prompt, clicking record is expected to open a dialog
        // refusing to start recording.
        answer(DialogInterface.BUTTON_NEUTRAL);
        host.findViewById(R.id.record_button).performClick();
        assertTrue(screen(), screen().contains("dialog: [无法开始录像]"));
        answer(DialogInterface.BUTTON_POSITIVE);

        host.findViewById(R.id.invite_party).performClick();
        RecyclerView rows = host.findViewById(R.id.recyclerView);
        await("invite rows", () -> rows.getChildCount() == 1);
        assertTrue(screen(), screen().contains("text: 当事人-张三\n  text: 点击邀请"));
        rows.getChildAt(0).findViewById(R.id.invite).performClick();
        await("inviteParty", () -> sent("inviteParty").size() == 1);
        // The expected targetId is the trailing 7 of the party's user id, not the full id.
        assertEquals("7", sent("inviteParty").get(0).get("targetId"));
        assertTrue(AppHost.toasts(app).contains("邀请已发送"));

        // Once the party publishes a stream, recording is expected to start without a click and
        // one click ends it, for one startRecord and one endRecord in total.
        ZegoLiveRoom.farSidePublish(ROOM, "tjstest-party-7", "张三", "s-7", "");
        await("recording", () -> text(R.id.record_button).equals("结束录像"));
        host.findViewById(R.id.record_button).performClick();
        await("recording ended", () -> text(R.id.record_button).equals("开始录像"));
        assertEquals(1, sent("startRecord").size());
        assertEquals(1, sent("endRecord").size());

        host.findViewById(R.id.help_mediate).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        await("assistance", () -> text(R.id.help_mediate).equals("已申请法院协助"));
        assertEquals(1, sent("applyAssist").size());

        // Recording is left on before hanging up, so the destroy path must be what turns it off.
        host.findViewById(R.id.record_button).performClick();
        await("recording again", () -> RecordUtil.getInstance().isRecord);
        host.findViewById(R.id.hung_btn).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(host.isFinishing());
        // Destroying the activity is expected to reset RecordUtil and CurLiveInfo and leave the
        // SDK room, while the party's own stream stays listed for the room.
        controller.pause().stop().destroy();
        assertFalse(RecordUtil.getInstance().isRecord);
        assertNull(CurLiveInfo.getInstance().getRoomId());
        assertTrue(CurLiveInfo.getInstance().getUserMap().isEmpty());
        assertNull(ZegoApiManager.getInstance().getZegoLiveRoom().getRoomID());
        assertEquals(1, ZegoLiveRoom.getRoomStreams(ROOM).size());
    }

    /** Error paths: a failed record start offers a retry; a failed assistance request restores the button. */
    @Test
    public void platformFailuresInTheRoom() {
        join(true, true, false);
        answer(DialogInterface.BUTTON_NEUTRAL);
        // With startRecord failing, the party's arrival leads to a retry dialog; accepting after
        // the failure is lifted gives a second, successful startRecord.
        servers.platform().failing("startRecord", true);
        ZegoLiveRoom.farSidePublish(ROOM, "tjstest-party-7", "张三", "s-7", "");
        await("retry dialog", () -> screen().contains("dialog: [请求错误] [录像请求失败，是否重试？]"));
        servers.platform().failing("startRecord", false);
        answer(DialogInterface.BUTTON_POSITIVE);
        await("recording", () -> text(R.id.record_button).equals("结束录像"));
        assertEquals(2, sent("startRecord").size());

        // A failed assistance request must show a toast and put the button back to its clickable
        // default text.
        servers.platform().failing("applyAssist", true);
        host.findViewById(R.id.help_mediate).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        await("assistance toast", () -> AppHost.toasts(app).contains("服务异常"));
        assertEquals("申请法院协助", text(R.id.help_mediate));
        assertTrue(host.findViewById(R.id.help_mediate).isClickable());
    }
}
