/*
 * Connects the app's RTC interface to the shared TRTCCloud object and reports room, stream and
 * quality events to the app's server and to listener. Methods that call the SDK need init first,
 * since trtcCloud is set only there and released by unInit. enterRoom then joins with the
 * credentials in tencentProperties. onEnterRoom logs the entry on the server and seeds the map
 * from app user ids to TRTC user ids. Remote streams can be played or given a volume by app user
 * id once that map holds them, and the shared maps and the audio-unavailable set let volume
 * reports substitute zero for muted users. matchResolution picks the local encoder size and
 * records the width and height that are later sent with the publish log.
 */
package com.zaltanex.xrtclibrary.rtc.tencent;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.TextureView;
import android.view.ViewGroup;

import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;
import com.tencent.trtc.TRTCStatistics;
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
import com.zaltanex.xrtclibrary.util.UsbDeviceHelper;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * TRTC-backed implementation of IXRTCRtcApi. It is also the room listener and the raw audio frame
 * listener. Stream names used by callers are app user ids, mapped to TRTC user ids once
 * logRoomEnter or onUserVideoAvailable has resolved them through the server.
 */
@SuppressWarnings({"unchecked"})
public class XRTCRtcTencentApi extends TRTCCloudListener implements IXRTCRtcApi, TRTCCloudListener.TRTCAudioFrameListener {

    private static final String TAG = "XRTCRtcTencentApi";

    // Context passed to TRTCCloud.sharedInstance, UsbDeviceHelper and every
    // XRTCHttpClient.getInstance call.
    private final Application application;

    private final AppInfo appInfo;

    // Source of the sdkAppId, userId, signature, room id and privateMapKey used by enterRoom, and
    // of the room and user ids attached to each quality report.
    private final TencentProperties tencentProperties;

    // Supplies the resolution level, wide-screen flag, fps and bitrate that startPreview gives the
    // local encoder.
    private final RtcConfig rtcConfig;

    private final IXRTCListener listener;

    // 分辨率记录
    private volatile int streamWidth, streamHeight;

    // Set by init and used by most other methods; volatile, so the reference written in init is
    // seen by callbacks on other threads.
    private volatile TRTCCloud trtcCloud;
    // Reused by sendAudioData for every custom frame; it is created on the first call, and only
    // sampleRate, channel and data are replaced after that.
    private TRTCCloudDef.TRTCAudioFrame trtcAudioFrame;

    // Maps a TRTC user id to the UserInfo built from the server's stream info. It is filled only
    // when onUserVideoAvailable reports video as available, so volume and audio-availability
    // events for other users are ignored.
    private final Map<String, UserInfo> userIdStreamInfoMap = new ConcurrentHashMap<>();

    // Keyed by the app user id that callers pass as streamName, with the TRTC userId as value. A
    // stream has no entry until logRoomEnter reports it or its server lookup in
    // onUserVideoAvailable succeeds.
    private final Map<String, String> appUserIdUserIdMap = new ConcurrentHashMap<>();

    // App user id mapped to the container that currently shows that remote stream, recorded by
    // startPlaying so that stopPlaying can empty it; cleared by leaveRoom.
    private final Map<String, ViewGroup> appUserIdViewGroupMap = new ConcurrentHashMap<>();

    // 音频不可用（音量按0上报）的流
    private final Set<UserInfo> audioUnavailableSet = new HashSet<>();

    // True between startSoundLevelMonitor and stopSoundLevelMonitor; it gates the immediate
    // zero-level reports from setStreamVolume and onUserAudioAvailable.
    private boolean startSoundMonitor = false;

    // Only stores its arguments; no SDK object exists until init runs.
    public XRTCRtcTencentApi(Application application, AppInfo appInfo, TencentProperties tencentProperties, RtcConfig rtcConfig, IXRTCListener listener) {
        this.application = application;
        this.appInfo = appInfo;
        this.tencentProperties = tencentProperties;
        this.rtcConfig = rtcConfig;
        this.listener = listener;
    }

