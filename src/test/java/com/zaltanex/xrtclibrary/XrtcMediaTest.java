/*
 * Runs each media feature of the library against both vendor SDK shadows and checks the effect on
 * the SDK side and at the RTC service. Most tests come in Zego and Tencent pairs that share one
 * private body and differ only in the vendor name. A RemoteUser publishes a stream where a test
 * needs one to play or to measure. Zego identifies a remote stream by its stream id and Tencent by
 * its user id, so othersStream and playView pick the key by vendor. Audio and quality tests leave
 * and enter again to check that the SDK hooks are installed anew for the next entry.
 */
package com.zaltanex.xrtclibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCStatistics;
import com.zaltanex.stubs.server.RtcServer;
import com.zaltanex.testing.RemoteUser;
import com.zaltanex.xrtclibrary.model.type.MuteType;
import com.zego.zegoavkit2.audiodevice.ZegoExternalAudioDevice;
import com.zego.zegoavkit2.entities.ZegoAudioFrame;
import com.zego.zegoavkit2.soundlevel.ZegoSoundLevelInfo;
import com.zego.zegoavkit2.soundlevel.ZegoSoundLevelMonitor;
import com.zego.zegoliveroom.ZegoLiveRoom;
import com.zego.zegoliveroom.entity.ZegoPublishStreamQuality;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import org.junit.Test;

/** Publishing, playing, local media, sound levels, watermark, audio data and quality: over each vendor. */
public class XrtcMediaTest extends XrtcTestBase {

    /**
     * Set by withOtherStream or playsAStreamReportedAtEntryOverTencent; othersStream and playView
     * need it set first.
     */
    private RemoteUser other;

    /** In the room, with another user's stream known to the library. */
    private void withOtherStream(String vendor) throws Exception {
        start(vendor, true);
        other = remote("other");
        other.publish(app, room, vendor);
        // Waiting for the library's published event makes sure the library knows the stream before
        // the test plays it.
        awaitEvent("published " + other.appUserId);
    }

    private String othersStream(String vendor) {
        RtcServer.Member member = other.member(room);
        // Zego keys remote streams by stream id and Tencent by user id, so each SDK lookup needs
        // the matching key.
        return "zego".equals(vendor) ? member.streamId : member.userId;
    }

    private View playView(String vendor) throws Exception {
        return "zego".equals(vendor) ? zego().getPlayView(othersStream(vendor))
                : TRTCCloud.sharedInstance(app).getRemoteViews().get(othersStream(vendor));
    }

    /**
     * Checks that one call both previews and publishes, that the service records the extra info
     * and the 360 by 640 size, and that stopping undoes both.
     */
    private void publishes(String vendor) throws Exception {
        start(vendor, true);
        FrameLayout preview = new FrameLayout(app);
        Outcome published = new Outcome();
        xrtc.startPreviewAndPublishing(preview, "extra-me", published);
        assertEquals("complete", result(published));
        // logStreamPublish reaches the service asynchronously, so the size and extra info are only
        // read after this flag turns true.
        await("logStreamPublish", () -> self().publishing);
        assertEquals("extra-me", self().extraInfo);
        assertEquals(360, (int) self().width);
        assertEquals(640, (int) self().height);
        FrameLayout moved = new FrameLayout(app);
        // Moving the preview must put the SDK's own preview view into the new layout.
        xrtc.setPreviewView(moved);
        View shown = moved.getChildAt(0);
        if ("zego".equals(vendor)) {
            assertSame(shown, zego().getPreviewView());
            assertEquals(self().streamId, zego().getPublishingStreamID());
        } else {
            assertSame(shown, TRTCCloud.sharedInstance(app).getLocalPreviewView());
        }

        xrtc.stopPublishingAndPreview();
        await("logStreamUnpublish", () -> !self().publishing);
        // Over Zego, a preview still running or a publishing stream id still set both count as not
        // stopped.
        assertFalse("zego".equals(vendor) ? zego().isPreviewing() || zego().getPublishingStreamID() != null
                : TRTCCloud.sharedInstance(app).isLocalPreviewStarted());
    }

