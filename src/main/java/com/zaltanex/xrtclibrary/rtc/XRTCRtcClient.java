/*
 * A singleton facade over one vendor RTC backend chosen at run time. A caller gets the instance,
 * sets a listener, then calls init, which sends the credentials to the HTTP join API, reads the
 * vendor type and its JSON properties from the response, builds a Zego or Tencent implementation
 * and runs its init. Every other public call except setListener goes through check() and is
 * forwarded unchanged to that implementation, held in the shared rtcApi field. unInit tears the
 * implementation down and clears the field, so init can be called again.
 */
package com.zaltanex.xrtclibrary.rtc;

import android.app.Application;
import android.util.Log;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.zaltanex.xrtclibrary.IXRTCCompletionCallback;
import com.zaltanex.xrtclibrary.IXRTCListener;
import com.zaltanex.xrtclibrary.XRTC;
import com.zaltanex.xrtclibrary.exception.XRTCException;
import com.zaltanex.xrtclibrary.http.XRTCHttpClient;
import com.zaltanex.xrtclibrary.model.AppInfo;
import com.zaltanex.xrtclibrary.model.type.MuteType;
import com.zaltanex.xrtclibrary.rtc.tencent.TencentProperties;
import com.zaltanex.xrtclibrary.rtc.tencent.XRTCRtcTencentApi;
import com.zaltanex.xrtclibrary.rtc.zego.XRTCRtcZegoApi;
import com.zaltanex.xrtclibrary.rtc.zego.ZegoProperties;

import io.reactivex.Completable;

/**
 * RTC客户端实现，作为使用RTC的统一入口
 */
public class XRTCRtcClient {
    private static final String TAG = "XRTCRtcClient";

    /**
     * Captured by the first getInstance call; later calls with a different Application still get
     * this one. It is handed to the HTTP client and to the vendor implementation.
     */
    private final Application application;

    /**
     * Created once by getInstance and never cleared; unInit only resets rtcApi, so the same object
     * is reused for the next init.
     */
    private static XRTCRtcClient instance;

    /**
     * Null means not inited; init, unInit and check() all test it. Declared volatile so an
     * assignment made inside the Rx callback is visible to calls on other threads.
     */
    private volatile IXRTCRtcApi rtcApi;

    /**
     * Handed by reference to the vendor implementation when it is built, so calling setListener
     * after init does not change the listener that rtcApi already holds.
     */
    private volatile IXRTCListener listener;

    private XRTCRtcClient(Application application) {
        this.application = application;
    }

    /**
     * 初始化RTC音视频模块
     *
     * @param appId     第三方注册时的应用ID
     * @param accessKey 第三方注册时分配的Key
     * @param userId    用户ID
     * @param roomId    房间号
     * @param userSign  用户签名
     * @return Completable 初始化成功与否
     */
    public Completable init(Integer appId,
                            String accessKey,
                            String userId,
                            String roomId,
                            String userSign) {

        // Checked before the already-inited test, so init without a listener errors even when
        // rtcApi exists.
        if (listener == null) {
            Log.e(TAG, "listener is null");
            return Completable.error(new XRTCException("please set listener first"));
        }
        // A repeated init completes without a network call and keeps the old room and user; unInit
        // must come first to join with different credentials.
        if (rtcApi != null) {
            Log.w(TAG, "XRTCRtcClient already inited");
            return Completable.complete();
        }

        // The server's join response, not the caller, decides which vendor backend is built.
        return XRTCHttpClient.getInstance(application, XRTC.isTest).join(appId, accessKey, userId, roomId, userSign)
                .flatMapCompletable(resultBean -> {
                    // Any result code other than SUCCESS ends init with the server's message, and
                    // rtcApi stays unassigned.
                    if (!XRTCHttpClient.ResultCode.SUCCESS.equals(resultBean.getCode())) {
                        return Completable.error(new XRTCException("request to register api error: " + resultBean.getMessage()));
                    }

                    // The constructor takes userSign before roomId, which differs from the order
                    // of init's parameters.
                    AppInfo appInfo = new AppInfo(appId, accessKey, userId, userSign, roomId);

                    XRTCHttpClient.JoinData join = resultBean.getData();

                    Log.i(TAG, "RtcType: " + join.getRtcType());

                    // From either vendor case on, rtcApi is non-null while the init below runs.
                    // A failed init clears it again, so a repeated init() joins anew.
                    switch (join.getRtcType()) {
                        case zego:
                            // The vendor properties arrive as JSON whose shape depends on the
                            // type, so Gson maps them onto the class for the matching vendor.
                            ZegoProperties zego = new Gson().fromJson(join.getRtcProperties(), ZegoProperties.class);
                            rtcApi = new XRTCRtcZegoApi(application, appInfo, zego, join.getRtcConfig(), listener);
                            break;
                        case tencent:
                            TencentProperties tencent = new Gson().fromJson(join.getRtcProperties(), TencentProperties.class);
                            rtcApi = new XRTCRtcTencentApi(application, appInfo, tencent, join.getRtcConfig(), listener);
                            break;
                        default:
                            // An unsupported type errors before rtcApi is assigned, so the client
                            // stays uninited.
                            return Completable.error(new XRTCException("request to register api error. not support imType: " + join.getRtcType()));
                    }

                    return rtcApi.init().doOnError(throwable -> rtcApi = null);
                });
    }