    @Override
    public Completable init() {
        // sharedInstance returns the process-wide TRTC object, which unInit destroys, so every
        // instance of this class works on the same one.
        trtcCloud = TRTCCloud.sharedInstance(application);
        trtcCloud.setListener(this);
        // With external capture on, audio enters through sendAudioData instead, so the raw-frame
        // listener is not registered and onCapturedRawAudioFrame is never called.
        if (!XRTC.enableAudioExternalCapture) {
            trtcCloud.setAudioFrameListener(this);
        }
        // Turns off automatic reception of remote audio and video; startPlaying unmutes the audio
        // and starts the video of each stream the caller asks for.
        trtcCloud.setDefaultStreamRecvMode(false, false);
        // Stops the SDK from rotating video with device orientation; startPreview sets fixed
        // rotations for second and third generation devices instead.
        trtcCloud.setGSensorMode(TRTCCloudDef.TRTC_GSENSOR_MODE_DISABLE);
        return Completable.complete();
    }

    @Override
    public void unInit() {
        // Both listeners are detached before the shared instance is destroyed, so no callback
        // reaches this object afterwards.
        trtcCloud.setListener(null);
        trtcCloud.setAudioFrameListener(null);
        TRTCCloud.destroySharedInstance();
    }

    @Override
    public void enterRoom() {
        // The audio route depends on the device generation. Third generation devices always use
        // the earpiece. Second generation devices use it only while a USB microphone is attached
        // and use the speaker otherwise. Other devices keep the SDK's route.
        if (DeviceTypeHelper.getDeviceType() == DeviceType.GENERATION_THREE) {
            trtcCloud.setAudioRoute(TRTCCloudDef.TRTC_AUDIO_ROUTE_EARPIECE);
        } else if (DeviceTypeHelper.getDeviceType() == DeviceType.GENERATION_TWO) {
            if (UsbDeviceHelper.isUsbMicConnected(application)) {
                trtcCloud.setAudioRoute(TRTCCloudDef.TRTC_AUDIO_ROUTE_EARPIECE);
            } else {
                trtcCloud.setAudioRoute(TRTCCloudDef.TRTC_AUDIO_ROUTE_SPEAKER);
            }
        }

        // Follows the same flag that init read, so audio arrives either through sendAudioData or
        // from the microphone, never from both.
        if (XRTC.enableAudioExternalCapture) {
            trtcCloud.enableCustomAudioCapture(true);
        } else {
            trtcCloud.enableCustomAudioCapture(false);
        }

        // All credentials come from tencentProperties, and the room is given as a string id
        // through strRoomId.
        TRTCCloudDef.TRTCParams params = new TRTCCloudDef.TRTCParams();
        params.sdkAppId = tencentProperties.getAppId();
        params.userId = tencentProperties.getUserId();
        params.userSig = tencentProperties.getUserSign();
        params.strRoomId = tencentProperties.getRoomId();
        params.privateMapKey = tencentProperties.getPrivateMapKey();

        // The join result arrives later in onEnterRoom; the video-call scene is used.
        trtcCloud.enterRoom(params, TRTCCloudDef.TRTC_APP_SCENE_VIDEOCALL);
    }

    @Override
    public void leaveRoom() {
        // The mappings are cleared before exitRoom. After that, a stream name passed to
        // startPlaying or setStreamVolume finds no TRTC user id until a later room entry fills
        // them again.
        userIdStreamInfoMap.clear();
        appUserIdUserIdMap.clear();
        appUserIdViewGroupMap.clear();

        trtcCloud.exitRoom();
        // Logged here: XRTC.leaveRoom detaches this listener right after, before onExitRoom could come.
        logRoomLeave();
    }