    @Test
    public void publishesOverZego() throws Exception {
        publishes("zego");
    }

    @Test
    public void publishesOverTencent() throws Exception {
        publishes("tencent");
    }

    @Test
    public void refusedExtraInfoStopsZegoPublishing() throws Exception {
        start("zego", true);
        // Once the service refuses updateExtraInfo, publishing must end with an error and no Zego
        // stream left behind.
        servers.rtc().failing("updateExtraInfo", true);
        Outcome published = new Outcome();
        xrtc.startPreviewAndPublishing(new FrameLayout(app), "extra-me", published);
        assertTrue(result(published).startsWith("error"));
        assertNull(zego().getPublishingStreamID());
        assertFalse(self().publishing);
    }

    /**
     * Start, move and stop must each act on the SDK view for the same remote stream; after
     * stopping the SDK holds no view for it.
     */
    private void plays(String vendor) throws Exception {
        withOtherStream(vendor);
        FrameLayout view = new FrameLayout(app);
        xrtc.startPlaying(view, other.appUserId);
        assertSame(view.getChildAt(0), playView(vendor));
        FrameLayout moved = new FrameLayout(app);
        xrtc.updatePlayView(moved, other.appUserId);
        assertSame(moved.getChildAt(0), playView(vendor));
        xrtc.stopPlaying(other.appUserId);
        assertNull(playView(vendor));
    }

    @Test
    public void playsOverZego() throws Exception {
        plays("zego");
    }

    @Test
    public void playsOverTencent() throws Exception {
        plays("tencent");
    }

    @Test
    public void playsAStreamReportedAtEntryOverTencent() throws Exception {
        // Starting without entering lets the other user publish first, so the library must learn
        // of the stream from what Tencent reports at entry.
        start("tencent", false);
        other = remote("other");
        other.publish(app, room, "tencent");
        // Runs the posted SDK callbacks before entering, so the stream is already present at the
        // vendor.
        shadowOf(Looper.getMainLooper()).idle();
        enter();
        FrameLayout view = new FrameLayout(app);
        xrtc.startPlaying(view, other.appUserId);
        assertSame(view.getChildAt(0), playView("tencent"));
    }

    @Test
    public void localMediaReachesZego() throws Exception {
        withOtherStream("zego");
        ZegoLiveRoom zego = zego();
        xrtc.muteSelf(MuteType.video, true);
        xrtc.muteSelf(MuteType.microphone, true);
        xrtc.muteSelf(MuteType.speaker, true);
        // Muting video, microphone and speaker must switch off camera, microphone and speaker
        // alike.
        assertFalse(zego.isCameraEnabled() || zego.isMicEnabled() || zego.isSpeakerEnabled());
        xrtc.setCaptureVolume(30);
        xrtc.setStreamVolume(other.appUserId, 40);
        xrtc.setAllStreamVolume(50);
        assertEquals(30, zego.getCaptureVolume());
        // The per-stream volume is stored under the Zego stream id, while the library was given
        // the user id.
        assertEquals(40, (int) zego.getPlayVolume(othersStream("zego")));
        assertEquals(50, zego.getPlayVolume());
        xrtc.pauseAudioModule();
        // Pausing must leave paused modules at the value this assertion expects, and resuming must
        // clear them to 0.
        assertEquals(12, zego.getPausedModules());
        xrtc.resumeAudioModule();
        assertEquals(0, zego.getPausedModules());
    }

    @Test
    public void localMediaReachesTencent() throws Exception {
        withOtherStream("tencent");
        TRTCCloud trtc = TRTCCloud.sharedInstance(app);
        xrtc.muteSelf(MuteType.video, true);
        xrtc.muteSelf(MuteType.microphone, true);
        xrtc.muteSelf(MuteType.speaker, true);
        assertTrue(trtc.isLocalVideoMuted() && trtc.isLocalAudioMuted());
        // Tencent has no speaker switch here; muting the speaker shows up as playout volume 0,
        // which setAllStreamVolume(50) then replaces.
        assertEquals(0, trtc.getAudioPlayoutVolume());
        xrtc.setCaptureVolume(30);
        xrtc.setStreamVolume(other.appUserId, 40);
        xrtc.setAllStreamVolume(50);
        assertEquals(30, trtc.getAudioCaptureVolume());
        assertEquals(40, (int) trtc.getRemoteAudioVolumes().get(othersStream("tencent")));
        assertEquals(50, trtc.getAudioPlayoutVolume());
    }