    /**
     * 反初始化RTC音视频模块
     *
     * @return Completable 成功与否
     */
    public Completable unInit() {

        // Completes without error when there is nothing to tear down, so an unInit before init, or
        // a second one, is harmless.
        if (rtcApi == null) {
            Log.w(TAG, "XRTCRtcClient already unInited");
            return Completable.complete();
        }

        // The teardown runs at call time, not on subscription; the returned Completable only
        // carries the outcome.
        try {
            rtcApi.unInit();
            // Cleared only after the vendor unInit returns; if that throws, rtcApi stays set and
            // later calls still pass check().
            rtcApi = null;
            return Completable.complete();
        } catch (Exception e) {
            return Completable.error(new XRTCException("XRTCRtcClient unInit error", e));
        }
    }

    /**
     * 加入房间
     */
    public void enterRoom() {
        // Throws XRTCException if init has not yet assigned a vendor implementation, that is,
        // before the join response has been handled.
        check();
        rtcApi.enterRoom();
    }

    /**
     * 开始预览 + 推流
     *
     * @param view               视频预览窗口，对于纯语音聊天为null
     * @param streamId           流ID
     * @param completionCallback 回调
     */
    public void startPreviewAndPublishing(ViewGroup view, String streamId, IXRTCCompletionCallback completionCallback) {
        check();
        rtcApi.startPreviewAndPublishing(view, streamId, completionCallback);
    }

    /**
     * 设置视频预览窗口，XRTCRtcClient.init()后可以设置，以便预览准备
     *
     * @param view 视频预览窗口
     */
    public void setPreviewView(ViewGroup view) {
        check();
        rtcApi.setPreviewView(view);
    }

    /**
     * 设置视频拉流显示窗口
     *
     * @param view 新的窗口
     */
    public void updatePlayView(ViewGroup view, String streamId, boolean isFillView) {
        check();
        rtcApi.updatePlayView(view, streamId, isFillView);
    }

    /**
     * 停止推流和预览
     */
    public void stopPublishingAndPreview() {
        check();
        rtcApi.stopPublishingAndPreview();
    }

    /**
     * 拉流并显示
     *
     * @param view     视频拉流显示窗口，对于纯语音聊天为null
     * @param streamId 流ID
     */
    public void startPlaying(ViewGroup view, String streamId, boolean isFillView) {
        check();
        rtcApi.startPlaying(view, streamId, isFillView);
    }

    /**
     * 停止拉流
     *
     * @param streamId 流ID
     */
    public void stopPlaying(String streamId) {
        check();
        rtcApi.stopPlaying(streamId);
    }

