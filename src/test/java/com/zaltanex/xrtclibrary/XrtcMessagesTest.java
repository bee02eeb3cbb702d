/*
 * Checks the room messages the library sends and receives through the RTC service, with a
 * RemoteUser as the other party on the broker. The library's side is seen in its events and
 * Outcome results, and the remote side in the broker messages it collects. Invitations are tried
 * in both directions, and mute and kick-out are each tried as target and as operator. Requests
 * nobody answers must end in timeout messages, and those timeouts must reach the main thread.
 */
package com.zaltanex.xrtclibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.widget.FrameLayout;

import com.tencent.trtc.TRTCCloud;
import com.zaltanex.testing.RemoteUser;
import com.zaltanex.xrtclibrary.model.type.MuteType;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

/** Invitations, mute, kickOut, recording: each routed by the RTC service to the other side. */
public class XrtcMessagesTest extends XrtcTestBase {

    /**
     * Counts over all messages ever received, since the list is never cleared.
     */
    private static long count(RemoteUser user, String type) {
        return user.messages.stream().filter(m -> type.equals(m.get("type").getAsString())).count();
    }

    /**
     * Waits for at least the given number of messages, so an earlier message of the same type
     * already satisfies a count of 1.
     */
    private static void awaitMessage(RemoteUser user, String type, long count) {
        await(type, () -> count(user, type) >= count);
    }

    private static void complete(Outcome outcome) {
        assertEquals("complete", result(outcome));
    }

    private void invite(RemoteUser guest) {
        Outcome invited = new Outcome();
        // Invites exactly one guest and requires the request to succeed; the other side's answer
        // is checked separately.
        xrtc.invite(room, "Me", new String[]{guest.appUserId}, invited);
        complete(invited);
    }

    @Test
    public void invitationsReachTheOtherSide() throws Exception {
        start("zego", true);
        RemoteUser other = remote("other");
        Map<String, String> name = Map.of("appUserName", "Other");
        invite(other);
        awaitMessage(other, "invite", 1);
        // The reply goes through the service, and the library must raise a rejected event naming
        // room and user.
        other.call("reject", room, name, null);
        awaitEvent("rejected " + room + " " + other.appUserId);
        invite(other);
        other.call("accept", room, name, null);
        awaitEvent("accepted " + room + " " + other.appUserId);
        invite(other);
        Outcome dismissed = new Outcome();
        xrtc.dismiss(room, dismissed);
        complete(dismissed);
        awaitMessage(other, "dismiss", 1);

        // From here the roles are reversed: the other user invites this one, and the library
        // answers.
        Map<String, String> inviteMe = Map.of("targetAppUserIds", me);
        other.call("invite", room, inviteMe, null);
        awaitEvent("invited " + room + " " + other.appUserId);
        Outcome accepted = new Outcome();
        // Accepting with an empty string must still succeed and reach the inviter as an accept
        // message.
        xrtc.accept(room, "", accepted);
        complete(accepted);
        awaitMessage(other, "accept", 1);
        other.call("invite", room, inviteMe, null);
        Outcome rejected = new Outcome();
        xrtc.reject(room, rejected);
        complete(rejected);
        awaitMessage(other, "reject", 1);
        other.call("invite", room, inviteMe, null);
        // An invitation withdrawn by its sender must raise a dismissed event naming that sender.
        other.call("dismiss", room, Map.of(), null);
        awaitEvent("dismissed " + room + " " + other.appUserId);
    }

    @Test
    public void muteReachesTheTargetAndAnswersTheOperator() throws Exception {
        start("zego", true);
        RemoteUser other = remote("other");
        // A mute requested by another user must change the SDK itself and also be acknowledged
        // with mute_finished.
        other.call("mute", room, Map.of("targetAppUserId", me, "muteType", "microphone", "isMute", "true"), null);
        awaitEvent("selfMuted microphone true " + other.appUserId);
        assertFalse(zego().isMicEnabled());
        awaitMessage(other, "mute_finished", 1);

        Outcome muted = new Outcome();
        xrtc.mute(true, other.appUserId, MuteType.video, muted);
        awaitMessage(other, "mute", 1);
        // The outcome completes only once the target's muteFinished, naming this user as the
        // operator, comes back.
        other.call("muteFinished", room, Map.of("operateAppUserId", me, "muteType", "video", "isMute", "true"), null);
        complete(muted);

        Outcome unanswered = new Outcome(2);
        xrtc.mute(true, other.appUserId, MuteType.speaker, unanswered);
        // Nobody answers this mute, so the outcome must end with the wait-for-finished timeout
        // message.
        assertEquals("timeout mute. wait mute finished timeout.", result(unanswered));
    }

    @Test
    public void kickOutReachesTheTargetAndAnswersTheOperator() throws Exception {
        start("tencent", true);
        TRTCCloud trtc = TRTCCloud.sharedInstance(app);
        RemoteUser other = remote("other");
        Outcome kicked = new Outcome();
        xrtc.kickOut(other.appUserId, kicked);
        awaitMessage(other, "kick_out", 1);
        other.call("kickOutFinished", room, Map.of("operateAppUserId", me), null);
        complete(kicked);

        Outcome unanswered = new Outcome(2);
        // No user has this id, so the kick-out can only end in the wait-for-finished timeout.
        xrtc.kickOut("nobody-" + me, unanswered);
        assertEquals("timeout kickOut. wait kickOut finished timeout.", result(unanswered));

        // Publishing first means being kicked out must also end the stream and the preview.
        Outcome published = new Outcome();
        xrtc.startPreviewAndPublishing(new FrameLayout(app), "extra", published);
        complete(published);
        await("logStreamPublish", () -> self().publishing);
        other.call("kickOut", room, Map.of("targetAppUserId", me), null);
        awaitEvent("kickedOut " + other.appUserId);
        awaitMessage(other, "kick_out_finished", 1);
        await("left", () -> self() == null);
        assertFalse(trtc.isInRoom() || trtc.isLocalPreviewStarted());
        // The stream must be reported unpublished exactly once, even though both the kick-out and
        // leaving end it.
        assertEquals(1, servers.rtc().received("logStreamUnpublish").stream().filter(r -> me.equals(r.header("appUserId"))).count());
    }

    @Test
    public void requestTimeoutsReachTheMainThread() throws Exception {
        start("zego", true);
        List<String> timeouts = new CopyOnWriteArrayList<>();
        // The override records each timeout and marks any that arrive off the main thread, so such
        // a message no longer matches below.
        Outcome noTime = new Outcome(0) {
            public void timeout(String msg) {
                timeouts.add(msg + (Looper.myLooper() == Looper.getMainLooper() ? "" : " off the main thread"));
            }
        };
        xrtc.mute(true, "nobody-" + me, MuteType.video, noTime);
        xrtc.kickOut("nobody-" + me, noTime);
        // Both requests share one outcome and together must produce four timeouts; among them must
        // be each request's api timeout, delivered on the main thread.
        await("timeouts", () -> timeouts.size() == 4);
        assertTrue(timeouts.toString(), timeouts.containsAll(List.of("mute. request to api timeout.", "kickOut. request to api timeout.")));
    }

    @Test
    public void recordingIsAnnouncedToTheRoom() throws Exception {
        start("zego", true);
        Outcome started = new Outcome();
        // Starting and stopping must each succeed and be announced to the room, where the library
        // raises the matching event.
        xrtc.startRecord(started);
        complete(started);
        awaitEvent("recordStarted " + room);
        Outcome stopped = new Outcome();
        xrtc.stopRecord(stopped);
        complete(stopped);
        awaitEvent("recordStopped " + room);
    }
}
