// Stand-in for the Zego LiveRoom SDK's ZegoLiveRoom: an SDK whose network is this process. A static registry maps
// each room id to the streams published there and the instances logged in; publishing and unpublishing notify the
// other instances of the room. Callbacks are posted on the main looper, as the SDK delivers them. farSidePublish /
// farSideUnpublish deliver what a remote party would send, captureAudioFrame feeds the audio prep callback, and the
// getters at the end read what reached the SDK.
package com.zego.zegoliveroom;

import android.app.Application;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.zego.zegoavkit2.audiodevice.ZegoExternalAudioDevice;
import com.zego.zegoavkit2.entities.ZegoAudioFrame;
import com.zego.zegoavkit2.soundlevel.ZegoSoundLevelMonitor;
import com.zego.zegoliveroom.callback.IZegoAudioPrepCallback;
import com.zego.zegoliveroom.callback.IZegoInitSDKCompletionCallback;
import com.zego.zegoliveroom.callback.IZegoLivePlayerCallback;
import com.zego.zegoliveroom.callback.IZegoLivePublisherCallback;
import com.zego.zegoliveroom.callback.IZegoLoginCompletionCallback;
import com.zego.zegoliveroom.callback.IZegoRoomCallback;
import com.zego.zegoliveroom.callback.im.IZegoIMCallback;
import com.zego.zegoliveroom.constants.ZegoAvConfig;
import com.zego.zegoliveroom.entity.ZegoExtPrepSet;
import com.zego.zegoliveroom.entity.ZegoStreamInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ZegoLiveRoom {

    public interface SDKContext {
        String getSoFullPath();

        String getLogPath();

        Application getAppContext();
    }

    private static final int STREAM_ADDED = 2001;
    private static final int STREAM_DELETED = 2002;
    private static final int ERROR_BAD_SIGN_KEY = 1;
    private static final int ERROR_NOT_INITIALIZED = 2;
    private static final int ERROR_STREAM_NOT_FOUND = 3;

    /**
     * One room of the registry. publishers holds the instance behind each stream; far-side streams have none.
     */
    private static final class Room {
        final Map<String, ZegoStreamInfo> streams = new LinkedHashMap<>();
        final Map<String, ZegoLiveRoom> publishers = new HashMap<>();
        final Set<ZegoLiveRoom> members = new LinkedHashSet<>();
    }

    /**
     * Guards the registry and every collection below, static or per instance.
     */
    private static final Object LOCK = new Object();
    private static final Map<String, Room> rooms = new HashMap<>();

    private static volatile String userID;
    private static volatile String userName;
    private static volatile String waterMarkImagePath;
    private static volatile Rect publishWaterMarkRect;
    private static volatile Rect previewWaterMarkRect;

    private volatile boolean initialized;

    private volatile String roomID;
    private volatile String loginUserID;
    private volatile String loginUserName;
    private volatile String publishingStreamID;

    private volatile IZegoRoomCallback roomCallback;
    private volatile IZegoLivePublisherCallback publisherCallback;
    private volatile IZegoLivePlayerCallback playerCallback;
    private volatile IZegoIMCallback imCallback;
    private volatile IZegoAudioPrepCallback audioPrepCallback;

    private volatile boolean micEnabled;
    private volatile boolean speakerEnabled;
    private volatile boolean cameraEnabled;
    private volatile int captureVolume;
    private volatile int playVolume;
    private final Map<String, Integer> streamPlayVolumes = new HashMap<>();
    private final Map<String, View> playViews = new LinkedHashMap<>();

    private volatile View previewView;
    private volatile boolean previewing;

    private volatile ZegoAvConfig avConfig;
    private volatile int pausedModules;

    public ZegoLiveRoom() {
        resetInstance();
    }

    private void resetInstance() {
        synchronized (LOCK) {
            initialized = false;
            roomID = null;
            loginUserID = null;
            loginUserName = null;
            publishingStreamID = null;
            roomCallback = null;
            publisherCallback = null;
            playerCallback = null;
            imCallback = null;
            audioPrepCallback = null;
            micEnabled = true;
            speakerEnabled = true;
            cameraEnabled = true;
            captureVolume = 100;
            playVolume = 100;
            streamPlayVolumes.clear();
            playViews.clear();
            previewView = null;
            previewing = false;
            avConfig = null;
            pausedModules = 0;
        }
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static ZegoStreamInfo copyOf(ZegoStreamInfo info) {
        ZegoStreamInfo copy = new ZegoStreamInfo();
        copy.userID = info.userID;
        copy.userName = info.userName;
        copy.streamID = info.streamID;
        copy.extraInfo = info.extraInfo;
        return copy;
    }

    /**
     * Posts onStreamUpdated to every member of the room but except. Called under LOCK.
     */
    private static void notifyMembers(Room room, ZegoLiveRoom except, int type, ZegoStreamInfo info, String roomID) {
        for (ZegoLiveRoom member : room.members) {
            if (member == except) {
                continue;
            }
            ZegoStreamInfo[] streamList = {copyOf(info)};
            post(() -> {
                IZegoRoomCallback callback = member.roomCallback;
                if (callback != null) {
                    callback.onStreamUpdated(type, streamList, roomID);
                }
            });
        }
    }

    // Static settings.

    public static boolean setUser(String userID, String userName) {
        ZegoLiveRoom.userID = userID;
        ZegoLiveRoom.userName = userName;
        return true;
    }

    /**
     * Ignored here, while the SDK uses this flag to switch to its test environment.
     */
    public static void setTestEnv(boolean testEnv) {
    }

    /**
     * Ignored here, while the SDK turns on verbose logging with it.
     */
    public static void setVerbose(boolean verbose) {
    }

    public static void setBusinessType(int businessType) {
    }

    public static void requireHardwareEncoder(boolean require) {
    }

    public static void requireHardwareDecoder(boolean require) {
    }

    /**
     * The context is ignored, so no native library is loaded from getSoFullPath and no log is
     * written under getLogPath, as the SDK does with them.
     */
    public static void setSDKContext(SDKContext context) {
    }

    public static void setAudioDeviceMode(int mode) {
    }

    public static void setConfig(String config) {
    }

    public static void setWaterMarkImagePath(String path) {
        waterMarkImagePath = path;
    }

    public static void setPublishWaterMarkRect(Rect rect) {
        publishWaterMarkRect = rect;
    }

    public static void setPreviewWaterMarkRect(Rect rect) {
        previewWaterMarkRect = rect;
    }

    // Init.

    /**
     * Succeeds when signKey is 32 bytes long.
     */
    public boolean initSDK(long appID, byte[] signKey, Context context) {
        return init(appID, signKey);
    }

    /**
     * Same check as the Context form; the result (0 or a nonzero code) is posted to the callback.
     */
    public boolean initSDK(long appID, byte[] signKey, IZegoInitSDKCompletionCallback callback) {
        boolean success = init(appID, signKey);
        post(() -> callback.onInitSDK(success ? 0 : ERROR_BAD_SIGN_KEY));
        return success;
    }

    private boolean init(long appID, byte[] signKey) {
        // appID is never read: only the key's length decides here, while the SDK checks appID and
        // signKey together.
        initialized = signKey != null && signKey.length == 32;
        return initialized;
    }

    /**
     * Logs out of the room (unpublishing) and returns the instance to its newly created state.
     */
    public boolean unInitSDK() {
        logoutRoom();
        resetInstance();
        return true;
    }

    // Room.

    /**
     * Joins the room as the user set with setUser (leaving any other room first) and posts the streams others publish there. Without a successful
     * initSDK it posts a nonzero code and an empty list instead.
     */
    public boolean loginRoom(String roomID, int role, IZegoLoginCompletionCallback callback) {
        // role is ignored here, while the SDK uses it to tell an anchor from an audience member.
        if (!initialized) {
            post(() -> callback.onLoginCompletion(ERROR_NOT_INITIALIZED, new ZegoStreamInfo[0]));
            return false;
        }
        List<ZegoStreamInfo> others = new ArrayList<>();
        synchronized (LOCK) {
            if (this.roomID != null) {
                leaveRoom();
            }
            Room room = rooms.get(roomID);
            if (room == null) {
                room = new Room();
                rooms.put(roomID, room);
            }
            room.members.add(this);
            this.roomID = roomID;
            loginUserID = userID;
            loginUserName = userName;
            for (Map.Entry<String, ZegoStreamInfo> entry : room.streams.entrySet()) {
                if (room.publishers.get(entry.getKey()) != this) {
                    others.add(copyOf(entry.getValue()));
                }
            }
        }
        ZegoStreamInfo[] streamList = others.toArray(new ZegoStreamInfo[0]);
        post(() -> callback.onLoginCompletion(0, streamList));
        return true;
    }

    /**
     * Stops publishing (others get 2002), stops playing and leaves the room. False when not logged in.
     */
    public boolean logoutRoom() {
        synchronized (LOCK) {
            if (roomID == null) {
                return false;
            }
            leaveRoom();
            return true;
        }
    }

    private void leaveRoom() {
        stopPublishingLocked();
        Room room = rooms.get(roomID);
        if (room != null) {
            room.members.remove(this);
            if (room.members.isEmpty() && room.streams.isEmpty()) {
                rooms.remove(roomID);
            }
        }
        roomID = null;
        playViews.clear();
    }

    public void setZegoRoomCallback(IZegoRoomCallback callback) {
        roomCallback = callback;
    }

    public void setZegoLivePublisherCallback(IZegoLivePublisherCallback callback) {
        publisherCallback = callback;
    }

    public void setZegoLivePlayerCallback(IZegoLivePlayerCallback callback) {
        playerCallback = callback;
    }

    public void setZegoIMCallback(IZegoIMCallback callback) {
        imCallback = callback;
    }

    // Publishing.

    public boolean startPublishing(String streamID, String title, int flag) {
        return startPublishing(streamID, title, flag, "");
    }

    /**
     * Needs a logged-in room. Replaces any stream this instance already publishes, records (the user set with setUser
     * when loginRoom was called, streamID, extraInfo) in the room, posts 2001 to the other members and onPublishStateUpdate(0, ...) to the publisher
     * callback.
     */
    public boolean startPublishing(String streamID, String title, int flag, String extraInfo) {
        // title and flag are ignored, though the SDK picks the publish mode from flag. The state
        // code posted below is always 0, with an empty info map.
        synchronized (LOCK) {
            if (roomID == null) {
                return false;
            }
            stopPublishingLocked();
            Room room = rooms.get(roomID);
            ZegoStreamInfo info = new ZegoStreamInfo();
            info.userID = loginUserID;
            info.userName = loginUserName;
            info.streamID = streamID;
            info.extraInfo = extraInfo;
            room.streams.put(streamID, info);
            room.publishers.put(streamID, this);
            publishingStreamID = streamID;
            notifyMembers(room, this, STREAM_ADDED, info, roomID);
        }
        post(() -> {
            IZegoLivePublisherCallback callback = publisherCallback;
            if (callback != null) {
                callback.onPublishStateUpdate(0, streamID, new HashMap<>());
            }
        });
        return true;
    }

    /**
     * Removes this instance's stream from the room and posts 2002 to the other members. False when not publishing.
     */
    public boolean stopPublishing() {
        synchronized (LOCK) {
            return stopPublishingLocked();
        }
    }

    private boolean stopPublishingLocked() {
        String streamID = publishingStreamID;
        if (streamID == null) {
            return false;
        }
        publishingStreamID = null;
        Room room = rooms.get(roomID);
        if (room != null && room.publishers.get(streamID) == this) {
            room.publishers.remove(streamID);
            ZegoStreamInfo info = room.streams.remove(streamID);
            notifyMembers(room, this, STREAM_DELETED, info, roomID);
        }
        return true;
    }

    // Playing.

    /**
     * Records the stream as playing into view, then posts onPlayStateUpdate: 0 when the stream is published in this
     * instance's room, else a nonzero code. Returns whether the stream is known.
     */
    public boolean startPlayingStream(String streamID, View view) {
        boolean known;
        synchronized (LOCK) {
            // Nothing is decoded or rendered; the view is only recorded, while the SDK plays the
            // stream into it.
            playViews.put(streamID, view);
            Room room = roomID == null ? null : rooms.get(roomID);
            known = room != null && room.streams.containsKey(streamID);
        }
        int stateCode = known ? 0 : ERROR_STREAM_NOT_FOUND;
        post(() -> {
            IZegoLivePlayerCallback callback = playerCallback;
            if (callback != null) {
                callback.onPlayStateUpdate(stateCode, streamID);
            }
        });
        return known;
    }

    public boolean stopPlayingStream(String streamID) {
        synchronized (LOCK) {
            if (!playViews.containsKey(streamID)) {
                return false;
            }
            playViews.remove(streamID);
            return true;
        }
    }

    /**
     * Replaces the view of a playing stream. False when the stream is not playing.
     */
    public boolean updatePlayView(String streamID, View view) {
        synchronized (LOCK) {
            if (!playViews.containsKey(streamID)) {
                return false;
            }
            playViews.put(streamID, view);
            return true;
        }
    }

    /**
     * Ignored here, while the SDK scales the stream's video in its view by this mode.
     */
    public void setViewMode(int mode, String streamID) {
    }

    public void setPlayVolume(int volume) {
        // Only stored for getPlayVolume; no audio is played or scaled, as the SDK would do.
        playVolume = volume;
    }

    public void setPlayVolume(int volume, String streamID) {
        synchronized (LOCK) {
            streamPlayVolumes.put(streamID, volume);
        }
    }

    // Preview and devices.

    public boolean setPreviewView(View view) {
        previewView = view;
        return true;
    }

    public boolean setPreviewViewMode(int mode) {
        // The mode is ignored and true is returned; no preview is rendered.
        return true;
    }

    public boolean startPreview() {
        // Only a flag: no camera is started, unlike the SDK, which captures into the preview view.
        previewing = true;
        return true;
    }

    public boolean stopPreview() {
        previewing = false;
        return true;
    }

    public boolean enableMic(boolean enable) {
        // Only recorded for the getters; no device is switched on or off, as the SDK does.
        micEnabled = enable;
        return true;
    }

    public boolean enableSpeaker(boolean enable) {
        speakerEnabled = enable;
        return true;
    }

    public boolean enableCamera(boolean enable) {
        cameraEnabled = enable;
        return true;
    }

    public void setCaptureVolume(int volume) {
        captureVolume = volume;
    }

    public void pauseModule(int moduleType) {
        // Only records the bits for getPausedModules; nothing is actually paused, as it is in the
        // SDK.
        pausedModules |= moduleType;
    }

    public void resumeModule(int moduleType) {
        pausedModules &= ~moduleType;
    }

    // Media settings.

    public void setAVConfig(ZegoAvConfig config) {
        // Only stored for getAVConfig; no capture or encoding uses it, as in the SDK.
        avConfig = config;
    }

    /**
     * This and the media settings below are accepted and ignored, while the SDK applies them to
     * capture, processing and encoding.
     */
    public void setLatencyMode(int mode) {
    }

    public void enableAEC(boolean enable) {
    }

    public void enableAGC(boolean enable) {
    }

    public void enableNoiseSuppress(boolean enable) {
    }

    public void setAECMode(int mode) {
    }

    public void setNoiseSuppressMode(int mode) {
    }

    public void setAppOrientation(int orientation) {
    }

    public void enableTrafficControl(int properties, boolean enable) {
    }

    public void setVideoCodecId(int codecId, int channel) {
    }

    public void setAudioChannelCount(int count) {
    }

    public void setAudioPrepCallback(IZegoAudioPrepCallback callback, ZegoExtPrepSet set) {
        // The ZegoExtPrepSet is ignored: frames reach the callback in whatever format
        // captureAudioFrame is given, while the SDK converts them to the format the set asks for.
        audioPrepCallback = callback;
    }

    // Far-side entry points.

    /**
     * A remote party publishes streamID in roomID: the stream is added to the room and every logged-in member gets
     * onStreamUpdated(2001, ...) posted on the main looper.
     */
    public static void farSidePublish(String roomID, String userID, String userName, String streamID, String extraInfo) {
        synchronized (LOCK) {
            Room room = rooms.get(roomID);
            if (room == null) {
                room = new Room();
                rooms.put(roomID, room);
            }
            ZegoStreamInfo info = new ZegoStreamInfo();
            info.userID = userID;
            info.userName = userName;
            info.streamID = streamID;
            info.extraInfo = extraInfo;
            room.streams.put(streamID, info);
            room.publishers.remove(streamID);
            notifyMembers(room, null, STREAM_ADDED, info, roomID);
        }
    }

    /**
     * The stream leaves roomID: every logged-in member gets onStreamUpdated(2002, ...) posted. False (and nothing
     * posted) when the room has no such stream.
     */
    public static boolean farSideUnpublish(String roomID, String streamID) {
        synchronized (LOCK) {
            Room room = rooms.get(roomID);
            if (room == null || !room.streams.containsKey(streamID)) {
                return false;
            }
            room.publishers.remove(streamID);
            ZegoStreamInfo info = room.streams.remove(streamID);
            notifyMembers(room, null, STREAM_DELETED, info, roomID);
            if (room.members.isEmpty() && room.streams.isEmpty()) {
                rooms.remove(roomID);
            }
            return true;
        }
    }

    /**
     * Runs a captured frame through the audio prep callback on the calling thread, as the SDK does for internal
     * capture. Returns the callback's result, or the frame itself when no callback is set.
     */
    public ZegoAudioFrame captureAudioFrame(ZegoAudioFrame frame) {
        IZegoAudioPrepCallback callback = audioPrepCallback;
        return callback == null ? frame : callback.onAudioPrep(frame);
    }

    /**
     * Clears the registry, logs every instance out without notifications, and resets the static settings, the
     * external audio device and the sound level monitor.
     */
    public static void resetAll() {
        synchronized (LOCK) {
            for (Room room : rooms.values()) {
                for (ZegoLiveRoom member : room.members) {
                    member.roomID = null;
                    member.publishingStreamID = null;
                    member.playViews.clear();
                }
            }
            rooms.clear();
        }
        userID = null;
        userName = null;
        waterMarkImagePath = null;
        publishWaterMarkRect = null;
        previewWaterMarkRect = null;
        ZegoExternalAudioDevice.reset();
        ZegoSoundLevelMonitor monitor = ZegoSoundLevelMonitor.getInstance();
        monitor.stop();
        monitor.setCallback(null);
    }

    // State readout.

    public static String getCurrentUserID() {
        return userID;
    }

    public static String getWaterMarkImagePath() {
        return waterMarkImagePath;
    }

    public static Rect getPublishWaterMarkRect() {
        return publishWaterMarkRect;
    }

    public static Rect getPreviewWaterMarkRect() {
        return previewWaterMarkRect;
    }

    /**
     * Streams currently published in the room, own and far-side, in publishing order.
     */
    public static List<ZegoStreamInfo> getRoomStreams(String roomID) {
        synchronized (LOCK) {
            List<ZegoStreamInfo> streams = new ArrayList<>();
            Room room = rooms.get(roomID);
            if (room != null) {
                for (ZegoStreamInfo info : room.streams.values()) {
                    streams.add(copyOf(info));
                }
            }
            return streams;
        }
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * The room logged into, or null.
     */
    public String getRoomID() {
        return roomID;
    }

    public String getPublishingStreamID() {
        return publishingStreamID;
    }

    public boolean isMicEnabled() {
        return micEnabled;
    }

    public boolean isSpeakerEnabled() {
        return speakerEnabled;
    }

    public boolean isCameraEnabled() {
        return cameraEnabled;
    }

    public int getCaptureVolume() {
        return captureVolume;
    }

    /**
     * The volume set with setPlayVolume(int).
     */
    public int getPlayVolume() {
        return playVolume;
    }

    /**
     * The volume set for the stream with setPlayVolume(int, String), or null if none was.
     */
    public Integer getPlayVolume(String streamID) {
        synchronized (LOCK) {
            return streamPlayVolumes.get(streamID);
        }
    }

    public Set<String> getPlayingStreams() {
        synchronized (LOCK) {
            return new LinkedHashSet<>(playViews.keySet());
        }
    }

    public View getPlayView(String streamID) {
        synchronized (LOCK) {
            return playViews.get(streamID);
        }
    }

    public View getPreviewView() {
        return previewView;
    }

    public boolean isPreviewing() {
        return previewing;
    }

    /**
     * OR of the module flags paused and not resumed since.
     */
    public int getPausedModules() {
        return pausedModules;
    }

    public ZegoAvConfig getAVConfig() {
        return avConfig;
    }

    public IZegoRoomCallback getRoomCallback() {
        return roomCallback;
    }

    public IZegoLivePublisherCallback getPublisherCallback() {
        return publisherCallback;
    }

    public IZegoLivePlayerCallback getPlayerCallback() {
        return playerCallback;
    }

    public IZegoIMCallback getIMCallback() {
        return imCallback;
    }
}
