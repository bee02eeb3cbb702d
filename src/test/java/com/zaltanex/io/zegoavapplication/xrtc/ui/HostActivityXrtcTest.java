/*
 * Drives the mediator's XRTC host screen, opened through openHost over zego or tencent, against
 * the platform and RTC service replacements. Helpers bring remote parties into the room (publish,
 * arrive), read the latest dialog and toasts, and find rows in the invite panel. Most checks
 * compare request counts before and after an action, because the replacements keep requests across
 * tests. Recording state is read from the RecordUtil singleton and stream views from the vendor
 * SDKs, so tests await these instead of asserting right after a click. Tests that set a failing
 * flag clear it in finally so later tests see a working service.
 */
package com.zaltanex.io.zegoavapplication.xrtc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.tencent.trtc.TRTCCloud;
import com.zaltanex.host.AppHost;
import com.zaltanex.io.zegoavapplication.R;
import com.zaltanex.io.zegoavapplication.constants.Constants;
import com.zaltanex.io.zegoavapplication.entities.UserModel;
import com.zaltanex.io.zegoavapplication.utils.RecordUtil;
import com.zaltanex.io.zegoavapplication.xrtc.XrtcLiveInfo;
import com.zaltanex.stubs.server.Replacements;
import com.zaltanex.testing.HostTestBase;
import com.zaltanex.testing.RemoteUser;
import com.zaltanex.xrtclibrary.XRTC;
import com.zaltanex.xrtclibrary.model.UserInfo;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The mediator's host screen over XRTC, opened from the launcher. */
public class HostActivityXrtcTest extends HostTestBase {
    /**
     * The room the launcher opens. RemoteUser joins and publishes there.
     */
    private static final String ROOM = "tjstest-6957366";
    private static final String NAME = "申请人-阿三";
    private Replacements servers;
    private HostActivityXrtc host;

    /**
     * Keeps servers and host in fields for the helpers. The second argument true opens with
     * permissions. permissionsDenied passes false and grants them later itself.
     */
    private HostActivityXrtc open(String vendor) throws Exception {
        servers = servers(vendor);
        return host = openHost(vendor, true);
    }

    /** A party joins and publishes; waits for its tile and the recording it starts. */
    private RemoteUser arrive(String vendor, String id, String name) throws Exception {
        RemoteUser party = publish(vendor, id, name);
        ViewGroup strip = host.findViewById(R.id.video_scroll_view_list);
        // A tile counts only when the strip's last child carries the name and recording has
        // started, because a party's arrival starts recording.
        await("tile of " + name, () -> strip.getChildCount() > 0 && RecordUtil.getInstance().isRecord
                && name.equals(((ViewLiveXrtc) strip.getChildAt(strip.getChildCount() - 1)).getName()));
        return party;
    }

    private RemoteUser publish(String vendor, String id, String name) throws Exception {
        RemoteUser party = new RemoteUser(servers, 2, "mediator_9999", "tjstest-party-" + id, name);
        party.join(ROOM);
        party.publish(app, ROOM, vendor);
        return party;
    }

    /**
     * Total requests of that name received by the RTC service, used as a before-and-after
     * baseline.
     */
    private int count(String rtcEndpoint) {
        return servers.rtc().received(rtcEndpoint).size();
    }