    // Attaches streamName to this user's server record, then starts the preview once that request
    // ends, whether it succeeded or not, so callback fires on the main thread after the HTTP round
    // trip. A preview failure goes to callback.onError, but the publish log is sent either way,
    // with the width and height that startPreview has just recorded.
    @Override
    public void startPreviewAndPublishing(ViewGroup viewGroup, String streamName, IXRTCCompletionCallback callback) {
        // 附加到流信息
        XRTCHttpClient.getInstance(application, XRTC.isTest).updateExtraInfo(appInfo.getAppId(), appInfo.getAppUserId(),
                appInfo.getAppRoomId(), streamName).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                (result, error) -> {
                    // result and error are checked separately, and either failure is only logged;
                    // neither stops the preview.
                    if (result != null) {
                        if (!XRTCHttpClient.ResultCode.SUCCESS.equals(result.getCode())) {
                            Log.e(TAG, "updateExtraInfo error: " + result.getMessage());
                        } else {
                            Log.i(TAG, "updateExtraInfo succeed.");
                        }
                    }
                    if (error != null) {
                        Log.e(TAG, "updateExtraInfo failed.", error);
                    }

                    // Runs on the main thread because of observeOn, as the view changes in
                    // startPreview require.
                    try {
                        startPreview(viewGroup);
                        callback.onComplete();
                    } catch (Exception e) {
                        callback.onError(new XRTCException("trtc startPreview failed.", e));
                    }
                    // 获取分辨率相关数据后记录开始推流日志
                    XRTCHttpClient.getInstance(application, XRTC.isTest).logStreamPublish(appInfo.getAppId(), appInfo.getAppUserId(),
                            appInfo.getAppRoomId(), streamWidth, streamHeight).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeOn(
                            Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(result1 -> {
                        // Only the result code is checked here; a request failure goes to the
                        // error handler below.
                        if (!XRTCHttpClient.ResultCode.SUCCESS.equals(result1.getCode())) {
                            Log.e(TAG, "logStreamPublish error: " + result1.getMessage());
                        } else {
                            Log.i(TAG, "logStreamPublish succeed.");
                        }
                    }, error1 -> {
                        Log.e(TAG, "logStreamPublish failed.", error1);
                    });
                });
    }

    // Starts audio capture and the camera preview, then applies encoder and render settings. With
    // a container, its children are removed and a new TXCloudVideoView that wraps a TextureView
    // becomes its only child; with null, the preview starts without a view. Each call, including
    // those from setPreviewView, recomputes streamWidth and streamHeight from rtcConfig.
    private void startPreview(ViewGroup viewGroup) {
        trtcCloud.startLocalAudio(TRTCCloudDef.TRTC_AUDIO_QUALITY_DEFAULT);
        if (null != viewGroup) {
            viewGroup.removeAllViews();

            TextureView textureView = new TextureView(viewGroup.getContext());
            TXCloudVideoView txCloudVideoView = new TXCloudVideoView(viewGroup.getContext());
            txCloudVideoView.addVideoView(textureView);
            viewGroup.addView(txCloudVideoView);
            trtcCloud.startLocalPreview(true, txCloudVideoView);
        } else {
            trtcCloud.startLocalPreview(true, null);
        }

        // 配置分辨率等
        TRTCCloudDef.TRTCVideoEncParam encParam = new TRTCCloudDef.TRTCVideoEncParam();
        // matchResolution also writes streamWidth and streamHeight as landscape values; for
        // example, level 3 with wide screen gives 960 by 540.
        encParam.videoResolution = matchResolution(rtcConfig.getResolutionLevel(), rtcConfig.getIsWideScreen());

        //如果是三代或二代设备，则使用横屏分辨率
        if (DeviceTypeHelper.getDeviceType() == DeviceType.GENERATION_THREE || DeviceTypeHelper.getDeviceType() == DeviceType.GENERATION_TWO) {
            // Second and third generation devices encode in landscape and keep the recorded width
            // and height unchanged.
            encParam.videoResolutionMode = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_MODE_LANDSCAPE;
        } else {
            //其他设备使用竖屏分辨率，宽高互换
            int tempWidth = streamWidth;
            // Other devices swap the recorded size so the publish log reports portrait; for
            // example, 640 by 360 becomes 360 by 640. matchResolution rewrites both fields just
            // before, so repeated calls never swap them back.
            streamWidth = streamHeight;
            streamHeight = tempWidth;

            encParam.videoResolutionMode = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_MODE_PORTRAIT;
        }

        encParam.videoFps = rtcConfig.getFps();
        encParam.videoBitrate = rtcConfig.getBitrate();
        // Bitrate floor in kbps. With enableAdjustRes the SDK may lower the resolution, so
        // streamWidth and streamHeight hold the requested size, not necessarily the size being
        // sent.
        encParam.minVideoBitrate = 200;
        encParam.enableAdjustRes = true;
        trtcCloud.setVideoEncoderParam(encParam);

        //设置预览的渲染方向
        TRTCCloudDef.TRTCRenderParams renderParams = new TRTCCloudDef.TRTCRenderParams();
        // Only second and third generation devices rotate the local preview by 90 degrees; other
        // devices keep the default.
        if (DeviceTypeHelper.getDeviceType() == DeviceType.GENERATION_THREE || DeviceTypeHelper.getDeviceType() == DeviceType.GENERATION_TWO) {
            renderParams.rotation = TRTCCloudDef.TRTC_VIDEO_ROTATION_90;
        }
        renderParams.fillMode = TRTCCloudDef.TRTC_VIDEO_RENDER_MODE_FILL;
        renderParams.mirrorType = TRTCCloudDef.TRTC_VIDEO_MIRROR_TYPE_AUTO;
        trtcCloud.setLocalRenderParams(renderParams);

        //设置编码器输出方向。
        if (DeviceTypeHelper.getDeviceType() == DeviceType.GENERATION_THREE || DeviceTypeHelper.getDeviceType() == DeviceType.GENERATION_TWO) {
            // This rotates the encoded output sent to others, separately from the 90-degree
            // rotation of the local preview set above.
            trtcCloud.setVideoEncoderRotation(TRTCCloudDef.TRTC_VIDEO_ROTATION_180);
        }
    }

