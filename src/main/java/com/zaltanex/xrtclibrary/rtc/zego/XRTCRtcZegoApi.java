/*
 * Adapts the ZegoLiveRoom SDK to the library's IXRTCRtcApi interface, and the same object receives
 * the SDK's room, publisher and player callbacks. init applies static SDK settings and completes
 * only once initSDK reports success. enterRoom then chooses audio capture mode and video size and
 * logs in, after which the SDK's stream list is matched against the backend's list from
 * XRTCHttpClient. The streams found are tracked in two shared maps, stream ID to UserInfo and app
 * user ID to stream ID, which onStreamUpdated keeps current and the playing, volume and
 * sound-level methods read. Room entry and leave, publishing, unpublishing and quality samples are
 * each reported to the backend, with most results handled on the Android main thread; most methods
 * dereference zegoLiveRoom, so init must have completed first.
 */
package com.zaltanex.xrtclibrary.rtc.zego;

import android.app.Application;
import android.graphics.Rect;
import android.util.Log;
import android.view.TextureView;
import android.view.ViewGroup;

import com.zaltanex.xrtclibrary.IXRTCCompletionCallback;
import com.zaltanex.xrtclibrary.IXRTCListener;
import com.zaltanex.xrtclibrary.XRTC;
import com.zaltanex.xrtclibrary.exception.XRTCException;
import com.zaltanex.xrtclibrary.helper.DeviceTypeHelper;
import com.zaltanex.xrtclibrary.http.XRTCHttpClient;
import com.zaltanex.xrtclibrary.model.AppInfo;
import com.zaltanex.xrtclibrary.model.RtcConfig;
import com.zaltanex.xrtclibrary.model.UserInfo;
import com.zaltanex.xrtclibrary.model.type.DeviceType;
import com.zaltanex.xrtclibrary.model.type.MuteType;
import com.zaltanex.xrtclibrary.rtc.IXRTCRtcApi;
import com.zaltanex.xrtclibrary.util.CollectionUtils;
import com.zaltanex.xrtclibrary.util.JsonUtils;
import com.zego.zegoavkit2.ZegoExternalVideoCapture;
import com.zego.zegoavkit2.audiodevice.ZegoAudioDevice;
import com.zego.zegoavkit2.audiodevice.ZegoExternalAudioDevice;
import com.zego.zegoavkit2.entities.ZegoAudioFrame;
import com.zego.zegoavkit2.soundlevel.IZegoSoundLevelCallback;
import com.zego.zegoavkit2.soundlevel.ZegoSoundLevelInfo;
import com.zego.zegoavkit2.soundlevel.ZegoSoundLevelMonitor;
import com.zego.zegoliveroom.ZegoLiveRoom;
import com.zego.zegoliveroom.callback.IZegoLivePlayerCallback;
import com.zego.zegoliveroom.callback.IZegoLivePublisherCallback;
import com.zego.zegoliveroom.callback.IZegoRoomCallback;
import com.zego.zegoliveroom.constants.ZegoAvConfig;
import com.zego.zegoliveroom.entity.ZegoExtPrepSet;
import com.zego.zegoliveroom.entity.ZegoPlayStreamQuality;
import com.zego.zegoliveroom.entity.ZegoPublishStreamQuality;
import com.zego.zegoliveroom.entity.ZegoRoomInfo;
import com.zego.zegoliveroom.entity.ZegoStreamInfo;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * enterRoom registers this instance as the publisher, player and room callback, so the SDK events
 * below arrive on the same object that holds the stream maps.
 */
public class XRTCRtcZegoApi implements IXRTCRtcApi, IZegoRoomCallback, IZegoLivePublisherCallback, IZegoLivePlayerCallback {

    private static final String TAG = "XRTCRtcZegoApi";
    /**
     * Handed to the SDK context in init and to every XRTCHttpClient.getInstance call.
     */
    final Application application;
    private final AppInfo appInfo;
    private final ZegoProperties zegoProperties;
    private final RtcConfig rtcConfig;
    private final IXRTCListener listener;

    /**
     * Assigned in init and set to null in unInit; volatile so the assignment made inside the
     * Completable is visible to threads that call the other methods later.
     */
    private volatile ZegoLiveRoom zegoLiveRoom;

