// Stand-in for the Tencent TRTC SDK's TRTCCloud: an in-memory room engine that keeps what it is
// told and posts its callbacks on the main looper. The far side (remote users, volume meter,
// statistics, microphone) is driven through the remoteUser*, deliver* and captureAudioFrame
// methods; the get*/is* methods read back the kept state.
package com.tencent.trtc;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TRTCCloud {

    private static TRTCCloud sharedInstance;

    private TRTCCloudListener listener;
    private TRTCCloudListener.TRTCAudioFrameListener audioFrameListener;

    private boolean inRoom;

    private boolean localPreviewStarted;
    private TXCloudVideoView localPreviewView;
    private boolean localVideoMuted;
    private boolean localAudioMuted;
    private int audioPlayoutVolume = 100;
    private int audioCaptureVolume = 100;
    private int audioVolumeEvaluationInterval;

    // Keyed by remote userId.
    private final Map<String, Integer> remoteAudioVolumes = new HashMap<>();
    private final Map<String, TXCloudVideoView> remoteViews = new HashMap<>();

    private Bitmap watermark;

    private boolean customAudioCapture;
    private final List<TRTCCloudDef.TRTCAudioFrame> customAudioFrames = new ArrayList<>();

    public static synchronized TRTCCloud sharedInstance(Context context) {
        if (sharedInstance == null) {
            sharedInstance = new TRTCCloud();
        }
        return sharedInstance;
    }

    public static synchronized void destroySharedInstance() {
        sharedInstance = null;
    }

    public void setListener(TRTCCloudListener listener) {
        this.listener = listener;
    }

    public void setAudioFrameListener(TRTCCloudListener.TRTCAudioFrameListener listener) {
        this.audioFrameListener = listener;
    }

    /**
     * Ignored here; in TRTC these settings choose whether remote audio and video are received
     * automatically.
     */
    public void setDefaultStreamRecvMode(boolean autoRecvAudio, boolean autoRecvVideo) {
    }

    public void setGSensorMode(int mode) {
    }

    public void setAudioRoute(int route) {
    }

    public void enableCustomAudioCapture(boolean enable) {
        customAudioCapture = enable;
    }

    /**
     * Any non-empty userSig is accepted here, and a zero sdkAppId or an empty userSig gives -1 or
     * -2, codes of this stub's own; TRTC checks the signature with its service and reports its own
     * negative error codes.
     */
    public void enterRoom(TRTCCloudDef.TRTCParams params, int scene) {
        final long result;
        if (params.sdkAppId == 0) {
            result = -1;
        } else if (params.userSig == null || params.userSig.isEmpty()) {
            result = -2;
        } else {
            inRoom = true;
            result = 0;
        }
        final long start = System.currentTimeMillis();
        post(() -> {
            TRTCCloudListener l = listener;
            if (l != null) {
                l.onEnterRoom(result < 0 ? result : Math.max(1, System.currentTimeMillis() - start));
            }
        });
    }

    /**
     * Leaving only clears the flag here; TRTC also calls the listener's onExitRoom once the room
     * is left.
     */
    public void exitRoom() {
        inRoom = false;
    }

    /**
     * Nothing starts here, unlike TRTC, which opens the microphone and publishes the local audio.
     */
    public void startLocalAudio(int quality) {
    }

    public void startLocalPreview(boolean frontCamera, TXCloudVideoView view) {
        localPreviewStarted = true;
        localPreviewView = view;
    }

    public void stopLocalPreview() {
        localPreviewStarted = false;
        localPreviewView = null;
    }

    public void setVideoEncoderParam(TRTCCloudDef.TRTCVideoEncParam param) {
    }

    public void setVideoEncoderRotation(int rotation) {
    }

    public void setLocalRenderParams(TRTCCloudDef.TRTCRenderParams params) {
    }

    public void muteLocalVideo(boolean mute) {
        localVideoMuted = mute;
    }

    public void muteLocalAudio(boolean mute) {
        localAudioMuted = mute;
    }

    public void setAudioPlayoutVolume(int volume) {
        audioPlayoutVolume = volume;
    }

    public void setAudioCaptureVolume(int volume) {
        audioCaptureVolume = volume;
    }

    public void setRemoteAudioVolume(String userId, int volume) {
        remoteAudioVolumes.put(userId, volume);
    }

    /**
     * Ignored here; TRTC stops playing that user's audio.
     */
    public void muteRemoteAudio(String userId, boolean mute) {
    }

    // Only the big stream is used, so views are kept per userId.
    public void startRemoteView(String userId, int streamType, TXCloudVideoView view) {
        remoteViews.put(userId, view);
    }

    public void stopRemoteView(String userId, int streamType) {
        remoteViews.remove(userId);
    }

    public void setRemoteRenderParams(String userId, int streamType, TRTCCloudDef.TRTCRenderParams params) {
    }

    public void setWatermark(Bitmap image, int streamType, float x, float y, float width) {
        watermark = image;
    }

    public void enableAudioVolumeEvaluation(int interval) {
        audioVolumeEvaluationInterval = interval;
    }

    // The caller reuses one frame object, so a copy is kept. Frames sent while custom capture is
    // off are dropped.
    public void sendCustomAudioData(TRTCCloudDef.TRTCAudioFrame frame) {
        if (!customAudioCapture) {
            return;
        }
        TRTCCloudDef.TRTCAudioFrame copy = new TRTCCloudDef.TRTCAudioFrame();
        copy.data = frame.data == null ? null : frame.data.clone();
        copy.sampleRate = frame.sampleRate;
        copy.channel = frame.channel;
        synchronized (customAudioFrames) {
            customAudioFrames.add(copy);
        }
    }

    // Far side: each of these posts the matching callback on the main looper.

    public void remoteUserVideo(String userId, boolean available) {
        post(() -> {
            TRTCCloudListener l = listener;
            if (l != null) {
                l.onUserVideoAvailable(userId, available);
            }
        });
    }

    public void remoteUserAudio(String userId, boolean available) {
        post(() -> {
            TRTCCloudListener l = listener;
            if (l != null) {
                l.onUserAudioAvailable(userId, available);
            }
        });
    }

    // Delivered only while volume evaluation is on when the callback runs.
    public void deliverVolumes(ArrayList<TRTCCloudDef.TRTCVolumeInfo> userVolumes, int totalVolume) {
        post(() -> {
            TRTCCloudListener l = listener;
            if (l != null && audioVolumeEvaluationInterval > 0) {
                l.onUserVoiceVolume(userVolumes, totalVolume);
            }
        });
    }

    public void deliverStatistics(TRTCStatistics statistics) {
        post(() -> {
            TRTCCloudListener l = listener;
            if (l != null) {
                l.onStatistics(statistics);
            }
        });
    }

    public void captureAudioFrame(TRTCCloudDef.TRTCAudioFrame frame) {
        post(() -> {
            TRTCCloudListener.TRTCAudioFrameListener l = audioFrameListener;
            if (l != null) {
                l.onCapturedRawAudioFrame(frame);
            }
        });
    }

    private void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    // State readout.

    public TRTCCloudListener getListener() {
        return listener;
    }

    public boolean isInRoom() {
        return inRoom;
    }

    public boolean isLocalPreviewStarted() {
        return localPreviewStarted;
    }

    public TXCloudVideoView getLocalPreviewView() {
        return localPreviewView;
    }

    public boolean isLocalVideoMuted() {
        return localVideoMuted;
    }

    public boolean isLocalAudioMuted() {
        return localAudioMuted;
    }

    public int getAudioPlayoutVolume() {
        return audioPlayoutVolume;
    }

    public int getAudioCaptureVolume() {
        return audioCaptureVolume;
    }

    public int getAudioVolumeEvaluationInterval() {
        return audioVolumeEvaluationInterval;
    }

    public Map<String, Integer> getRemoteAudioVolumes() {
        return remoteAudioVolumes;
    }

    public Map<String, TXCloudVideoView> getRemoteViews() {
        return remoteViews;
    }

    public Bitmap getWatermark() {
        return watermark;
    }

    public List<TRTCCloudDef.TRTCAudioFrame> getCustomAudioFrames() {
        synchronized (customAudioFrames) {
            return new ArrayList<>(customAudioFrames);
        }
    }
}