    @Override
    public void setPreviewView(ViewGroup viewGroup) {
        // Stops the current preview so that startPreview can attach it to the new container;
        // startPreview also restarts audio and reapplies the encoder settings.
        trtcCloud.stopLocalPreview();
        startPreview(viewGroup);
    }

    // Turns levels 0 to 5 and the aspect flag into a TRTC resolution constant and records the
    // matching landscape width and height. A null or out-of-range level becomes 2 and a null flag
    // becomes wide, so level 9 with a null flag gives 640 by 360.
    private int matchResolution(Integer resolutionLevel, Boolean isWideScreen) {
        if (resolutionLevel == null || resolutionLevel < 0 || resolutionLevel > 5) {
            resolutionLevel = 2; //默认基础分辨率
        }

        if (isWideScreen == null) {
            isWideScreen = true; //默认采用16:9
        }

        switch (resolutionLevel) {
            case 0:
                if (isWideScreen) {
                    streamWidth = 320;
                    streamHeight = 180;
                    return TRTCCloudDef.TRTC_VIDEO_RESOLUTION_320_180;
                } else {
                    streamWidth = 240;
                    streamHeight = 180;
                    return TRTCCloudDef.TRTC_VIDEO_RESOLUTION_240_180;
                }
            case 1:
                if (isWideScreen) {
                    streamWidth = 480;
                    streamHeight = 270;
                    return TRTCCloudDef.TRTC_VIDEO_RESOLUTION_480_270;
                } else {
                    streamWidth = 400;
                    streamHeight = 300;
                    return TRTCCloudDef.TRTC_VIDEO_RESOLUTION_400_300;
                }
            case 2:
                if (isWideScreen) {
                    streamWidth = 640;
                    streamHeight = 360;
                    return TRTCCloudDef.TRTC_VIDEO_RESOLUTION_640_360;
                } else {
                    streamWidth = 480;
                    streamHeight = 360;
                    return TRTCCloudDef.TRTC_VIDEO_RESOLUTION_480_360;
                }
            case 3:
                if (isWideScreen) {
                    streamWidth = 960;
                    streamHeight = 540;
                    return TRTCCloudDef.TRTC_VIDEO_RESOLUTION_960_540;
                } else {
                    streamWidth = 640;
                    streamHeight = 480;
                    return TRTCCloudDef.TRTC_VIDEO_RESOLUTION_640_480;
                }
            case 4:
                if (isWideScreen) {
                    streamWidth = 1280;
                    streamHeight = 720;
                    return TRTCCloudDef.TRTC_VIDEO_RESOLUTION_1280_720;
                } else {
                    streamWidth = 960;
                    streamHeight = 720;
                    return TRTCCloudDef.TRTC_VIDEO_RESOLUTION_960_720;
                }
            case 5:
                if (isWideScreen) {
                    streamWidth = 1920;
                    streamHeight = 1080;
                    return TRTCCloudDef.TRTC_VIDEO_RESOLUTION_1920_1080;
                } else {
                    streamWidth = 960;
                    streamHeight = 720;
                    return TRTCCloudDef.TRTC_VIDEO_RESOLUTION_960_720;
                }
            default:
                // 默认值
                streamWidth = 640;
                streamHeight = 360;
                return TRTCCloudDef.TRTC_VIDEO_RESOLUTION_640_360;
        }
    }