    /**
     * initSDK and loginRoom report success as error code zero; any other value is treated as
     * failure.
     */
    private static final int SUCCESS = 0;
    /**
     * Set by enterRoom and used for the SDK video config, the size sent to logStreamPublish and
     * the watermark rectangle; both stay zero until enterRoom runs.
     */
    private int stream_width;
    private int stream_height;
    /**
     * Fetched lazily from ZegoSoundLevelMonitor.getInstance by whichever of start or stop runs
     * first.
     */
    private ZegoSoundLevelMonitor zegoSoundLevelMonitor;
    /**
     * Keyed by stream ID; filled from logRoomEnter results and 2001 stream updates, pruned on
     * 2002, cleared by leaveRoom, and read by the sound-level callback to turn a stream ID into a
     * user. ConcurrentHashMap rejects null keys and values, so a null stream ID here throws
     * NullPointerException.
     */
    private final Map<String, UserInfo> streamIdStreamInfoMap = new ConcurrentHashMap<>();
    /**
     * Reverse lookup from app user ID to stream ID, used by startPlaying, updatePlayView,
     * stopPlaying and setStreamVolume. Only one stream is kept per user: a later put for the same
     * user replaces the earlier ID, and a null appUserId passed to get throws
     * NullPointerException.
     */
    private final Map<String, String> appUserIdStreamIdMap = new ConcurrentHashMap<>();
    /**
     * Created on the first sendAudioData call and reused by every later call, with its fields
     * overwritten each time.
     */
    private ZegoAudioFrame zegoAudioFrame;

    /**
     * Only stores its arguments; no SDK work happens until init is subscribed.
     */
    public XRTCRtcZegoApi(Application application, AppInfo appInfo, ZegoProperties zegoProperties, RtcConfig rtcConfig, IXRTCListener listener) {
        this.application = application;
        this.appInfo = appInfo;
        this.zegoProperties = zegoProperties;
        this.rtcConfig = rtcConfig;
        this.listener = listener;
    }

    @Override
    public Completable init() {

        // Nothing runs until the Completable is subscribed, and it ends from the initSDK callback,
        // not when initSDK returns. The static settings below are all applied before the instance
        // is created.
        return Completable.create(emitter -> {
            // The context supplies the Application the SDK runs against; the log and native
            // library path methods return null.
            ZegoLiveRoom.setSDKContext(new ZegoLiveRoom.SDKContext() {
                @Override
                public Application getAppContext() {

                    return application;
                }

                @Override
                public String getLogPath() {

                    return null;
                }

                @Override
                public String getSoFullPath() {

                    return null;
                }
            });
            ZegoLiveRoom.setAudioDeviceMode(2);
            ZegoLiveRoom.requireHardwareEncoder(true);
            ZegoLiveRoom.requireHardwareDecoder(true);
            ZegoLiveRoom.setTestEnv(zegoProperties.getUseTestEnv());
            ZegoLiveRoom.setBusinessType(0);
            // The sample rate comes from RtcConfig as a key=value string; a rate of 44100 gives
            // "audio_encoder_samplerate=44100".
            ZegoLiveRoom.setConfig("audio_encoder_samplerate=" + rtcConfig.getSampleRate());

            // Assigned before initSDK because the callback below reads the field to configure the
            // instance.
            zegoLiveRoom = new ZegoLiveRoom();
            // The Long app ID is narrowed with intValue, and the sign goes through
            // ZegoAppSignHelper.handleAppSign before it reaches the SDK.
            zegoLiveRoom.initSDK(zegoProperties.getAppId().intValue(), ZegoAppSignHelper.handleAppSign(zegoProperties.getAppSign()), errorCode -> {
                if (errorCode == SUCCESS) {
                    zegoLiveRoom.setLatencyMode(0);
                    // 三代设备开启立体声采集
                    if (DeviceType.GENERATION_THREE.equals(DeviceTypeHelper.getDeviceType())) {
                        ZegoAudioDevice.enableCaptureStereo(2);
                    }
                    // Set on every device type, including third-generation devices that turned on
                    // stereo capture just above.
                    zegoLiveRoom.setAudioChannelCount(1);
                    // Emitted only after latency and channel settings are applied, so subscribers
                    // get a fully configured instance.
                    emitter.onComplete();
                    Log.i(TAG, "initSDK completed.");
                } else {
                    // Any non-zero code fails the Completable with the code in the message;
                    // zegoLiveRoom keeps the new instance.
                    emitter.onError(new XRTCException("zego init SDK error: " + errorCode));
                    Log.e(TAG, "initSDK failed: " + errorCode);
                }
            });
        });
    }

    @Override
    public void unInit() {

        // After this the field is null, so init must run again before any method that uses
        // zegoLiveRoom.
        zegoLiveRoom.unInitSDK();
        zegoLiveRoom = null;

        // Puts the audio source back to the value enterRoom uses for internal capture and clears
        // the external video capture factory.
        ZegoExternalAudioDevice.setAudioSource(0, -1);
        ZegoExternalVideoCapture.setVideoCaptureFactory(null, 0);
    }

