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

    private TRTCCloudDef.TRTCParams enteredParams;
    private boolean inRoom;

    private boolean defaultAudioRecv = true;
    private boolean defaultVideoRecv = true;
    private int gSensorMode;
    // -1 until setAudioRoute is called.
    private int audioRoute = -1;

    // -1 until startLocalAudio is called.
    private int localAudioQuality = -1;
    private boolean localPreviewStarted;
    private TXCloudVideoView localPreviewView;
    private boolean localVideoMuted;
    private boolean localAudioMuted;
    private int audioPlayoutVolume = 100;
    private int audioCaptureVolume = 100;
    private int audioVolumeEvaluationInterval;

    private TRTCCloudDef.TRTCVideoEncParam videoEncoderParam;
    private int videoEncoderRotation = TRTCCloudDef.TRTC_VIDEO_ROTATION_0;
    private TRTCCloudDef.TRTCRenderParams localRenderParams;

    // Keyed by remote userId.
    private final Map<String, Integer> remoteAudioVolumes = new HashMap<>();
    private final Map<String, Boolean> remoteAudioMuted = new HashMap<>();
    private final Map<String, TXCloudVideoView> remoteViews = new HashMap<>();
    private final Map<String, TRTCCloudDef.TRTCRenderParams> remoteRenderParams = new HashMap<>();

    private Bitmap watermark;
    private float[] watermarkRect;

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

    public void setDefaultStreamRecvMode(boolean autoRecvAudio, boolean autoRecvVideo) {
        defaultAudioRecv = autoRecvAudio;
        defaultVideoRecv = autoRecvVideo;
    }

    public void setGSensorMode(int mode) {
        gSensorMode = mode;
    }

    public void setAudioRoute(int route) {
        audioRoute = route;
    }

    public void enableCustomAudioCapture(boolean enable) {
        customAudioCapture = enable;
    }

    public void enterRoom(TRTCCloudDef.TRTCParams params, int scene) {
        enteredParams = params;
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

    public void exitRoom() {
        inRoom = false;
        post(() -> {
            TRTCCloudListener l = listener;
            if (l != null) {
                l.onExitRoom(0);
            }
        });
    }

    public void startLocalAudio(int quality) {
        localAudioQuality = quality;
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
        videoEncoderParam = param;
    }

    public void setVideoEncoderRotation(int rotation) {
        videoEncoderRotation = rotation;
    }

    public void setLocalRenderParams(TRTCCloudDef.TRTCRenderParams params) {
        localRenderParams = params;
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

    public void muteRemoteAudio(String userId, boolean mute) {
        remoteAudioMuted.put(userId, mute);
    }

    // Only the big stream is used, so views and render params are kept per userId.
    public void startRemoteView(String userId, int streamType, TXCloudVideoView view) {
        remoteViews.put(userId, view);
    }

    public void stopRemoteView(String userId, int streamType) {
        remoteViews.remove(userId);
    }

    public void setRemoteRenderParams(String userId, int streamType, TRTCCloudDef.TRTCRenderParams params) {
        remoteRenderParams.put(userId, params);
    }

    public void setWatermark(Bitmap image, int streamType, float x, float y, float width) {
        watermark = image;
        watermarkRect = new float[]{x, y, width};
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

    public TRTCCloudListener.TRTCAudioFrameListener getAudioFrameListener() {
        return audioFrameListener;
    }

    public boolean isInRoom() {
        return inRoom;
    }

    public TRTCCloudDef.TRTCParams getEnteredParams() {
        return enteredParams;
    }

    public boolean isDefaultAudioRecv() {
        return defaultAudioRecv;
    }

    public boolean isDefaultVideoRecv() {
        return defaultVideoRecv;
    }

    public int getGSensorMode() {
        return gSensorMode;
    }

    public int getAudioRoute() {
        return audioRoute;
    }

    public int getLocalAudioQuality() {
        return localAudioQuality;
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

    public TRTCCloudDef.TRTCVideoEncParam getVideoEncoderParam() {
        return videoEncoderParam;
    }

    public int getVideoEncoderRotation() {
        return videoEncoderRotation;
    }

    public TRTCCloudDef.TRTCRenderParams getLocalRenderParams() {
        return localRenderParams;
    }

    public Map<String, Integer> getRemoteAudioVolumes() {
        return remoteAudioVolumes;
    }

    public Map<String, Boolean> getRemoteAudioMuted() {
        return remoteAudioMuted;
    }

    public Map<String, TXCloudVideoView> getRemoteViews() {
        return remoteViews;
    }

    public Map<String, TRTCCloudDef.TRTCRenderParams> getRemoteRenderParams() {
        return remoteRenderParams;
    }

    public Bitmap getWatermark() {
        return watermark;
    }

    // {x, y, width} as passed to setWatermark, or null.
    public float[] getWatermarkRect() {
        return watermarkRect;
    }

    public boolean isCustomAudioCaptureEnabled() {
        return customAudioCapture;
    }

    public List<TRTCCloudDef.TRTCAudioFrame> getCustomAudioFrames() {
        synchronized (customAudioFrames) {
            return new ArrayList<>(customAudioFrames);
        }
    }
}