    @Override
    public void stopPublishingAndPreview() {
        // Stops the camera preview, then logs the unpublish on the server; the outcome is only
        // written to the log.
        trtcCloud.stopLocalPreview();
        XRTCHttpClient.getInstance(application, XRTC.isTest).logStreamUnpublish(appInfo.getAppId(), appInfo.getAppUserId(),
                appInfo.getAppRoomId()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                result -> {
                    if (XRTCHttpClient.ResultCode.SUCCESS.equals(result.getCode())) {
                        Log.i(TAG, "logStreamUnpublish succeed.");
                    } else {
                        Log.e(TAG, "logStreamUnpublish failed:" + result.getMessage());
                    }
                }, error -> {
                    Log.e(TAG, "logStreamUnpublish failed.", error);
                });
    }

    @Override
    public void startPlaying(ViewGroup viewGroup, String streamName, boolean isFillView) {
        // Replaces any children of the container with a new TXCloudVideoView, as startPreview does
        // for the local view.
        viewGroup.removeAllViews();
        TextureView textureView = new TextureView(viewGroup.getContext());
        TXCloudVideoView txCloudVideoView = new TXCloudVideoView(viewGroup.getContext());
        txCloudVideoView.addVideoView(textureView);
        viewGroup.addView(txCloudVideoView);

        // streamName is an app user id. It resolves to a TRTC user id only after logRoomEnter or
        // onUserVideoAvailable has stored it.
        String userId = appUserIdUserIdMap.get(streamName);
        appUserIdViewGroupMap.put(streamName, viewGroup);
        // Audio is unmuted per user because init turned off automatic reception.
        trtcCloud.muteRemoteAudio(userId, false);
        trtcCloud.startRemoteView(userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG, txCloudVideoView);

        //设置远端视频方向
        TRTCCloudDef.TRTCRenderParams params = new TRTCCloudDef.TRTCRenderParams();
        // Remote video is shown unrotated, unlike the local preview on second and third generation
        // devices.
        params.rotation = TRTCCloudDef.TRTC_VIDEO_ROTATION_0;
        // A fill view fills its container, and otherwise the stream fits inside it.
        if (isFillView) {
            params.fillMode = TRTCCloudDef.TRTC_VIDEO_RENDER_MODE_FILL;
        } else {
            params.fillMode = TRTCCloudDef.TRTC_VIDEO_RENDER_MODE_FIT;
        }
        params.mirrorType = TRTCCloudDef.TRTC_VIDEO_MIRROR_TYPE_AUTO;
        trtcCloud.setRemoteRenderParams(userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG, params);
    }

    @Override
    public void updatePlayView(ViewGroup viewGroup, String streamName, boolean isFillView) {
        // Stopping first empties the old container and drops its recorded entry, then startPlaying
        // attaches the stream to the new container; the same container may be passed again.
        stopPlaying(streamName);
        startPlaying(viewGroup, streamName, isFillView);
    }

    @Override
    public void stopPlaying(String streamName) {
        String userId = appUserIdUserIdMap.get(streamName);
        // Only the video view is stopped here; the remote audio unmuted by startPlaying is left as
        // it is.
        trtcCloud.stopRemoteView(userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG);
        ViewGroup viewGroup = appUserIdViewGroupMap.get(streamName);
        // A stream that was never played has no recorded container, so nothing is removed.
        if (viewGroup != null) {
            viewGroup.removeAllViews();
            appUserIdViewGroupMap.remove(streamName);
        }
    }

    @Override
    public void setWaterMark(float x, float y, float width, float height, String filePath) {
        // 获取watermark的bitMap
        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        // x, y and width are passed to the SDK as given, for the big stream only.
        trtcCloud.setWatermark(bitmap, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG, x, y, width);
    }