    @Override
    public void enterRoom() {

        // The SDK user ID comes from ZegoProperties while the display name comes from AppInfo.
        ZegoLiveRoom.setUser(zegoProperties.getUserId(), appInfo.getAppUserName());

        // XRTC.enableAudioExternalCapture is read again in startPublishing and stopPublishing to
        // start and stop external capture, so it needs the same value for the whole session.
        if (XRTC.enableAudioExternalCapture) {
            // 音频外部采集
            ZegoExternalAudioDevice.setAudioSource(0, 1);
            // With external capture no prep callback is set, so listener.onAudioData receives
            // nothing in this mode.
            zegoLiveRoom.setAudioPrepCallback(null, null);
        } else {
            // 内部采集，通过前处理回调取出音频数据
            ZegoExternalAudioDevice.setAudioSource(0, -1);
            ZegoExtPrepSet zegoExtPrepSet = new ZegoExtPrepSet();
            zegoExtPrepSet.encode = false;
            zegoExtPrepSet.sampleRate = 0;
            zegoExtPrepSet.channel = 0;
            zegoExtPrepSet.samples = 0;

            // Copies the bytes between position and limit into a new array, for example 1920 bytes
            // when position is 0 and limit is 1920, passes them to the listener and returns the
            // same frame object to the SDK.
            zegoLiveRoom.setAudioPrepCallback(frame -> {

                ByteBuffer byteBuffer = frame.buffer;
                byte[] data = new byte[byteBuffer.limit() - byteBuffer.position()];
                byteBuffer.get(data);

                if (listener != null) {
                    listener.onAudioData(data);
                }

                return frame;
            }, zegoExtPrepSet);
        }
        // Registered before loginRoom so stream and room events caused by the login reach this
        // object.
        zegoLiveRoom.setZegoLivePublisherCallback(this);
        zegoLiveRoom.setZegoLivePlayerCallback(this);
        zegoLiveRoom.setZegoRoomCallback(this);

        // The resolution level gives the base config; the capture and encode sizes set below
        // replace its resolution.
        ZegoAvConfig zegoAvConfig = new ZegoAvConfig(rtcConfig.getResolutionLevel());

        // Generation two and three devices use width and height as configured; every other device
        // type swaps them, so a 1280 by 720 config becomes 720 by 1280.
        if (DeviceTypeHelper.getDeviceType() == DeviceType.GENERATION_THREE || DeviceTypeHelper.getDeviceType() == DeviceType.GENERATION_TWO) {
            stream_width = rtcConfig.getWidth();
            stream_height = rtcConfig.getHeight();
        } else {
            stream_width = rtcConfig.getHeight();
            stream_height = rtcConfig.getWidth();
        }
        zegoAvConfig.setVideoCaptureResolution(stream_width, stream_height);
        zegoAvConfig.setVideoEncodeResolution(stream_width, stream_height);
        zegoLiveRoom.setAVConfig(zegoAvConfig);
        // On success the SDK's stream list is matched against the backend's list before anything
        // is reported to the listener.
        zegoLiveRoom.loginRoom(zegoProperties.getRoomId(), 2, (errorCode, zegoStreamInfos) -> {
            if (errorCode == SUCCESS) {
                Log.i(TAG, String.format("enter room succeed. zegoStreamInfos:%s", JsonUtils.toJson(zegoStreamInfos)));

                // The backend call runs on the io scheduler and its result is handled on the main
                // thread, where the maps are filled and the listener is called.
                XRTCHttpClient.getInstance(application, XRTC.isTest).logRoomEnter(appInfo.getAppId(), appInfo.getAppUserId(), appInfo.getAppRoomId())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(dataListResult -> {

                            if (XRTCHttpClient.ResultCode.SUCCESS.equals(dataListResult.getCode())) {

                                List<XRTCHttpClient.StreamInfoData> streamInfoDataList = dataListResult.getData();

                                Log.i(TAG, String.format("logRoomEnter succeed. streamInfoDataList:%s", JsonUtils.toJson(streamInfoDataList)));

                                // Indexes the SDK's streams by stream ID so each backend entry can
                                // be checked against them.
                                Map<String, ZegoStreamInfo> streamInfoMap = CollectionUtils.toMap(zegoStreamInfos, zegoStreamInfo -> zegoStreamInfo.streamID);

                                Iterator<XRTCHttpClient.StreamInfoData> iterator = streamInfoDataList.iterator();

                                // Drops backend entries whose stream ID the SDK did not report, so
                                // only streams present in both lists are reported and tracked.
                                // iterator.remove needs getData to return a modifiable list.
                                while (iterator.hasNext()) {

                                    XRTCHttpClient.StreamInfoData streamInfoData = iterator.next();

                                    if (!streamInfoMap.containsKey(streamInfoData.getStreamId())) {

                                        Log.e(TAG, "cannot find streamInfoData in zegoStreamInfos: " + JsonUtils.toJson(zegoStreamInfos));

                                        iterator.remove();
                                    }
                                }
                                // The listener gets the filtered list first, then one
                                // onOtherStreamPublished call per stream while the maps are filled
                                // in the same loop.
                                List<UserInfo> userInfos = CollectionUtils.map(streamInfoDataList, UserInfo::new);
                                listener.onEnterRoomSucceed(userInfos);

                                for (

                                        XRTCHttpClient.StreamInfoData streamInfoData : streamInfoDataList) {
                                    UserInfo userInfo = new UserInfo(streamInfoData);

                                    // If the backend lists two streams for one app user, the later
                                    // entry's stream ID wins in appUserIdStreamIdMap.
                                    streamIdStreamInfoMap.put(streamInfoData.getStreamId(), userInfo);
                                    appUserIdStreamIdMap.put(streamInfoData.getAppUserId(), streamInfoData.getStreamId());

                                    listener.onOtherStreamPublished(userInfo);
                                }
                            } else {
                                Log.e(TAG, "logRoomEnter error:" + dataListResult.getMessage());

                                // The SDK login already succeeded, so a backend error still
                                // reports success but with no users; the maps stay empty until
                                // onStreamUpdated adds streams.
                                listener.onEnterRoomSucceed(Collections.emptyList());
                            }
                        }, throwable -> {
                            Log.e(TAG, "logRoomEnter failed.", throwable);

                            listener.onEnterRoomSucceed(Collections.emptyList());
                        });
            } else {

                Log.e(TAG, String.format("enter room failed. errorCode:%s", errorCode));
                // The backend is not called when the SDK login fails.
                listener.onEnterRoomFailed(new XRTCException("zegoLiveRoom.loginRoom error:" + errorCode));
            }
        });
    }

