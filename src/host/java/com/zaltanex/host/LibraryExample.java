/*
 * Calls the XRTC library's lifecycle in order against the replacements and prints each answer.
 * Asynchronous calls take a Step and are awaited by running the main looper, while enterRoom
 * answers through the listener, so the test waits on the entered flag instead. After publishing it
 * reads the RTC service's member list to show what the server saw. It then stops publishing,
 * leaves, uninitialises and prints isInited.
 */
package com.zaltanex.host;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.FrameLayout;

import com.zaltanex.stubs.server.Replacements;
import com.zaltanex.xrtclibrary.IFetchTokenCallback;
import com.zaltanex.xrtclibrary.IXRTCCompletionCallback;
import com.zaltanex.xrtclibrary.IXRTCListener;
import com.zaltanex.xrtclibrary.XRTC;
import com.zaltanex.xrtclibrary.model.UserInfo;
import com.zaltanex.xrtclibrary.model.type.MuteType;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A caller of the XRTC library: init, enterRoom, publish, leaveRoom, unInit, in the app's host against
 * the replacements, printing what the library reports. The vendor the RTC service picks comes from
 * -Dvendor (zego or tencent).
 * Run: mvn -B -q test -Dtest=LibraryExample -Dvendor=zego
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryExample {

    /**
     * Set by either enterRoom answer and read by the looping test thread, hence volatile.
     */
    private volatile boolean entered;

    /** Prints how a call ended; await() waits until it has. */
    private static final class Step implements IXRTCCompletionCallback {
        private final String call;
        /**
         * Written by the callback and read in await's loop; volatile so the loop sees the change.
         */
        private volatile boolean done;

        Step(String call) {
            this.call = call;
        }

        public void onComplete() {
            System.out.println(call + ": done");
            done = true;
        }

        public void onError(Throwable e) {
            System.out.println(call + ": failed, " + e.getMessage());
            // A failure also ends the wait, so the test goes on after printing the error; only a
            // call with no answer at all fails it.
            done = true;
        }

        /** The library answers on the main looper, which the host runs here. */
        void await() {
            // Each step gets up to 30 seconds of looper running.
            assertTrue(call + " got no answer", AppHost.loopUntil(() -> done, 30000));
        }
    }

    @Test
    public void callTheLibrary() throws Exception {
        // Defaults to zego when -Dvendor is absent; the same value goes to the RTC service and
        // into the printout.
        String vendor = System.getProperty("vendor", "zego");
        Replacements servers = AppHost.replacements(vendor);
        Application app = RuntimeEnvironment.getApplication();
        AppHost.prepare(app, true);
        System.out.println("vendor: " + vendor);

        IXRTCListener listener = new IXRTCListener() {
            // The app fetches a token from its platform; here the replacements issue one.
            public void onTokenExpired(IFetchTokenCallback callback) { callback.setNewToken(servers.tokens().issue()); }
            public void onEnterRoomSucceed(List<UserInfo> users) { System.out.println("entered the room, streams there: " + users); entered = true; }
            // A failure also sets entered, so the wait below ends and the test continues.
            public void onEnterRoomFailed(Throwable e) { System.out.println("enterRoom failed: " + e.getMessage()); entered = true; }
            public void onPublisherQualityUpdate(String quality) { }
            public void onPlayerQualityUpdate(String streamId, String quality) { }
            public void onOtherEnterRoom(String userId) { }
            public void onOtherLeaveRoom(String userId) { }
            public void onOtherStreamPublished(UserInfo user) { System.out.println("stream published: " + user); }
            public void onOtherStreamUnpublished(UserInfo user) { System.out.println("stream unpublished: " + user); }
            public void onOtherSoundLevelUpdate(UserInfo user, Integer level) { }
            public void onKickedOut(String id, String name) { System.out.println("kicked out by " + name); }
            public void onKickedOutFinish(String id) { }
            public void onSelfMuted(MuteType type, Boolean mute, String id, String name) { System.out.println(type + " muted " + mute + " by " + name); }
            public void onInvited(String roomId, String id, String name) { System.out.println("invited to " + roomId + " by " + name); }
            public void onDismissed(String roomId, String id) { }
            public void onAccepted(String roomId, String id, String name) { }
            public void onRejected(String roomId, String id, String name) { }
            public void onRecordStarted(String roomId) { }
            public void onRecordStopped(String roomId) { }
            public void onAudioData(byte[] bytes) { }
        };

        XRTC xrtc = XRTC.getInstance(app);
        Step init = new Step("init");
        xrtc.init(7, "example-company", "example-user", listener, init);
        init.await();

        xrtc.enterRoom("example-room", "Example User");
        // enterRoom takes no completion callback, so the wait is on the listener's entered flag.
        assertTrue("no answer to enterRoom", AppHost.loopUntil(() -> entered, 30000));

        // An empty layout handed to the library to hold the local preview.
        FrameLayout preview = new FrameLayout(app);
        Step publish = new Step("startPreviewAndPublishing");
        xrtc.startPreviewAndPublishing(preview, "example extra info", publish);
        publish.await();
        // The result of this wait is ignored: the member list is printed whether or not a
        // publishing member appeared within 10 seconds.
        AppHost.loopUntil(() -> servers.rtc().members("example-room").stream().anyMatch(m -> m.publishing), 10000);
        // Prints the class of the first view that the library placed in the preview layout.
        System.out.println("preview shows: " + preview.getChildAt(0).getClass().getSimpleName());
        // Each member is printed as publishing with its width x height, or as not publishing.
        servers.rtc().members("example-room").forEach(m -> System.out.println(
                "RTC service: " + m.appUserName + (m.publishing ? " publishing " + m.width + "x" + m.height : " not publishing")));

        // Stopping publishing takes no callback, so leaveRoom is issued right after it.
        xrtc.stopPublishingAndPreview();
        Step leave = new Step("leaveRoom");
        xrtc.leaveRoom(leave);
        leave.await();
        Step unInit = new Step("unInit");
        xrtc.unInit(unInit);
        unInit.await();
        // Printed only after unInit has answered, so it shows the state once unInit has finished.
        System.out.println("inited: " + xrtc.isInited());
    }
}