    @Override
    public void muteSelf(MuteType muteType, Boolean isMute) {
        // Switching on a null muteType throws NullPointerException, and isMute is unboxed, so a
        // null value for it also throws.
        switch (muteType) {
            case video:
                trtcCloud.muteLocalVideo(isMute);
                break;
            case microphone:
                trtcCloud.muteLocalAudio(isMute);
                break;
            case speaker:
                // The speaker is muted through the overall playout volume, set to 0 or 100, so
                // unmuting restores 100 rather than a level set by setAllStreamVolume.
                trtcCloud.setAudioPlayoutVolume(isMute ? 0 : 100);
                break;
            default:
                break;
        }
    }

    @Override
    public void muteMic(boolean isMute, String streamName) {

    }

    @Override
    public void muteSpeaker(boolean isMute, String streamName) {

    }

    @Override
    public void setCaptureVolume(int volume) {
        trtcCloud.setAudioCaptureVolume(volume);
    }

    @Override
    public void setStreamVolume(String streamName, int volume) {
        // Nothing happens for a stream name that has no known TRTC user id.
        String userId = appUserIdUserIdMap.get(streamName);
        if (userId == null) {
            return;
        }
        UserInfo userInfo = userIdStreamInfoMap.get(userId);
        // The SDK volume is set even without a stored UserInfo, which is the case for users known
        // only from logRoomEnter.
        trtcCloud.setRemoteAudioVolume(userId, volume);
        if (userInfo == null) {
            return;
        }
        // Volume 0 during monitoring marks the user, so onUserVoiceVolume reports 0 for them, and
        // it sends one 0 report at once; outside monitoring the user is not marked. Any nonzero
        // volume clears the mark, including a mark set by onUserAudioAvailable.
        if (volume == 0) {
            if (startSoundMonitor) {
                if (listener != null) {
                    audioUnavailableSet.add(userInfo);
                    listener.onOtherSoundLevelUpdate(userInfo, 0);
                }
            }
        } else {
            audioUnavailableSet.remove(userInfo);
        }
    }

    @Override
    public void setAllStreamVolume(int volume) {
        // Applies to all remote playback at once, separately from the per-user levels set by
        // setStreamVolume.
        trtcCloud.setAudioPlayoutVolume(volume);
    }

    @Override
    public void startSoundLevelMonitor() {
        startSoundMonitor = true;
        // Volume reports arrive in onUserVoiceVolume every 300 ms; passing 0 in
        // stopSoundLevelMonitor turns them off.
        trtcCloud.enableAudioVolumeEvaluation(300);
    }

    @Override
    public void stopSoundLevelMonitor() {
        startSoundMonitor = false;
        trtcCloud.enableAudioVolumeEvaluation(0);
    }

    /**
     * error 事件回调，仅记录日志
     */
    @Override
    public void onError(int errCode, String errMsg, Bundle extraInfo) {
        Log.e(TAG, String.format("onError. errCode:%s, errMsg:%s, extraInfo:%s", errCode, errMsg, extraInfo));
    }

    /**
     * warning 事件回调，仅记录日志
     */
    @Override
    public void onWarning(int warningCode, String warningMsg, Bundle extraInfo) {
        Log.w(TAG, String.format("onWarning. warningCode:%s, warningMsg:%s, extraInfo:%s", warningCode, warningMsg, extraInfo));
    }