    @Override
    public void leaveRoom() {

        // Cleared before logout so lookups made after leaving find none of the old room's streams.
        streamIdStreamInfoMap.clear();
        appUserIdStreamIdMap.clear();

        zegoLiveRoom.logoutRoom();

        // Fire and forget: the leave report's outcome is only logged and never reaches the caller.
        XRTCHttpClient.getInstance(application, XRTC.isTest).logRoomLeave(appInfo.getAppId(), appInfo.getAppUserId(), appInfo.getAppRoomId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ackResult -> {

                    if (XRTCHttpClient.ResultCode.SUCCESS.equals(ackResult.getCode())) {
                        Log.i(TAG, "logRoomLeave succeed.");
                    } else {
                        Log.e(TAG, "logRoomLeave failed:" + ackResult.getMessage());
                    }
                }, throwable -> {
                    Log.e(TAG, "logRoomLeave failed.", throwable);
                });
    }

    @Override
    public void startPreviewAndPublishing(ViewGroup previewView, String extraInfo, IXRTCCompletionCallback completionCallback) {

        // A null container publishes without starting a local preview.
        if (previewView != null) {

            startPreview(previewView);
        }

        startPublishing(extraInfo, completionCallback);
    }

    private void startPreview(ViewGroup previewView) {

        // Emptying the container first leaves the new TextureView as its only child.
        previewView.removeAllViews();

        TextureView textureView = new TextureView(previewView.getContext());
        previewView.addView(textureView);

        zegoLiveRoom.setPreviewView(textureView);
        zegoLiveRoom.setPreviewViewMode(1);
        zegoLiveRoom.startPreview();
    }