    /**
     * The most recently shown dialog. Callers read it right after the click that shows it.
     */
    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String dialogText() {
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    private List<String> toasts() {
        return AppHost.toasts(app);
    }

    /** The invite button of the panel's row showing the given name, once the list shows it. */
    private TextView inviteButton(String name) {
        RecyclerView list = host.findViewById(R.id.recyclerView);
        View[] row = new View[1];
        // The row is searched again on every poll. It counts only when the adapter has no pending
        // updates and no layout is requested, so the button read afterwards is already bound.
        await("row of " + name, () -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (((TextView) list.getChildAt(i).findViewById(R.id.tv)).getText().toString().equals(name)) {
                    row[0] = list.getChildAt(i);
                }
            }
            return row[0] != null && !list.hasPendingAdapterUpdates() && !list.isLayoutRequested();
        });
        // The row's invite view, whose text reflects the party's online state.
        return row[0].findViewById(R.id.invite);
    }

    // Over each vendor: the stream's arrival and leaving.
    @Test
    public void partyArrivesAndLeavesOverZego() throws Exception {
        arrivesAndLeaves("zego");
    }

    @Test
    public void partyArrivesAndLeavesOverTencent() throws Exception {
        arrivesAndLeaves("tencent");
    }

    private void arrivesAndLeaves(String vendor) throws Exception {
        open(vendor);
        // The first party's arrival must add exactly one startRecord.
        int records = count("startRecord");
        RemoteUser party = arrive(vendor, "100030771", NAME);
        ViewGroup strip = host.findViewById(R.id.video_scroll_view_list);
        assertEquals(NAME, ((ViewLiveXrtc) strip.getChildAt(0)).getName());
        assertEquals(records + 1, count("startRecord"));
        assertTrue(toasts().contains(NAME + " 加入房间"));
        // Opening the panel shows the present party as online.
        host.findViewById(R.id.invite_party).performClick();
        assertEquals("在线", inviteButton(NAME).getText().toString());

        // After unpublish, the tile goes and a leave toast shows.
        party.unpublish(app, ROOM, vendor);
        await("tile removed", () -> strip.getChildCount() == 0);
        await("leave toast", () -> toasts().contains(NAME + " 离开房间"));
        // The invite button toggles the panel: the first click closes it and the second reopens
        // it, so the row is rebound and reads as invitable again.
        host.findViewById(R.id.invite_party).performClick();
        host.findViewById(R.id.invite_party).performClick();
        assertEquals("点击邀请", inviteButton(NAME).getText().toString());
    }

    // Warning while no party is online, then stop and start through the RTC service.
    @Test
    public void recordButton() throws Exception {
        open("zego");
        TextView button = host.findViewById(R.id.record_button);
        TextView time = host.findViewById(R.id.record_time);
        View ball = host.findViewById(R.id.record_ball);
        // With no party online, the record button first shows a warning, which the positive answer
        // closes.
        button.performClick();
        assertEquals(host.getString(R.string.record_tips), dialogText());
        answer(DialogInterface.BUTTON_POSITIVE);
        // The arrival starts recording, so the next click stops it.
        arrive("zego", "100030771", NAME);

        // A stop sends one stopRecord, relabels the button and hides the ball.
        int stops = count("stopRecord");
        button.performClick();
        await("stopped", () -> !RecordUtil.getInstance().isRecord);
        assertEquals(stops + 1, count("stopRecord"));
        assertEquals("开始录像", button.getText().toString());
        assertEquals(View.INVISIBLE, ball.getVisibility());

        int starts = count("startRecord");
        button.performClick();
        await("started", () -> RecordUtil.getInstance().isRecord);
        assertEquals(starts + 1, count("startRecord"));
        assertEquals("结束录像", button.getText().toString());
        // The timer counts from zero after a start. 00:00:01 shows that one second has passed.
        await("timer", () -> time.getText().toString().equals("00:00:01"));

        button.performClick();
        await("stopped again", () -> !RecordUtil.getInstance().isRecord);
        starts = count("startRecord");
        // After a manual stop, two parties publishing back to back are fed straight to the
        // listener. Recording must restart once, not once per party.
        for (String id : new String[]{"100030771", "100030772"}) {
            XRTC.getInstance(app).getListener().onOtherStreamPublished(new UserInfo("tjstest-party-" + id, NAME, ""));
        }
        await("recording again", () -> RecordUtil.getInstance().isRecord);
        // A condition that is never true makes loopUntil simply run for 500 ms, which gives any
        // second start the time to appear.
        AppHost.loopUntil(() -> false, 500);
        assertTrue(RecordUtil.getInstance().isRecord);
        assertEquals(starts + 1, count("startRecord"));
    }

    // An error answer gives the retry dialog; its retry asks again.
    @Test
    public void recordErrorOffersRetry() throws Exception {
        open("zego");
        // With startRecord failing, the first party's arrival triggers a failing start and the
        // retry dialog.
        servers.rtc().failing("startRecord", true);
        try {
            int starts = count("startRecord");
            publish("zego", "100030771", NAME);
            await("retry dialog", () -> ShadowDialog.getLatestDialog() != null && dialog().isShowing());
            assertEquals(host.getString(R.string.record_request_error), dialogText());
            servers.rtc().failing("startRecord", false);
            answer(DialogInterface.BUTTON_POSITIVE);
            await("recording", () -> RecordUtil.getInstance().isRecord);
            // Two requests were made: the failed one, then the retry from the positive answer.
            assertEquals(starts + 2, count("startRecord"));
        } finally {
            servers.rtc().failing("startRecord", false);
        }
    }

    // Court assistance: a failure gives the button back, then the request is sent.
    @Test
    public void helpMediate() throws Exception {
        open("zego");
        TextView help = host.findViewById(R.id.help_mediate);
        // A failed applyAssist must leave the button's label and its clickability, so the mediator
        // can ask again.
        int applied = servers.platform().received("applyAssist").size();
        servers.platform().failing("applyAssist", true);
        try {
            help.performClick();
            assertEquals(host.getString(R.string.insure_invite_help), dialogText());
            answer(DialogInterface.BUTTON_POSITIVE);
            await("failure toast", () -> toasts().contains("服务异常"));
            assertEquals(host.getString(R.string.help_mediate), help.getText().toString());
            assertTrue(help.isClickable());
        } finally {
            servers.platform().failing("applyAssist", false);
        }
        help.performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        // Success relabels and disables the button. The platform saw both requests, the failed one
        // included.
        await("sent", () -> help.getText().toString().equals(host.getString(R.string.has_send_invite)));
        assertFalse(help.isClickable());
        assertEquals(applied + 2, servers.platform().received("applyAssist").size());
    }

    // The invite panel lists the parties, hides, and invites an offline party only.
    @Test
    public void invitePanel() throws Exception {
        open("zego");
        RecyclerView list = host.findViewById(R.id.recyclerView);
        // The list starts empty before the panel is opened.
        assertEquals(0, list.getAdapter().getItemCount());
        for (String[] user : new String[][]{{"2021-8", "李四"}, {"30772", "王五"}}) {
            // Two offline users are put directly into the shared user map. Together with NAME and
            // the second party, the list then has four rows.
            XrtcLiveInfo.getInstance().getUserMap().put(user[0], new UserModel(user[0], user[1], Constants.userStatus.OFF_LINE.getValue()));
        }
        View panel = host.findViewById(R.id.user_list);
        View invite = host.findViewById(R.id.invite_party);
        invite.performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        inviteButton(NAME);
        inviteButton("被申请人-啊四");
        assertEquals(4, list.getAdapter().getItemCount());
        // The close button hides the panel.
        host.findViewById(R.id.invite_close).performClick();
        assertEquals(View.GONE, panel.getVisibility());
        // The invite button toggles the panel, so two clicks leave it hidden.
        invite.performClick();
        invite.performClick();
        assertEquals(View.GONE, panel.getVisibility());

        // The second party arrives, so its row reads as online.
        arrive("zego", "100030772", "被申请人-啊四");
        invite.performClick();
        int sent = servers.platform().received("inviteParty").size();
        // The row of an offline user offers an invite.
        assertEquals("点击邀请", inviteButton("王五").getText().toString());
        // Clicking the online party's row sends nothing, while NAME, who is offline here, sends
        // one inviteParty. The later request check relies on this.
        inviteButton("被申请人-啊四").performClick();
        inviteButton(NAME).performClick();
        await("invite sent", () -> servers.platform().received("inviteParty").size() > sent);
        inviteButton("李四").performClick();
        await("second invite sent", () -> servers.platform().received("inviteParty").size() > sent + 1);
        List<Map<String, String>> invites = servers.platform().received("inviteParty");
        assertEquals(sent + 2, invites.size());
        // Requests carry the user-map key as targetId, in click order.
        assertEquals("100030771", invites.get(sent).get("targetId"));
        assertEquals("2021-8", invites.get(sent + 1).get("targetId"));
        assertTrue(toasts().contains(host.getString(R.string.invite_has_send)));
    }

    // Mic and speaker buttons switch icons and reach the vendor SDK.
    @Test
    public void micAndSpeaker() throws Exception {
        open("tencent");
        ImageButton mic = host.findViewById(R.id.mic_btn);
        ImageButton speaker = host.findViewById(R.id.speaker_btn);
        TRTCCloud trtc = TRTCCloud.sharedInstance(app);
        // On tencent, the mic maps to TRTC's local audio mute and the speaker to playout volume 0.
        // The second pair of clicks restores unmuted audio and volume 100.
        mic.performClick();
        speaker.performClick();
        assertEquals(R.drawable.mic_close_180, shadowOf(mic.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.voice_close_180, shadowOf(speaker.getDrawable()).getCreatedFromResId());
        assertTrue(trtc.isLocalAudioMuted());
        assertEquals(0, trtc.getAudioPlayoutVolume());
        mic.performClick();
        speaker.performClick();
        assertEquals(R.drawable.mic_open_180, shadowOf(mic.getDrawable()).getCreatedFromResId());
        assertFalse(trtc.isLocalAudioMuted());
        assertEquals(100, trtc.getAudioPlayoutVolume());
    }

    // Tapping a remote tile swaps it with the big one, streams following.
    @Test
    public void tileSwap() throws Exception {
        open("tencent");
        RemoteUser party = arrive("tencent", "100030771", NAME);
        ViewGroup strip = host.findViewById(R.id.video_scroll_view_list);
        ViewLiveXrtc small = (ViewLiveXrtc) strip.getChildAt(0);
        // Child 2 of video_contain is the big tile, which at first holds the host's own preview.
        ViewLiveXrtc big = (ViewLiveXrtc) ((ViewGroup) host.findViewById(R.id.video_contain)).getChildAt(2);
        // A tap swaps names and the publish flag, and the TRTC remote and local views are moved
        // into the swapped frames.
        small.performClick();
        assertEquals(NAME, big.getName());
        assertEquals("调解员-测试员", small.getName());
        assertTrue(small.isPublishView());
        TRTCCloud trtc = TRTCCloud.sharedInstance(app);
        assertSame(big.getFrameLayout(), trtc.getRemoteViews().get(party.member(ROOM).userId).getParent());
        assertSame(small.getFrameLayout(), trtc.getLocalPreviewView().getParent());

        // setVideoModel(false) shows the voice-only shade, and true hides it at once.
        View shade = big.findViewById(R.id.voice_model);
        big.setVideoModel(false);
        await("voice shade", () -> shade.getVisibility() == View.VISIBLE);
        big.setVideoModel(true);
        assertEquals(View.GONE, shade.getVisibility());
    }

    // Dragging the strip hides scroll_btn; stopping snaps to the nearest thumbnail.
    @Test
    public void stripSnaps() throws Exception {
        open("zego");
        // Five tiles give the strip room to scroll.
        for (int i = 0; i < 5; i++) {
            arrive("zego", "20000" + i, "party" + i);
        }
        HorizontalScrollView scroll = host.findViewById(R.id.video_scroll_view);
        // The first tile's width is the snap step the test expects.
        int size = ((ViewGroup) host.findViewById(R.id.video_scroll_view_list)).getChildAt(0).getWidth();
        long t = SystemClock.uptimeMillis();
        // A drag from x 300 to 210, in 10-pixel moves one second apart, scrolls the strip by about
        // 90 pixels.
        scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 10, 0));
        for (int x = 290; x >= 210; x -= 10) {
            t += 1000;
            scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, 10, 0));
        }
        assertEquals(View.INVISIBLE, host.findViewById(R.id.scroll_btn).getVisibility());
        // The target is scrollX rounded to the nearest multiple of the tile width. For example,
        // scrollX 90 with tiles 200 wide gives round(0.45) = 0.
        int nearest = Math.round((float) scroll.getScrollX() / size) * size;
        scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 210, 10, 0));
        // Each frame Android draws runs computeScroll, which moves the strip toward its target.
        await("snapped to " + nearest, () -> {
            scroll.computeScroll();
            return scroll.getScrollX() == nearest;
        });
    }

    // Hang up closes the room at the platform and the RTC service and finishes.
    @Test
    public void hangUp() throws Exception {
        open("zego");
        // Baselines of the RTC service's leave, dismiss and unpublish records.
        int leaves = count("logRoomLeave");
        int dismisses = count("dismiss");
        int unpublishes = count("logStreamUnpublish");
        host.findViewById(R.id.hung_btn).performClick();
        assertEquals(host.getString(R.string.do_you_really_want_to_leave_the_chat_room), dialogText());
        answer(DialogInterface.BUTTON_POSITIVE);
        await("finished", () -> host.isFinishing());
        // The room is dismissed at the RTC service, the leave is logged and XRTC is released.
        await("dismissed", () -> count("dismiss") > dismisses && count("logRoomLeave") > leaves && !XRTC.getInstance(app).isInited());
        assertTrue(count("logStreamUnpublish") > unpublishes);
        List<Map<String, String>> enters = servers.platform().received("enterAVRoom");
        List<Map<String, String>> closes = servers.platform().received("closeAVRoom");
        // closeAVRoom must name the same stream id that enterAVRoom reported, and that id starts
        // with 44119-.
        String published = enters.get(enters.size() - 1).get("zegoStreamId");
        assertTrue(published.startsWith("44119-"));
        assertEquals(published, closes.get(closes.size() - 1).get("zegoStreamId"));
        boolean logsSaved = false;
        // Drains every started service intent. Any intent carrying uploadLog shows that the logs
        // were saved on leaving.
        for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
            logsSaved |= service.hasExtra("uploadLog");
        }
        assertTrue("AVLog.save handed the lines to LogService", logsSaved);
    }

    // A failing platform still stops the streams and finishes.
    @Test
    public void hangUpWhenPlatformFails() throws Exception {
        open("zego");
        int unpublishes = count("logStreamUnpublish");
        // A failing closeAVRoom must not keep the screen open or the streams up.
        servers.platform().failing("closeAVRoom", true);
        try {
            host.findViewById(R.id.hung_btn).performClick();
            answer(DialogInterface.BUTTON_POSITIVE);
            await("finished", () -> host.isFinishing());
            await("unpublished", () -> count("logStreamUnpublish") > unpublishes);
            assertTrue(toasts().contains("服务异常"));
            // The room leave is then checked when the screen is destroyed.
            leftWhenDestroyed();
        } finally {
            servers.platform().failing("closeAVRoom", false);
        }
    }

    // Leaving by the back key, without the hang-up dialog, leaves the room too.
    @Test
    public void backKeyLeavesTheRoom() throws Exception {
        open("tencent");
        // The back key finishes the screen without the confirmation dialog.
        host.onBackPressed();
        assertTrue(host.isFinishing());
        leftWhenDestroyed();
    }

    /** Android destroys the finished screen; the room is left and XRTC released. */
    private void leftWhenDestroyed() {
        int leaves = count("logRoomLeave");
        // Destroy is called directly, because finish() alone does not run onDestroy in
        // Robolectric. Leaving the room and releasing XRTC are awaited after it.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(host);
        await("room left", () -> count("logRoomLeave") > leaves && !XRTC.getInstance(app).isInited());
    }

    // Denied camera and microphone give the toasts and the app's settings page.
    @Test
    public void permissionsDenied() throws Exception {
        servers = servers("zego");
        // Opened without permissions, then the result for request code 101 reports both camera and
        // microphone as denied.
        host = openHost("zego", false);
        host.onRequestPermissionsResult(101, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertTrue(toasts().contains(host.getString(R.string.allow_camera_permission)));
        assertTrue(toasts().contains(host.getString(R.string.open_recorder_permission)));
        // Denial sends the user to this app's details page in the system settings.
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, next.getAction());
        assertEquals("package:" + host.getPackageName(), next.getDataString());

        // Remote tiles still come and go while camera and microphone are denied.
        RemoteUser party = publish("zego", "100030771", NAME);
        ViewGroup strip = host.findViewById(R.id.video_scroll_view_list);
        await("tile", () -> strip.getChildCount() == 1);
        party.unpublish(app, ROOM, "zego");
        await("tile removed", () -> strip.getChildCount() == 0);

        int entered = servers.platform().received("enterAVRoom").size();
        // Granting the permissions and then a pause-and-resume cycle make the screen publish,
        // which shows as a new enterAVRoom.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(host);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(host);
        await("published", () -> servers.platform().received("enterAVRoom").size() > entered);
    }

    // A refused token is renewed from the platform and the call retried.
    @Test
    public void staleTokenRenewed() throws Exception {
        open("zego");
        arrive("zego", "100030771", NAME);
        int tokens = servers.platform().received("xrtcToken").size();
        int stops = count("stopRecord");
        // With all tokens revoked and xrtcToken failing, the record click fails with a
        // request-error toast.
        servers.tokens().revokeAll();
        servers.platform().failing("xrtcToken", true);
        try {
            host.findViewById(R.id.record_button).performClick();
            await("failure toast", () -> toasts().contains("请求错误"));
        } finally {
            servers.platform().failing("xrtcToken", false);
        }
        // The failed renewal counted as one xrtcToken request.
        tokens++;
        host.findViewById(R.id.record_button).performClick();
        await("stopped", () -> !RecordUtil.getInstance().isRecord);
        // After the flag clears, the click renews the token once more. For example, a baseline of
        // 3 becomes 4 after the failure and 5 after the renewal, which is tokens + 1.
        assertEquals(tokens + 1, servers.platform().received("xrtcToken").size());
        assertEquals(stops + 1, count("stopRecord"));
    }
}