    /**
     * 设置水印
     *
     * @param normalizedX      水印水平方向在视频画面中的坐标点
     * @param normalizedY      水印垂直方向在视频画面中的坐标点
     * @param normalizedWidth  水印水平方向的宽度
     * @param normalizedHeight 水印垂直方向的高度
     * @param image            水印图
     */
    public void setWaterMark(float normalizedX, float normalizedY, float normalizedWidth, float normalizedHeight, String image) {
        check();
        rtcApi.setWaterMark(normalizedX, normalizedY, normalizedWidth, normalizedHeight, image);
    }

    /**
     * 静音
     *
     * @param isMute   是否静音
     * @param streamId 流ID
     */
    public void muteMic(boolean isMute, String streamId) {
        check();
        rtcApi.muteMic(isMute, streamId);
    }

    /**
     * Like the other delegating methods without their own notes, this forwards unchanged after
     * check().
     */
    public void resumeAudioModule() {
        check();
        rtcApi.resumeAudioModule();
    }

    public void pauseAudioModule() {
        check();
        rtcApi.pauseAudioModule();
    }

    public void muteSpeaker(boolean isMute, String streamId) {
        check();
        rtcApi.muteSpeaker(isMute, streamId);
    }

    public void muteSelf(MuteType muteType, Boolean isMute) {
        check();
        rtcApi.muteSelf(muteType, isMute);
    }

    /**
     * 设置采集数据音量
     *
     * @param volume 音量
     */
    public void setCaptureVolume(int volume) {
        check();
        rtcApi.setCaptureVolume(volume);
    }

    /**
     * 设置拉流音量，包括调节听筒和扬声器音量
     *
     * @param streamId 流ID
     * @param volume   音量
     */
    public void setStreamVolume(String streamId, int volume) {
        check();
        rtcApi.setStreamVolume(streamId, volume);
    }

    /**
     * 设置所有拉流音量，包括调节听筒和扬声器音量
     *
     * @param volume 音量
     */
    public void setAllStreamVolume(int volume) {
        check();
        rtcApi.setAllStreamVolume(volume);
    }

    /**
     * 开启采集声波监控
     */
    public void startSoundLevelMonitor() {
        check();
        rtcApi.startSoundLevelMonitor();
    }

    /**
     * 停止采集声波监控
     */
    public void stopSoundLevelMonitor() {
        check();
        rtcApi.stopSoundLevelMonitor();
    }

    /**
     * 发送外部音频数据
     *
     * @param dataBuffer   音频数据
     * @param length       音频数据大小
     * @param reference_ts 参考时间戳
     */
    public void sendAudioData(byte[] dataBuffer, int length, int reference_ts) {
        check();
        rtcApi.sendAudioData(dataBuffer, length, reference_ts);
    }

    /**
     * 离开/解散房间
     */
    public void leaveRoom() {
        check();
        rtcApi.leaveRoom();
    }

    /**
     * Guards every public call except setListener. XRTCException is thrown unchecked
     * here, unlike init and unInit, which report through the Completable.
     */
    private void check() {
        if (rtcApi == null) {
            Log.e(TAG, "XRTCRtcClient is not inited");
            throw new XRTCException("please init first");
        }
    }

    /**
     * 设置回调
     *
     * @param listener 回调
     */
    public XRTCRtcClient setListener(IXRTCListener listener) {
        // Returns this, so it can be chained as getInstance(app).setListener(l) before init.
        this.listener = listener;
        return this;
    }

    /**
     * 获取单例对象
     *
     * @param application 上下文
     * @return 单例
     */
    public static XRTCRtcClient getInstance(Application application) {

        // Double-checked locking: the outer test skips the lock once the instance exists, and the
        // inner test stops two threads that both saw null from creating two instances.
        if (instance == null) {
            synchronized (XRTCRtcClient.class) {
                if (instance == null) {
                    instance = new XRTCRtcClient(application);
                }
            }
        }
        return instance;
    }
}