    @Test
    public void soundLevelsOverZegoForKnownStreams() throws Exception {
        withOtherStream("zego");
        xrtc.startSoundLevelMonitor();
        ZegoSoundLevelInfo known = new ZegoSoundLevelInfo();
        known.streamID = othersStream("zego");
        known.soundLevel = 12;
        ZegoSoundLevelInfo unknown = new ZegoSoundLevelInfo();
        unknown.streamID = "s-unknown";
        // The unknown stream comes first, so a level event for it would be the second-to-last
        // event checked below.
        assertTrue(ZegoSoundLevelMonitor.getInstance().deliver(new ZegoSoundLevelInfo[]{unknown, known}));
        assertEquals("level " + other.appUserId + " 12", events.get(events.size() - 1));
        assertFalse(events.get(events.size() - 2).startsWith("level"));
        xrtc.stopSoundLevelMonitor();
        // deliver answers false once monitoring has stopped.
        assertFalse(ZegoSoundLevelMonitor.getInstance().deliver(new ZegoSoundLevelInfo[]{known}));
    }

    @Test
    public void soundLevelsOverTencentAreZeroForSilencedStreams() throws Exception {
        withOtherStream("tencent");
        TRTCCloud trtc = TRTCCloud.sharedInstance(app);
        String level = "level " + other.appUserId + " ";
        xrtc.startSoundLevelMonitor();
        deliverVolume(trtc);
        awaitEvent(level + 33);
        // Turning the remote audio off must at once produce a level of 0 for that user.
        trtc.remoteUserAudio(othersStream("tencent"), false);
        awaitEvent(level + 0);
        // Clearing before each delivery ensures the awaited event is a new one and not an earlier
        // match.
        events.clear();
        // While the remote audio is off, a delivered volume of 33 must still come out as 0.
        deliverVolume(trtc);
        awaitEvent(level + 0);

        trtc.remoteUserAudio(othersStream("tencent"), true);
        deliverVolume(trtc);
        awaitEvent(level + 33);
        events.clear();
        xrtc.setStreamVolume(other.appUserId, 0);
        deliverVolume(trtc);
        await("levels", () -> events.size() >= 2);
        // After a per-stream volume of 0, the second event since clearing must carry level 0
        // although 33 was delivered.
        assertEquals(level + 0, events.get(1));
        xrtc.stopSoundLevelMonitor();
        // Stopping the monitor must set Tencent's evaluation interval back to 0.
        assertEquals(0, trtc.getAudioVolumeEvaluationInterval());
    }

    private void deliverVolume(TRTCCloud trtc) {
        TRTCCloudDef.TRTCVolumeInfo volume = new TRTCCloudDef.TRTCVolumeInfo();
        volume.userId = othersStream("tencent");
        volume.volume = 33;
        ArrayList<TRTCCloudDef.TRTCVolumeInfo> volumes = new ArrayList<>();
        volumes.add(volume);
        trtc.deliverVolumes(volumes, 33);
    }

    @Test
    public void waterMarkOverZegoIsARectOfTheStream() throws Exception {
        start("zego", true);
        xrtc.setWaterMark(0.1f, 0.05f, 0.2f, 0.1f, "/sdcard/mark.png");
        assertEquals("/sdcard/mark.png", ZegoLiveRoom.getWaterMarkImagePath());
        // The expected numbers match a 360 by 640 stream: x 0.1 times 360 is 36, y 0.05 times 640
        // is 32, width 0.2 times 360 is 72 so right is 108, and height 0.1 times 640 is 64 so
        // bottom is 96.
        assertEquals(new Rect(36, 32, 108, 96), ZegoLiveRoom.getPublishWaterMarkRect());
        assertEquals(new Rect(36, 32, 108, 96), ZegoLiveRoom.getPreviewWaterMarkRect());
    }