    public void startPublishing(String extraInfo, IXRTCCompletionCallback completionCallback) {

        // Order is backend extra info update, then SDK audio setup and publishing, then the
        // backend publish log, then the caller's callback on the main thread; nothing starts until
        // subscribe.
        XRTCHttpClient.getInstance(application, XRTC.isTest).updateExtraInfo(appInfo.getAppId(), appInfo.getAppUserId(), appInfo.getAppRoomId(), extraInfo)
                .flatMapCompletable(ackResult -> {

                    if (XRTCHttpClient.ResultCode.SUCCESS.equals(ackResult.getCode())) {
                        Log.i(TAG, "updateExtraInfo succeed.");
                    } else {
                        // A non-success result ends the chain before any SDK publishing call and
                        // skips logStreamPublish; the error reaches completionCallback wrapped as
                        // "startPublishing failed.".
                        return Completable.error(new XRTCException("updateExtraInfo error: " + ackResult.getMessage()));
                    }

                    // 开启回声消除和自动增益
                    zegoLiveRoom.enableAEC(true);
                    zegoLiveRoom.enableAGC(true);

                    zegoLiveRoom.setAECMode(0);

                    zegoLiveRoom.setNoiseSuppressMode(2);
                    zegoLiveRoom.enableNoiseSuppress(true);

                    // 推流采集的麦克风音量
                    zegoLiveRoom.setCaptureVolume(100);

                    zegoLiveRoom.setAppOrientation(0);
                    //开启流量自动控制
                    zegoLiveRoom.enableTrafficControl(3, true);

                    zegoLiveRoom.setVideoCodecId(0, 0);
                    // The boolean result is only logged; false does not stop the chain, so
                    // logStreamPublish still runs and the callback can still complete.
                    boolean publishResult = zegoLiveRoom.startPublishing(zegoProperties.getStreamId(), appInfo.getAppUserName(), 0, extraInfo);
                    Log.i(TAG, "publishResult: " + publishResult);

                    // External capture is started only after the publish request has been issued.
                    if (XRTC.enableAudioExternalCapture) {

                        ZegoExternalAudioDevice.startCapture();
                    }
                    return Completable.complete();
                })
                .andThen(XRTCHttpClient.getInstance(application, XRTC.isTest).logStreamPublish(appInfo.getAppId(), appInfo.getAppUserId(), appInfo.getAppRoomId(), stream_width, stream_height))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ackResult -> {

                    // logStreamPublish reports the stream_width and stream_height set by the last
                    // enterRoom.
                    if (XRTCHttpClient.ResultCode.SUCCESS.equals(ackResult.getCode())) {
                        Log.i(TAG, "logStreamPublish succeed.");
                    } else {

                        // This error goes to the callback directly, without the "startPublishing
                        // failed." wrapper used for errors from earlier steps.
                        completionCallback.onError(new XRTCException("logStreamPublish error: " + ackResult.getMessage()));
                        return;
                    }
                    // Reached only when both backend calls succeeded.
                    completionCallback.onComplete();
                }, throwable -> {
                    completionCallback.onError(new XRTCException("startPublishing failed.", throwable));
                });
    }

    @Override
    public void setPreviewView(ViewGroup previewView) {

        // Replaces whatever the container held and restarts preview on a new TextureView, so it
        // can also move the preview to another container.
        previewView.removeAllViews();

        TextureView textureView = new TextureView(previewView.getContext());
        previewView.addView(textureView);

        zegoLiveRoom.setPreviewView(textureView);
        zegoLiveRoom.setPreviewViewMode(1);
        zegoLiveRoom.startPreview();
    }

    @Override
    public void stopPublishingAndPreview() {

        // Publishing is stopped before preview.
        stopPublishing();
        stopPreview();
    }

    private void stopPublishing() {

        // The SDK stops at once; the backend unpublish report that follows is fire and forget,
        // with its result only logged.
        zegoLiveRoom.stopPublishing();

        if (XRTC.enableAudioExternalCapture) {
            ZegoExternalAudioDevice.stopCapture();
        }

        XRTCHttpClient.getInstance(application, XRTC.isTest).logStreamUnpublish(appInfo.getAppId(), appInfo.getAppUserId(), appInfo.getAppRoomId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ackResult -> {
                    if (XRTCHttpClient.ResultCode.SUCCESS.equals(ackResult.getCode())) {
                        Log.i(TAG, "logStreamUnpublish succeed.");
                    } else {
                        Log.e(TAG, "logStreamUnpublish failed:" + ackResult.getMessage());
                    }
                }, throwable -> {
                    Log.e(TAG, "logStreamUnpublish failed.", throwable);
                });
    }

    private void stopPreview() {

        zegoLiveRoom.stopPreview();
    }

    @Override
    public void startPlaying(ViewGroup playView, String appUserId, boolean fillScreen) {

        playView.removeAllViews();

        TextureView textureView = new TextureView(playView.getContext());
        playView.addView(textureView);

        // The user must already have been reported through onOtherStreamPublished, since the
        // stream ID comes only from appUserIdStreamIdMap.
        String streamId = appUserIdStreamIdMap.get(appUserId);

        zegoLiveRoom.startPlayingStream(streamId, textureView);
        // fillScreen true selects view mode 1, false selects 0.
        zegoLiveRoom.setViewMode(fillScreen ? 1 : 0, streamId);
    }

    @Override
    public void updatePlayView(ViewGroup playView, String appUserId, boolean fillScreen) {

        playView.removeAllViews();

        TextureView textureView = new TextureView(playView.getContext());
        playView.addView(textureView);

        String streamId = appUserIdStreamIdMap.get(appUserId);

        // Unlike startPlaying, the stream is started without a view and the new TextureView is
        // bound afterwards through updatePlayView.
        zegoLiveRoom.startPlayingStream(streamId, null);
        zegoLiveRoom.updatePlayView(streamId, textureView);
        zegoLiveRoom.setViewMode(fillScreen ? 1 : 0, streamId);
    }

    @Override
    public void stopPlaying(String appUserId) {

        String streamId = appUserIdStreamIdMap.get(appUserId);

        zegoLiveRoom.stopPlayingStream(streamId);
    }

    @Override
    public void muteMic(boolean isMute, String streamId) {

    }

    @Override
    public void muteSpeaker(boolean isMute, String streamId) {
    }

    @Override
    public void muteSelf(MuteType muteType, Boolean mute) {

        // The mute flag is inverted into an enable flag; a null muteType or null mute throws
        // NullPointerException from the switch or the unboxing.
        switch (muteType) {
            case video:
                zegoLiveRoom.enableCamera(!mute);
                break;

            case microphone:
                zegoLiveRoom.enableMic(!mute);
                break;

            case speaker:
                zegoLiveRoom.enableSpeaker(!mute);
                break;
        }
    }

    @Override
    public void setWaterMark(float x, float y, float width, float height, String waterMarkPath) {
        // x, y, width and height are fractions of the stream size. For a 720 by 1280 stream with x
        // 0.1, y 0.05, width 0.2 and height 0.1 the casts give left 72, top 64, right 216 and
        // bottom 192. Before enterRoom sets the size, all four edges are 0.
        Rect rect = new Rect();
        rect.left = (int) (stream_width * x);
        rect.top = (int) (stream_height * y);
        rect.right = (int) (stream_width * (x + width));
        rect.bottom = (int) (stream_height * (y + height));
        ZegoLiveRoom.setWaterMarkImagePath(waterMarkPath);
        ZegoLiveRoom.setPublishWaterMarkRect(rect);
        // The same rectangle is used for the published stream and the local preview.
        ZegoLiveRoom.setPreviewWaterMarkRect(rect);
    }

    @Override
    public void resumeAudioModule() {
        zegoLiveRoom.resumeModule(12);
    }

    @Override
    public void pauseAudioModule() {
        // Uses the same module value as resumeAudioModule, so the two calls undo each other.
        zegoLiveRoom.pauseModule(12);
    }

    @Override
    public void setCaptureVolume(int volume) {

        // 推流采集的麦克风音量
        zegoLiveRoom.setCaptureVolume(volume);
    }

    @Override
    public void setStreamVolume(String appUserId, int volume) {

        // Volume for one remote stream, found through the user's stream ID as in startPlaying.
        String streamId = appUserIdStreamIdMap.get(appUserId);
        zegoLiveRoom.setPlayVolume(volume, streamId);
    }

    @Override
    public void sendAudioData(byte[] data, int sampleRate, int channelCount) {


        // The frame object is shared by all calls; only its fields and buffer are replaced each
        // time.
        if (zegoAudioFrame == null) {
            zegoAudioFrame = new ZegoAudioFrame();
        }
        zegoAudioFrame.frameType = 4097;
        // Samples are taken as two bytes each, so samples counts all channels together: 1920 bytes
        // of stereo gives 960, and an odd length such as 1921 also gives 960 after integer
        // division.
        zegoAudioFrame.bytesPerSample = 2;
        zegoAudioFrame.channels = channelCount;
        zegoAudioFrame.sampleRate = sampleRate;

        // A new direct buffer sized to the input is allocated on every call.
        zegoAudioFrame.buffer = ByteBuffer.allocateDirect(data.length).put(data);
        zegoAudioFrame.bufLen = data.length;
        zegoAudioFrame.samples = data.length / zegoAudioFrame.bytesPerSample;

        // 将外部采集的音频帧交给 SDK
        ZegoExternalAudioDevice.onRecordAudioFrame(zegoAudioFrame);

    }

    @Override
    public void setAllStreamVolume(int volume) {

        // The single-argument overload, with no stream ID, is used here.
        zegoLiveRoom.setPlayVolume(volume);
    }

    @Override
    public void startSoundLevelMonitor() {

        if (zegoSoundLevelMonitor == null) {

            zegoSoundLevelMonitor = ZegoSoundLevelMonitor.getInstance();
        }
        // Set on every start, and the callback below replaces any callback from an earlier start.
        zegoSoundLevelMonitor.setCycle(200);

        zegoSoundLevelMonitor.setCallback(new IZegoSoundLevelCallback() {

            @Override
            public void onSoundLevelUpdate(ZegoSoundLevelInfo[] soundLevelInfos) {

                for (

                        ZegoSoundLevelInfo soundLevelInfo : soundLevelInfos) {
                    // Only streams already in streamIdStreamInfoMap are reported; levels for
                    // unknown stream IDs are dropped, and the cast truncates, so 37.8 becomes 37.
                    UserInfo userInfo = streamIdStreamInfoMap.get(soundLevelInfo.streamID);

                    if (userInfo != null) {

                        listener.onOtherSoundLevelUpdate(userInfo, (int) soundLevelInfo.soundLevel);
                    }
                }
            }

            @Override
            public void onCaptureSoundLevelUpdate(ZegoSoundLevelInfo zegoSoundLevelInfo) {
                // Ignore
            }
        });
        zegoSoundLevelMonitor.start();
    }

    @Override
    public void stopSoundLevelMonitor() {

        // Fetches the monitor when start never ran, so stop can be called first; the callback is
        // cleared before the monitor stops.
        if (zegoSoundLevelMonitor == null) {

            zegoSoundLevelMonitor = ZegoSoundLevelMonitor.getInstance();
        }
        zegoSoundLevelMonitor.setCallback(null);
        zegoSoundLevelMonitor.stop();
    }

    @Override
    public void onDisconnect(int errorCode, String roomId) {
        // These room callbacks only log; none of them changes the stream maps or calls the
        // listener, including onKickOut.
        Log.i(TAG, String.format("onDisconnect. errorCode:%s, roomId:%s", errorCode, roomId));
    }

    @Override
    public void onReconnect(int errorCode, String roomId) {
        Log.i(TAG, String.format("onReconnect. errorCode:%s, roomId:%s", errorCode, roomId));
    }

    @Override
    public void onRoomInfoUpdated(ZegoRoomInfo zegoRoomInfo, String roomId) {
        Log.i(TAG, String.format("onRoomInfoUpdated. zegoRoomInfo:%s, roomId:%s", zegoRoomInfo, roomId));
    }

    @Override
    public void onStreamExtraInfoUpdated(ZegoStreamInfo[] zegoStreamInfos, String roomId) {
        Log.i(TAG, String.format("onStreamExtraInfoUpdated. zegoRoomInfo:%s, roomId:%s", JsonUtils.toJson(zegoStreamInfos), roomId));
    }

    @Override
    public void onKickOut(int reason, String roomId, String customReason) {
        Log.i(TAG, String.format("onKickOut. reason:%s, roomId:%s, customReason:%s", reason, roomId, customReason));
    }

    @Override
    public void onTempBroken(int errorCode, String roomId) {

        Log.i(TAG, String.format("onTempBroken. errorCode:%s, roomId:%s", errorCode, roomId));

    }

    @Override
    public void onStreamUpdated(int stateCode, ZegoStreamInfo[] streamInfos, String roomId) {

        // The backend is queried once per stream, so a single event can produce several listener
        // calls, in the order the queries finish.
        Log.i(TAG, String.format("onStreamUpdated. type:%s, zegoRoomInfo:%s, roomId:%s", stateCode, JsonUtils.toJson(streamInfos), roomId));

        // Each query uses the SDK's userID and streamID; stateCode is captured from the event and
        // applies to every stream in it.
        Observable.fromArray(streamInfos).flatMapSingle(streamInfo -> XRTCHttpClient.getInstance(application, XRTC.isTest).queryStreamInfo(appInfo.getAppId(), appInfo.getAppRoomId(), streamInfo.userID, streamInfo.streamID))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(dataResult -> {

                    XRTCHttpClient.StreamInfoData streamInfoData = dataResult.getData();

                    UserInfo userInfo = new UserInfo(streamInfoData);

                    // 2001: 新增流, 2002: 删除流
                    if (stateCode == 2001) {

                        streamIdStreamInfoMap.put(streamInfoData.getStreamId(), userInfo);
                        appUserIdStreamIdMap.put(streamInfoData.getAppUserId(), streamInfoData.getStreamId());

                        listener.onOtherStreamPublished(userInfo);

                    } else if (stateCode == 2002) {

                        streamIdStreamInfoMap.remove(streamInfoData.getStreamId());
                        // Removal uses the backend's app user ID, so the user's mapping is dropped
                        // even if it pointed to a different stream.
                        appUserIdStreamIdMap.remove(streamInfoData.getAppUserId());

                        listener.onOtherStreamUnpublished(userInfo);
                    }

                }, throwable -> {
                    // An error from any one query ends the whole subscription, so streams of this
                    // event whose results have not arrived yet are not handled.
                    Log.e(TAG, String.format("queryStreamInfo error. zegoRoomInfo:%s, roomId:%s", JsonUtils.toJson(streamInfos), roomId), throwable);
                });
    }

    @Override
    public void onPublishStateUpdate(int i, String s, HashMap<String, Object> hashMap) {

    }

    @Override
    public void onPublishQualityUpdate(String streamId, ZegoPublishStreamQuality zegoPublishStreamQuality) {

        // Each SDK quality sample is tagged as a publish sample and combines the app identity with
        // the SDK room, user and stream IDs.
        XRTCHttpClient.QualityData qualityData = new XRTCHttpClient.QualityData()
                .setType("publish")
                .setClientType("android")
                .setRtcType("zego")
                .setAppId(appInfo.getAppId())
                .setAppRoomId(appInfo.getAppRoomId())
                .setAppUserId(appInfo.getAppUserId())
                .setAppUserName(appInfo.getAppUserName())
                .setCId(appInfo.getCId())
                .setRoomId(zegoProperties.getRoomId())
                .setUserId(zegoProperties.getUserId())
                .setStreamId(streamId)
                .setQuality(zegoPublishStreamQuality)
                .setTimestamp(System.currentTimeMillis());

        // Sent as a one-element list; there is no observeOn because the result is discarded and
        // errors are swallowed.
        XRTCHttpClient.getInstance(application, XRTC.isTest).reportQuality(Collections.singletonList(qualityData))
                .subscribeOn(Schedulers.io())
                .subscribe(() -> {
                }, throwable -> {
                    // Ignore
                });
    }

    /**
     * These publisher and player callbacks are deliberately ignored and change no state.
     */
    @Override
    public void onCaptureVideoSizeChangedTo(int i, int i1) {
        // Ignore
    }

    @Override
    public void onCaptureVideoFirstFrame() {
        // Ignore
    }

    @Override
    public void onCaptureAudioFirstFrame() {
        // Ignore
    }

    @Override
    public void onVideoSizeChangedTo(String s, int i, int i1) {
        // Ignore
    }

    @Override
    public void onPlayStateUpdate(int stateCode, String streamId) {
        // Ignore
    }

    @Override
    public void onPlayQualityUpdate(String streamId, ZegoPlayStreamQuality zegoPlayStreamQuality) {

        // Same report as onPublishQualityUpdate but tagged as a play sample for a remote stream.
        XRTCHttpClient.QualityData qualityData = new XRTCHttpClient.QualityData()
                .setType("play")
                .setClientType("android")
                .setRtcType("zego")
                .setAppId(appInfo.getAppId())
                .setAppRoomId(appInfo.getAppRoomId())
                .setAppUserId(appInfo.getAppUserId())
                .setAppUserName(appInfo.getAppUserName())
                .setCId(appInfo.getCId())
                .setRoomId(zegoProperties.getRoomId())
                .setUserId(zegoProperties.getUserId())
                .setStreamId(streamId)
                .setQuality(zegoPlayStreamQuality)
                .setTimestamp(System.currentTimeMillis());

        // Fire and forget, like the publish quality report: no result handling and errors are
        // swallowed.
        XRTCHttpClient.getInstance(application, XRTC.isTest).reportQuality(Collections.singletonList(qualityData))
                .subscribeOn(Schedulers.io())
                .subscribe(() -> {
                }, throwable -> {
                    // Ignore
                });
    }

    @Override
    public void onInviteJoinLiveRequest(int i, String s, String s1, String s2) {
        // Ignore
    }

    @Override
    public void onRecvEndJoinLiveCommand(String s, String s1, String s2) {
        // Ignore
    }

    @Override
    public void onJoinLiveRequest(int i, String s, String s1, String s2) {
        // Ignore
    }

    @Override
    public void onRecvCustomCommand(String userId, String userName, String content, String roomId) {
        // Custom commands are only logged; nothing is passed on to the listener.
        Log.i(TAG, String.format("onRecvCustomCommand. userId:%s, userName:%s, content:%s, roomId:%s", userId, userName, content, roomId));
    }
}