    /**
     * 加入房间的结果回调
     * <p>
     * result 大于0 代表进房成功，否则按进房失败处理
     */
    @Override
    public void onEnterRoom(long tencentResult) {
        Log.i(TAG, String.format("onEnterRoom  -> tencentResult: %d", tencentResult));
        if (tencentResult > 0) {
            // The server log of the entry returns the streams already in the room. The app always
            // receives onEnterRoomSucceed, with an empty list when the request fails or returns an
            // error code, so a successful TRTC entry is never reported as a failure.
            XRTCHttpClient.getInstance(application, XRTC.isTest).logRoomEnter(appInfo.getAppId(), appInfo.getAppUserId(),
                    appInfo.getAppRoomId()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                    result -> {
                        if (XRTCHttpClient.ResultCode.SUCCESS.equals(result.getCode())) {
                            List<XRTCHttpClient.StreamInfoData> streamInfoDataList = result.getData();
                            Log.i(TAG, String.format("logRoomEnter succeed. streamInfoDataList:%s", JsonUtils.toJson(streamInfoDataList)));
                            // The listener's UserInfo list is built from the same data, but
                            // userIdStreamInfoMap is not filled here, so volume events for these
                            // users are ignored until onUserVideoAvailable stores them.
                            List<UserInfo> userInfoList = CollectionUtils.map(streamInfoDataList, UserInfo::new);
                            // Streams already in the room can be played from the callback on.
                            CollectionUtils.map(streamInfoDataList, data -> appUserIdUserIdMap.put(data.getAppUserId(), data.getUserId()));
                            listener.onEnterRoomSucceed(userInfoList);
                        } else {
                            Log.e(TAG, "logRoomEnter failed:" + result.getMessage());
                            listener.onEnterRoomSucceed(Collections.emptyList());
                        }
                    }, error -> {
                        Log.e(TAG, "logRoomEnter failed.", error);
                        listener.onEnterRoomSucceed(Collections.emptyList());
                    });
        } else {
            // Any result of 0 or below becomes onEnterRoomFailed, with the raw value in the
            // message.
            listener.onEnterRoomFailed(new XRTCException("trtc enter room failed: " + tencentResult));
        }
    }

    // Logs leaving the room on the server without waiting; the outcome only reaches the log.
    private void logRoomLeave() {
        XRTCHttpClient.getInstance(application, XRTC.isTest).logRoomLeave(appInfo.getAppId(), appInfo.getAppUserId(),
                appInfo.getAppRoomId()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                result -> {
                    if (XRTCHttpClient.ResultCode.SUCCESS.equals(result.getCode())) {
                        Log.i(TAG, "logRoomLeave succeed.");
                    } else {
                        Log.e(TAG, "logRoomLeave failed:" + result.getMessage());
                    }
                }, error -> {
                    Log.e(TAG, "logRoomLeave failed.", error);
                });
    }

    @Override
    public void onUserAudioAvailable(final String userId, boolean available) {
        Log.i(TAG, String.format("onUserAudioAvailable. userId:%s, available:%s", userId, available));

        // Users with no stored UserInfo, meaning no video lookup has succeeded for them yet, are
        // skipped, so an audio change reported before then is not recorded.
        UserInfo userInfo = userIdStreamInfoMap.get(userId);
        if (userInfo == null) {
            return;
        }
        if (available) {
            audioUnavailableSet.remove(userInfo);
        } else {
            // The mark stays until audio returns or a nonzero setStreamVolume call clears it, and
            // meanwhile onUserVoiceVolume reports 0 for this user.
            audioUnavailableSet.add(userInfo);
            if (startSoundMonitor) {
                if (listener != null) {
                    listener.onOtherSoundLevelUpdate(userInfo, 0);
                }
            }
        }
    }