    @Test
    public void waterMarkOverTencentIsTheFilesBitmap() throws Exception {
        start("tencent", true);
        File file = new File(app.getCacheDir(), "mark.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A real 8 by 4 PNG lets the test check that the library decodes the file rather than
            // passing its path on.
            Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        xrtc.setWaterMark(0.1f, 0.05f, 0.2f, 0.1f, file.getPath());
        Bitmap mark = TRTCCloud.sharedInstance(app).getWatermark();
        assertEquals(8, mark.getWidth());
        assertEquals(4, mark.getHeight());
    }

    @Test
    public void audioDataOverZego() throws Exception {
        // Set before start, because freshProcess turns it off and it is read when the room is set
        // up.
        XRTC.enableAudioExternalCapture = true;
        start("zego", true);
        Outcome published = new Outcome();
        xrtc.startPreviewAndPublishing(new FrameLayout(app), "extra", published);
        assertEquals("complete", result(published));
        xrtc.sendAudioData(new byte[]{1, 2, 3, 4}, 44100, 1);
        // The four bytes sent must arrive unchanged as one external-device frame of length 4.
        assertEquals(4, ZegoExternalAudioDevice.getReceivedFrames().get(0).bufLen);
        Outcome left = new Outcome();
        xrtc.leaveRoom(left);
        assertEquals("complete", result(left));

        xrtc.enterRoom(room, "Me");
        // Two entered events mean the second entry has finished.
        await("entered again", () -> events.stream().filter(e -> e.startsWith("entered")).count() == 2);
        ZegoAudioFrame frame = new ZegoAudioFrame();
        frame.buffer = ByteBuffer.wrap(new byte[6]);
        // An SDK-captured frame of 6 bytes after re-entry must reach the library's audio event,
        // which shows the capture hook was installed again.
        zego().captureAudioFrame(frame);
        assertTrue(has("audio 6"));
    }

    @Test
    public void audioDataOverTencent() throws Exception {
        XRTC.enableAudioExternalCapture = true;
        start("tencent", true);
        xrtc.sendAudioData(new byte[]{1, 2, 3, 4}, 44100, 1);
        assertEquals(4, TRTCCloud.sharedInstance(app).getCustomAudioFrames().get(0).data.length);
        Outcome left = new Outcome();
        xrtc.leaveRoom(left);
        assertEquals("complete", result(left));

        xrtc.enterRoom(room, "Me");
        await("entered again", () -> events.stream().filter(e -> e.startsWith("entered")).count() == 2);
        TRTCCloudDef.TRTCAudioFrame frame = new TRTCCloudDef.TRTCAudioFrame();
        frame.data = new byte[6];
        TRTCCloud.sharedInstance(app).captureAudioFrame(frame);
        awaitEvent("audio 6");
    }

    @Test
    public void qualityOfEitherVendorIsReported() throws Exception {
        start("zego", true);
        // A quality update for any stream must make the library post a report tagged zego for this
        // user.
        zego().getPublisherCallback().onPublishQualityUpdate("s", new ZegoPublishStreamQuality());
        await("zego report", () -> reported("zego"));
        Outcome left = new Outcome();
        xrtc.leaveRoom(left);
        assertEquals("complete", result(left));

        // From here on the replacements answer join with the Tencent vendor, so the next entry
        // uses the Tencent SDK.
        servers("tencent");
        xrtc.enterRoom(room, "Me");
        await("entered again", () -> events.stream().filter(e -> e.startsWith("entered")).count() == 2);
        TRTCCloud.sharedInstance(app).deliverStatistics(new TRTCStatistics());
        await("tencent report", () -> reported("tencent"));
    }

    /**
     * True once the service holds a report from this user tagged with the given vendor.
     */
    private boolean reported(String vendor) {
        return servers.rtc().reports().stream().anyMatch(r -> me.equals(r.get("appUserId").getAsString())
                && vendor.equals(r.get("rtcType").getAsString()));
    }
}