    @Override
    public void onUserVideoAvailable(String userId, boolean available) {
        // Each change starts a server lookup. The maps and the listener are updated only after it
        // succeeds, on the main thread, so for a quick on-off pair the result depends on which
        // request returns first.
        Log.i(TAG, String.format("onUserVideoAvailable. userId:%s, available:%s", userId, available));
        // 向服务器请求流信息
        XRTCHttpClient.getInstance(application, XRTC.isTest).queryStreamInfo(appInfo.getAppId(), appInfo.getAppRoomId(),
                userId, null).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                result -> {
                    // getData is read before the code is checked and is unused when the code is
                    // not SUCCESS.
                    XRTCHttpClient.StreamInfoData streamInfoData = result.getData();
                    if (!XRTCHttpClient.ResultCode.SUCCESS.equals(result.getCode())) {
                        Log.w(TAG, "queryStreamInfo. request to api error: " + result.getMessage());
                        return;
                    }
                    Log.i(TAG, "queryStreamInfo. request to api succeed.");
                    UserInfo userInfo = new UserInfo(streamInfoData);
                    // Publishing stores entries under both ids, so startPlaying and
                    // setStreamVolume can resolve the app user id. Unpublishing removes them,
                    // using the app user id from this lookup.
                    if (available) {
                        userIdStreamInfoMap.put(userId, userInfo);
                        appUserIdUserIdMap.put(streamInfoData.getAppUserId(), userId);
                        listener.onOtherStreamPublished(userInfo);
                    } else {
                        userIdStreamInfoMap.remove(userId);
                        appUserIdUserIdMap.remove(streamInfoData.getAppUserId());
                        listener.onOtherStreamUnpublished(userInfo);
                    }
                }, error -> {
                    Log.e(TAG, "queryStreamInfo. request to api failed.", error);
                });
    }

    @Override
    public void onUserVoiceVolume(ArrayList<TRTCCloudDef.TRTCVolumeInfo> userVolumes, int totalVolume) {
        // Users without a stored UserInfo are skipped. Marked users report 0 whatever the SDK
        // measured; for example, a user set to volume 0 who is still talking reports 0.
        for (TRTCCloudDef.TRTCVolumeInfo volumeInfo : userVolumes) {
            UserInfo userInfo = userIdStreamInfoMap.get(volumeInfo.userId);
            if (userInfo != null) {
                if (audioUnavailableSet.contains(userInfo)) {
                    listener.onOtherSoundLevelUpdate(userInfo, 0);
                } else {
                    listener.onOtherSoundLevelUpdate(userInfo, volumeInfo.volume);
                }
            }
        }
    }

    @Override
    public void onStatistics(TRTCStatistics statistics) {
        // Builds one quality record per statistics callback, with type and streamId left null. The
        // app, room and user come from appInfo, and the TRTC room and user come from
        // tencentProperties.
        XRTCHttpClient.QualityData qualityData = new XRTCHttpClient.QualityData().setType(null).setClientType("android").setRtcType(
                "tencent").setAppId(appInfo.getAppId()).setAppRoomId(appInfo.getAppRoomId()).setAppUserId(
                appInfo.getAppUserId()).setAppUserName(appInfo.getAppUserName()).setCId(appInfo.getCId()).setRoomId(
                tencentProperties.getRoomId()).setUserId(tencentProperties.getUserId()).setStreamId(null).setQuality(
                statistics).setTimestamp(System.currentTimeMillis());
        // Sent on the io scheduler with no switch to the main thread; success and error are both
        // ignored, so reporting never affects the call.
        XRTCHttpClient.getInstance(application, XRTC.isTest).reportQuality(Collections.singletonList(
                qualityData)).subscribeOn(Schedulers.io()).subscribe(() -> {
        }, (error) -> {
        });
    }

    @Override
    public void sendAudioData(byte[] data, int sampleRate, int channel) {
        // The frame is created on first use and reused for every later call, with only rate,
        // channel and data replaced each time.
        if (trtcAudioFrame == null) {
            trtcAudioFrame = new TRTCCloudDef.TRTCAudioFrame();
        }
        trtcAudioFrame.sampleRate = sampleRate;
        trtcAudioFrame.channel = channel;
        trtcAudioFrame.data = data;

        // Used when enterRoom has turned on custom capture from XRTC.enableAudioExternalCapture.
        trtcCloud.sendCustomAudioData(trtcAudioFrame);
    }

    @Override
    public void onCapturedRawAudioFrame(TRTCCloudDef.TRTCAudioFrame trtcAudioFrame) {
        // Forwards only the raw bytes of the captured frame; the sample rate and channel count are
        // not passed on. init registers this callback only when external capture is off.
        if (listener != null) {
            listener.onAudioData(trtcAudioFrame.data);
        }
    }

    @Override
    public void pauseAudioModule() {

    }

    @Override
    public void resumeAudioModule() {

    }

    @Override
    public void onLocalProcessedAudioFrame(TRTCCloudDef.TRTCAudioFrame trtcAudioFrame) {

    }

    @Override
    public void onRemoteUserAudioFrame(TRTCCloudDef.TRTCAudioFrame trtcAudioFrame, String s) {

    }

    @Override
    public void onMixedAllAudioFrame(TRTCCloudDef.TRTCAudioFrame trtcAudioFrame) {

    }

    @Override
    public void onMixedPlayAudioFrame(TRTCCloudDef.TRTCAudioFrame trtcAudioFrame) {

    }
}
