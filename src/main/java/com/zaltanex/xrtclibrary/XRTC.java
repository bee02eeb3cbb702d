/*
 * Singleton front end that ties three lower clients into one call flow: the IM client starts and
 * stops the session, the RTC client handles rooms, preview, playback and local audio, and the HTTP
 * client sends invitation, mute, kick-out and recording requests to the API server. Shared state
 * is the inited and inRoom flags plus appInfo, which init fills with app, company and user ids and
 * enterRoom extends with room id and user name. Calls are expected in the order init, enterRoom,
 * room operations, leaveRoom, unInit. Asynchronous work runs on the RxJava io scheduler and
 * reports back on the Android main thread.
 */
package com.zaltanex.xrtclibrary;

import android.app.Application;
import android.util.Log;
import android.view.ViewGroup;

import com.zaltanex.xrtclibrary.exception.XRTCException;
import com.zaltanex.xrtclibrary.holder.KickOutHolder;
import com.zaltanex.xrtclibrary.holder.MuteHolder;
import com.zaltanex.xrtclibrary.http.EnableClient;
import com.zaltanex.xrtclibrary.http.XRTCHttpClient;
import com.zaltanex.xrtclibrary.http.XRTCHttpClient.ResultCode;
import com.zaltanex.xrtclibrary.im.XRTCImClient;
import com.zaltanex.xrtclibrary.model.AppInfo;
import com.zaltanex.xrtclibrary.model.type.MuteType;
import com.zaltanex.xrtclibrary.rtc.XRTCRtcClient;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.commons.lang3.StringUtils;

/**
 * XRTC接口类
 *
 */
public class XRTC {

    /**
     * Log tag shared by every log line in this class; most methods log only their own name on
     * entry.
     */
    private static final String TAG = "XRTC-Method";

    /**
     * 是否测试模式
     */
    public static boolean isTest = true;
    /**
     * 单例
     */
    private static XRTC instance;
    /**
     * 应用上下文
     */
    private final Application application;
    /**
     * 音频回调标志
     */
    public static boolean enableAudioExternalCapture = false;
    /**
     * 应用信息
     */
    private AppInfo appInfo;
    /**
     * XRTC回调
     */
    private IXRTCListener listener;
    /**
     * XRTC Token回调
     */
    private IXRTCTokenListener xrtcTokenListener;
    /**
     * XRTC 初始化成功标志
     */
    private boolean inited;
    /**
     * XRTC 是否在视频房间中
     */
    private boolean inRoom;

    /**
     * 私有构造方法
     */
    private XRTC(Application application) {
        // The application passed to the first getInstance call is kept for the singleton's whole
        // life and is handed to each client singleton.
        this.application = application;
    }

    /**
     * XRTC初始化
     *
     * @param appId          应用ID
     * @param cId            企业ID
     * @param appUserId      应用用户ID
     * @param xrtcListener   XRTC回调 {@link IXRTCListener}
     * @param xrtcCallback   XRTC初始化回调 {@link IXRTCCompletionCallback}
     */
    public void init(Integer appId, String cId, String appUserId, IXRTCListener xrtcListener, IXRTCCompletionCallback xrtcCallback) {
        Log.i(TAG, "init()");

        // A second init is refused before any async work starts, and the error reaches the
        // callback on the caller's thread.
        if (inited) {
            xrtcCallback.onError(new XRTCException("XRTC already inited"));
            return;
        }

        // The token listener is stored right away, before the IM client finishes, while listener
        // is stored only on success; getXrtcTokenListener therefore returns this argument even if
        // IM init later fails.
        xrtcTokenListener = xrtcListener;

        // The IM client gets the listener before init so that it has a receiver for messages from
        // the start. Its init runs on the io thread, and success or failure is delivered on the
        // main thread.
        XRTCImClient.getInstance(application)
                .setListener(xrtcListener)
                .init(appId, cId, appUserId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                    // appInfo is created only after IM init succeeds and holds the identity reused
                    // by every later RTC and HTTP call; enterRoom adds the room fields later.
                    appInfo = new AppInfo().setAppId(appId).setCId(cId).setAppUserId(appUserId);
                    listener = xrtcListener;
                    // inited becomes true only here, on the main thread, so any call made before
                    // the IM client reports success still sees the instance as not initialised.
                    inited = true;
                    xrtcCallback.onComplete();
                }, xrtcCallback::onError);
    }

    /**
     * XRTC是否已经初始化
     *
     * @return 是否初始化标志
     */
    public boolean isInited() {
        // True only between a successful init and a successful unInit; a failed init or unInit
        // leaves the flag unchanged.
        return inited;
    }

    /**
     * XRTC销毁
     *
     * @param xrtcCallback XRTC销毁回调 {@link IXRTCCompletionCallback}
     */
    public void unInit(IXRTCCompletionCallback xrtcCallback) {
        Log.i(TAG, "unInit()");

        // Like init, this guard reports its error synchronously on the caller's thread.
        if (!inited) {
            xrtcCallback.onError(new XRTCException("XRTC is not inited"));
            return;
        }

        // The IM client is shut down first. appInfo, listener and inited are cleared only after it
        // succeeds, so a failed unInit leaves the instance usable. xrtcTokenListener is not
        // cleared here.
        XRTCImClient.getInstance(application)
                .unInit()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                    appInfo = null;
                    listener = null;
                    inited = false;
                    xrtcCallback.onComplete();
                }, xrtcCallback::onError);
    }

    /**
     * XRTC进入房间
     *
     * @param roomId      房间ID
     * @param appUserName 应用用户名称
     */
    public void enterRoom(String roomId, String appUserName) {
        Log.i(TAG, "enterRoom()");

        // enterRoom takes no callback, so every failure path goes through
        // listener.onEnterRoomFailed. listener is set only by a successful init and cleared by
        // unInit, which leaves logging as the only outlet here.
        if (!inited) {
            // 未初始化时回调尚未设置
            if (listener != null) {
                listener.onEnterRoomFailed(new XRTCException("XRTC is not inited"));
            } else {
                Log.e(TAG, "XRTC is not inited");
            }
            return;
        }
        // Entering twice without leaving is refused; inRoom is set only after the RTC client has
        // actually entered.
        if(inRoom) {
            listener.onEnterRoomFailed(new XRTCException("already entered room"));
            return;
        }

        // The RTC client is initialised for this room with the identity from init plus the room id
        // and user name. The actual entry happens on the main thread once that init completes; an
        // init failure goes straight to onEnterRoomFailed.
        XRTCRtcClient.getInstance(application)
                .setListener(listener)
                .init(appInfo.getAppId(), appInfo.getCId(), appInfo.getAppUserId(), roomId, appUserName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                    // Room id and user name are stored before entering. mute, kickOut and the
                    // recording calls read the room id, and dismiss, accept and reject read the
                    // user name.
                    appInfo.setAppRoomId(roomId).setAppUserName(appUserName);

                    // Entering the room is synchronous. inRoom is set only when it returns
                    // normally, so after an exception the inRoom guard still allows another
                    // enterRoom call.
                    try {
                        XRTCRtcClient.getInstance(application).enterRoom();
                        inRoom = true;
                    } catch (Exception e) {
                        Log.e(TAG, "XRTC enterRoom failed.", e);
                        listener.onEnterRoomFailed(e);
                    }
                }, listener::onEnterRoomFailed);
    }

    /**
     * XRTC离开房间
     *
     * @param xrtcCallback XRTC离开房间回调 {@link IXRTCCompletionCallback}
     */
    public void leaveRoom(IXRTCCompletionCallback xrtcCallback) {
        Log.i(TAG, "leaveRoom()");

        // Leaving needs both a successful init and a current room; each guard answers
        // synchronously through the callback.
        if (!inited) {
            xrtcCallback.onError(new XRTCException("XRTC is not inited"));
            return;
        }
        if(!inRoom) {
            xrtcCallback.onError(new XRTCException("already leaved room"));
            return;
        }

        // The room is left synchronously before the RTC client is torn down. If leaving throws,
        // the method returns early, unInit is skipped and inRoom stays true.
        try {
            XRTCRtcClient.getInstance(application).leaveRoom();
            // 音频回调设成默认值
            enableAudioExternalCapture = false;
            // inRoom is cleared here, before the async unInit, so it reads false even if unInit
            // later fails.
            inRoom = false;
        } catch (Exception e) {
            xrtcCallback.onError(new XRTCException("XRTC leaveRoom failed.", e));

            return;
        }

        // After the RTC client is torn down, only the room id and user name are cleared. The app,
        // company and user ids stay in appInfo, so a later enterRoom can reuse them.
        XRTCRtcClient.getInstance(application)
                .unInit()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                    appInfo.setAppRoomId(null).setAppUserName(null);
                    xrtcCallback.onComplete();
                }, xrtcCallback::onError);
    }

    /**
     * 邀请他人进入房间
     *
     * @param roomId            房间ID
     * @param inviteInfo        额外邀请上下文信息
     * @param targetAppUserIds  被邀请人的应用用户ID
     * @param xrtcCallback        XRTC邀请回调 {@link IXRTCCompletionCallback}
     */
    public void invite(String roomId, String inviteInfo, String[] targetAppUserIds, IXRTCCompletionCallback xrtcCallback) {
        Log.i(TAG, "invite()");

        // The ids are sent as one comma-separated string, e.g. {"u1", "u2"} becomes "u1,u2".
        // Commons Lang returns "" for an empty array and null for a null array.
        String targetAppUserIdsStr = StringUtils.join(targetAppUserIds, ',');
        // Reads appInfo without checking inited, so a successful init must come first. No room is
        // needed here; the room id comes from the argument.
        XRTCHttpClient.getInstance(application, isTest)
                // post invite to api server
                .invite(appInfo.getAppId(), appInfo.getCId(), appInfo.getAppUserId(), roomId, inviteInfo, targetAppUserIdsStr)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(xrtcResult -> {
                    // Only a SUCCESS result code counts as done; any other code becomes an error
                    // that carries the server's message.
                    if (ResultCode.SUCCESS.equals(xrtcResult.getCode())) {
                        Log.i(TAG, "invite. request to api succeed.");
                        xrtcCallback.onComplete();
                    } else {
                        xrtcCallback.onError(new XRTCException("invite. request to api got error: " + xrtcResult.getMessage()));
                    }
                }, throwable -> {
                    // Network or parsing failures reach here rather than the result branch and are
                    // wrapped with the original cause.
                    xrtcCallback.onError(new XRTCException("invite. request to api failed.", throwable));
                });
    }

    /**
     * 取消邀请
     *
     * @param roomId            房间ID
     * @param xrtcCallback        XRTC邀请回调 {@link IXRTCCompletionCallback}
     */
    public void dismiss(String roomId, IXRTCCompletionCallback xrtcCallback) {
        Log.i(TAG, "dismiss()");

        // Besides the ids from init, this request sends the user name that enterRoom stored and
        // leaveRoom clears.
        XRTCHttpClient.getInstance(application, isTest)
                // post dismiss to api server
                .dismiss(appInfo.getAppId(), appInfo.getCId(), appInfo.getAppUserId(), roomId, appInfo.getAppUserName())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(xrtcResult -> {
                    if (ResultCode.SUCCESS.equals(xrtcResult.getCode())) {
                        Log.i(TAG, "dismiss. request to api succeed.");
                        xrtcCallback.onComplete();
                    } else {
                        xrtcCallback.onError(new XRTCException("dismiss. request to api got error: " + xrtcResult.getMessage()));
                    }
                }, throwable -> {
                    xrtcCallback.onError(new XRTCException("dismiss. request to api failed.", throwable));
                });
    }

    /**
     * 接受进入房间邀请
     *
     * @param roomId            房间ID
     * @param inviteInfo        额外邀请信息
     * @param xrtcCallback        XRTC接受邀请回调 {@link IXRTCCompletionCallback}
     */
    public void accept(String roomId, String inviteInfo, IXRTCCompletionCallback xrtcCallback) {
        Log.i(TAG, "accept()");

        // Like dismiss, this request sends the stored user name from appInfo along with the ids
        // from init.
        XRTCHttpClient.getInstance(application, isTest)
                // post accept to api server
                .accept(appInfo.getAppId(), appInfo.getCId(), appInfo.getAppUserId(), roomId, appInfo.getAppUserName())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(xrtcResult -> {
                    if (ResultCode.SUCCESS.equals(xrtcResult.getCode())) {
                        Log.i(TAG, "accept. request to api succeed.");
                        xrtcCallback.onComplete();
                    } else {
                        xrtcCallback.onError(new XRTCException("accept. request to api got error: " + xrtcResult.getMessage()));
                    }
                }, throwable -> {
                    xrtcCallback.onError(new XRTCException("accept. request to api failed.", throwable));
                });
    }

    /**
     * 拒绝进入房间邀请
     *
     * @param roomId            房间ID
     * @param xrtcCallback        XRTC拒绝邀请回调 {@link IXRTCCompletionCallback}
     */
    public void reject(String roomId, IXRTCCompletionCallback xrtcCallback) {
        Log.i(TAG, "reject()");

        // Same request and result handling as accept, with the reject endpoint.
        XRTCHttpClient.getInstance(application, isTest)
                // post reject to api server
                .reject(appInfo.getAppId(), appInfo.getCId(), appInfo.getAppUserId(), roomId, appInfo.getAppUserName())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(xrtcResult -> {
                    if (ResultCode.SUCCESS.equals(xrtcResult.getCode())) {
                        Log.i(TAG, "reject. request to api succeed.");
                        xrtcCallback.onComplete();
                    } else {
                        xrtcCallback.onError(new XRTCException("reject. request to api got error: " + xrtcResult.getMessage()));
                    }
                }, throwable -> {
                    xrtcCallback.onError(new XRTCException("reject. request to api failed.", throwable));
                });
    }

    /**
     * 开始视频预览和发布
     *
     * @param previewView    视频预览View
     * @param streamId       本地视频流ID
     * @param xrtcCallback   XRTC开始视频预览和发布回调 {@link IXRTCCompletionCallback}
     */
    public void startPreviewAndPublishing(ViewGroup previewView, String streamId, IXRTCCompletionCallback xrtcCallback) {
        Log.i(TAG, "startPreviewAndPublishing()");

        // The callback goes straight to the RTC client, which reports the outcome itself; this
        // method adds no checks of its own.
        XRTCRtcClient.getInstance(application).startPreviewAndPublishing(previewView, streamId, xrtcCallback);
    }

    /**
     * 设置预览view
     *
     * @param viewGroup    本地预览View
     */
    public void setPreviewView(ViewGroup viewGroup) {
        Log.i(TAG, "setPreviewView()");

        // Forwards the view to the RTC client without any state check.
        XRTCRtcClient.getInstance(application).setPreviewView(viewGroup);
    }

    /**
     * 更新视频拉流View
     *
     * @param playView  视频拉流View
     * @param streamId  远程视频流ID
     */
    public void updatePlayView(ViewGroup playView, String streamId) {
        Log.i(TAG, "updatePlayView()");

        // Shorter overload that always asks for hardware acceleration.
        XRTCRtcClient.getInstance(application).updatePlayView(playView, streamId, true);
    }

    /**
     * 更新视频拉流View
     *
     * @param playView                   视频拉流View
     * @param streamId                   远程视频流ID
     * @param enableHardwareAcceleration 是否启用硬件加速
     */
    public void updatePlayView(ViewGroup playView, String streamId, boolean enableHardwareAcceleration) {
        Log.i(TAG, "updatePlayView()");

        XRTCRtcClient.getInstance(application).updatePlayView(playView, streamId, enableHardwareAcceleration);
    }

    /**
     * 停止视频预览和发布
     */
    public void stopPublishingAndPreview() {
        // Forwards the call to the RTC client, which stops both publishing and the local preview.
        XRTCRtcClient.getInstance(application).stopPublishingAndPreview();
    }

    /**
     * 开始拉流
     *
     * @param playView      视频拉流View
     * @param streamId      远程视频流ID
     */
    public void startPlaying(ViewGroup playView, String streamId) {
        Log.i(TAG, "startPlaying()");

        // Shorter overload that always asks for hardware acceleration.
        XRTCRtcClient.getInstance(application).startPlaying(playView, streamId, true);
    }

    /**
     * 开始拉流
     *
     * @param playView                   视频拉流View
     * @param streamId                   远程视频流ID
     * @param enableHardwareAcceleration 是否启用硬件加速
     */
    public void startPlaying(ViewGroup playView, String streamId, boolean enableHardwareAcceleration) {
        Log.i(TAG, "startPlaying()");

        XRTCRtcClient.getInstance(application).startPlaying(playView, streamId, enableHardwareAcceleration);
    }

    /**
     * 停止拉流
     *
     * @param streamId      远程视频流ID
     */
    public void stopPlaying(String streamId) {
        Log.i(TAG, "stopPlaying()");

        // The stream is named by the same remote stream id that was used to start playing.
        XRTCRtcClient.getInstance(application).stopPlaying(streamId);
    }

    /**
     * 设置水印
     *
     * @param markX         水印的显示位置坐标X
     * @param markY         水印的显示位置坐标Y
     * @param markWidth     水印的长度
     * @param markHeight    水印的高度
     * @param qualifyUrl    水印的地址（http|rtmp）
     */
    public void setWaterMark(float markX, float markY,
                             float markWidth, float markHeight,
                             String qualifyUrl) {
        Log.i(TAG, "setWaterMark()");

        // Position, size and URL are passed through unchanged; no range is checked here.
        XRTCRtcClient.getInstance(application).setWaterMark(markX, markY, markWidth, markHeight, qualifyUrl);
    }

    /**
     * 开启/关闭他人指定媒体
     *
     * @param isMute            开启/关闭
     * @param targetAppUserId   目标用户应用ID
     * @param muteType          媒体类型：视频/音频/双向 {@link MuteType}
     * @param xrtcCallback        XRTC指定媒体禁/开启回调 {@link IXRTCTimeoutCallback}
     */
    public void mute(boolean isMute, String targetAppUserId, MuteType muteType, IXRTCTimeoutCallback xrtcCallback) {
        Log.i(TAG, "mute()");

        // The request uses the room id from appInfo, so the caller must be in a room. The request
        // is bounded by the callback's timeout in seconds. A SUCCESS code only logs, because
        // completion is decided by the wait further below.
        XRTCHttpClient.getInstance(application, isTest)
                // post mute to api server
                .mute(appInfo.getAppId(), appInfo.getAppUserId(), appInfo.getAppRoomId(), targetAppUserId, muteType, isMute)
                .subscribeOn(Schedulers.io())
                .timeout(xrtcCallback.getTimeout(), TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(xrtcResult -> {
                    if (ResultCode.SUCCESS.equals(xrtcResult.getCode())) {
                        Log.i(TAG, "mute. request to api succeed.");
                    } else {
                        xrtcCallback.onError(new XRTCException("mute. request to api got error: " + xrtcResult.getMessage()));
                    }
                }, throwable -> {
                    // RxJava's timeout operator signals a TimeoutException once the limit passes
                    // without a result; that case goes to timeout() and every other failure goes
                    // to onError.
                    if (throwable instanceof TimeoutException) {
                        xrtcCallback.timeout("mute. request to api timeout.");
                    } else {
                        xrtcCallback.onError(new XRTCException("mute. request to api failed.", throwable));
                    }
                });

        // Marks this user and media type as pending in MuteHolder before polling starts, so the
        // first check reads the new state.
        MuteHolder.muteStart(targetAppUserId, muteType);

        // Polls MuteHolder once a second for up to getTimeout() seconds; takeWhile ends early as
        // soon as the mute is reported finished. For example, with a 5-second timeout and a finish
        // seen at 3 seconds, the stream completes at the third tick. The request above and this
        // polling report on their own, so one mute call can reach the callback more than once.
        Observable.interval(1, TimeUnit.SECONDS)
                .take(xrtcCallback.getTimeout(), TimeUnit.SECONDS)
                .takeWhile(time -> !MuteHolder.isMuteFinished(targetAppUserId, muteType))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Long aLong) {

                    }

                    // The interval source itself has no failure path, so this covers only errors
                    // raised inside the pipeline.
                    @Override
                    public void onError(Throwable e) {
                        xrtcCallback.onError(new XRTCException("mute. wait mute finished failed.", e));
                    }

                    @Override
                    public void onComplete() {
                        // Both the time limit and takeWhile end the stream with onComplete, so
                        // MuteHolder is checked again to tell a finished mute from a timeout.
                        if (MuteHolder.isMuteFinished(targetAppUserId, muteType)) {
                            Log.i(TAG, "mute. wait mute finished succeed.");
                            xrtcCallback.onComplete();
                        } else {
                            xrtcCallback.timeout("mute. wait mute finished timeout.");
                        }
                    }
                });
    }

    /**
     * 服务端推送开启/关闭他人指定媒体流结束
     *
     * @param isMute            开启/关闭
     * @param targetAppUserId   目标用户应用ID
     * @param muteType          媒体类型：视频/音频/双向 {@link MuteType}
     * @param xrtcCallback        XRTC指定媒体禁/开启完成回调 {@link IXRTCCompletionCallback}
     */
    public void muteFinished(boolean isMute, String targetAppUserId, MuteType muteType, IXRTCCompletionCallback xrtcCallback) {
        Log.i(TAG, "muteFinished()");

        // Reports to the server that a mute or unmute of the target has finished, using the room
        // id from appInfo; only a SUCCESS code completes the callback.
        XRTCHttpClient.getInstance(application, isTest)
                // post muteFinished to api server
                .muteFinished(appInfo.getAppId(), appInfo.getAppUserId(), appInfo.getAppRoomId(), targetAppUserId, muteType, isMute)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(xrtcResult -> {
                    if (ResultCode.SUCCESS.equals(xrtcResult.getCode())) {
                        xrtcCallback.onComplete();
                    } else {
                        xrtcCallback.onError(new XRTCException("muteFinished. request to api got error: " + xrtcResult.getMessage()));
                    }
                }, throwable -> {
                    xrtcCallback.onError(new XRTCException("muteFinished. request to api failed.", throwable));
                });
    }

    /**
     * 将目标用户踢出房间
     *
     * @param targetAppUserId   目标用户应用ID
     * @param xrtcCallback        XRTC踢人回调 {@link IXRTCTimeoutCallback}
     */
    public void kickOut(String targetAppUserId, IXRTCTimeoutCallback xrtcCallback) {
        Log.i(TAG, "kickOut()");

        // Same request and timeout pattern as mute, with no media type. A SUCCESS code only logs,
        // and the result comes from polling KickOutHolder below.
        XRTCHttpClient.getInstance(application, isTest)
                // post kickOut to api server
                .kickOut(appInfo.getAppId(), appInfo.getAppUserId(), appInfo.getAppRoomId(), targetAppUserId)
                .subscribeOn(Schedulers.io())
                .timeout(xrtcCallback.getTimeout(), TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(xrtcResult -> {
                    if (ResultCode.SUCCESS.equals(xrtcResult.getCode())) {
                        Log.i(TAG, "kickOut. request to api succeed.");
                    } else {
                        xrtcCallback.onError(new XRTCException("kickOut. request to api got error: " + xrtcResult.getMessage()));
                    }
                }, throwable -> {
                    // A TimeoutException from the timeout operator is reported through timeout();
                    // any other failure is wrapped as an error.
                    if (throwable instanceof TimeoutException) {
                        xrtcCallback.timeout("kickOut. request to api timeout.");
                    } else {
                        xrtcCallback.onError(new XRTCException("kickOut. request to api failed.", throwable));
                    }
                });

        // The target is marked as pending before polling starts, so isKickOutFinished reads the
        // new state from the first tick.
        KickOutHolder.kickOutStart(targetAppUserId);

        // Once-a-second polling bounded by getTimeout() seconds that stops early as soon as
        // KickOutHolder reports the kick-out finished.
        Observable.interval(1, TimeUnit.SECONDS)
                .take(xrtcCallback.getTimeout(), TimeUnit.SECONDS)
                .takeWhile(time -> !KickOutHolder.isKickOutFinished(targetAppUserId))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Long aLong) {

                    }

                    @Override
                    public void onError(Throwable e) {
                        xrtcCallback.onError(new XRTCException("kickOut. wait kickOut finished failed.", e));
                    }

                    @Override
                    public void onComplete() {
                        // The time limit and the early stop both complete the stream, so the
                        // holder is checked again to choose between onComplete and timeout().
                        if (KickOutHolder.isKickOutFinished(targetAppUserId)) {
                            Log.i(TAG, "kickOut. wait kickOut finished succeed.");
                            xrtcCallback.onComplete();
                        } else {
                            xrtcCallback.timeout("kickOut. wait kickOut finished timeout.");
                        }
                    }
                });
    }

    /**
     * 服务端推送将目标用户踢出房间结束
     *
     * @param targetAppUserId   目标用户应用ID
     * @param xrtcCallback        XRTC踢人完成回调 {@link IXRTCCompletionCallback}
     */
    public void kickOutFinished(String targetAppUserId, IXRTCCompletionCallback xrtcCallback) {
        Log.i(TAG, "kickOut()");

        // Reports to the server that the kick-out of the target has finished, using the stored
        // room id; only a SUCCESS code completes the callback.
        XRTCHttpClient.getInstance(application, isTest)
                // post kickOutFinished to api server
                .kickOutFinished(appInfo.getAppId(), appInfo.getAppUserId(), appInfo.getAppRoomId(), targetAppUserId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(xrtcResult -> {
                    if (ResultCode.SUCCESS.equals(xrtcResult.getCode())) {
                        xrtcCallback.onComplete();
                    } else {
                        xrtcCallback.onError(new XRTCException("kickOutFinished. request to api got error: " + xrtcResult.getMessage()));
                    }
                }, throwable -> {
                    xrtcCallback.onError(new XRTCException("kickOutFinished. request to api failed.", throwable));
                });
    }

    /**
     * 开启/关闭本地媒体
     *
     * @param muteType  本地媒体类型 {@link MuteType}
     * @param isMute    开启/关闭
     */
    public void muteSelf(MuteType muteType, boolean isMute) {
        Log.i(TAG, "muteSelf()");

        // Acts on local capture only and sends no server request, unlike mute, which targets
        // another user.
        XRTCRtcClient.getInstance(application).muteSelf(muteType, isMute);
    }

    /**
     * 开始视频录制
     *
     * @param xrtcCallback  XRTC视频录制回调 {@link IXRTCCompletionCallback}
     */
    public void startRecord(IXRTCCompletionCallback xrtcCallback) {
        Log.i(TAG, "startRecord()");

        // Sends the room id from appInfo, which is null before enterRoom and after leaveRoom.
        XRTCHttpClient.getInstance(application, isTest)
                // post startRecord to api server
                .startRecord(appInfo.getAppId(), appInfo.getAppUserId(), appInfo.getAppRoomId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(xrtcResult -> {
                    if (ResultCode.SUCCESS.equals(xrtcResult.getCode())) {
                        xrtcCallback.onComplete();
                    } else {
                        xrtcCallback.onError(new XRTCException("startRecord. request to api got error: " + xrtcResult.getMessage()));
                    }
                }, throwable -> {
                    xrtcCallback.onError(new XRTCException("startRecord. request to api failed.", throwable));
                });
    }

    /**
     * 结束视频录制
     *
     * @param xrtcCallback  XRTC视频录制回调 {@link IXRTCCompletionCallback}
     */
    public void stopRecord(IXRTCCompletionCallback xrtcCallback) {
        Log.i(TAG, "startRecord()");

        // Uses the same room id from appInfo as startRecord.
        XRTCHttpClient.getInstance(application, isTest)
                // post stopRecord to api server
                .stopRecord(appInfo.getAppId(), appInfo.getAppUserId(), appInfo.getAppRoomId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(xrtcResult -> {
                    if (ResultCode.SUCCESS.equals(xrtcResult.getCode())) {
                        xrtcCallback.onComplete();
                    } else {
                        xrtcCallback.onError(new XRTCException("stopRecord. request to api got error: " + xrtcResult.getMessage()));
                    }
                }, throwable -> {
                    xrtcCallback.onError(new XRTCException("stopRecord. request to api failed.", throwable));
                });
    }

    /**
     * 开始音量大小监控
     */
    public void startSoundLevelMonitor() {
        Log.i(TAG, "startSoundLevelMonitor()");

        // Starts sound-level monitoring in the RTC client; stopSoundLevelMonitor ends it.
        XRTCRtcClient.getInstance(application).startSoundLevelMonitor();
    }

    /**
     * 结束音量大小监控
     */
    public void stopSoundLevelMonitor() {
        Log.i(TAG, "stopSoundLevelMonitor()");

        XRTCRtcClient.getInstance(application).stopSoundLevelMonitor();
    }

    /**
     * 设置采集音量
     *
     * @param volume    设置采集音量（0-100）
     */
    public void setCaptureVolume(int volume) {
        Log.i(TAG, "setCaptureVolume()");

        // The volume is passed through as given; this method does no clamping to the documented
        // 0–100 range.
        XRTCRtcClient.getInstance(application).setCaptureVolume(volume);
    }

    /**
     * 设置播放音量
     *
     * @param streamId  远程视频流ID
     * @param volume    设置播放音量（0-100）
     */
    public void setStreamVolume(String streamId, int volume) {
        Log.i(TAG, "setStreamVolume()");

        // Changes playback volume for one remote stream only; setAllStreamVolume covers every
        // stream.
        XRTCRtcClient.getInstance(application).setStreamVolume(streamId, volume);
    }

    /**
     * 设置所有流播放音量
     *
     * @param volume    设置播放音量（0-100）
     */
    public void setAllStreamVolume(int volume) {
        Log.i(TAG, "setAllStreamVolume()");

        // Applies one playback volume to every stream, with no clamping done here.
        XRTCRtcClient.getInstance(application).setAllStreamVolume(volume);
    }

    /**
     * 暂停音频模块
     */
    public void pauseAudioModule() {
        Log.i(TAG, "pauseAudioModule()");

        // Pausing and resuming both go straight to the RTC client; this class keeps no paused
        // state.
        XRTCRtcClient.getInstance(application).pauseAudioModule();
    }

    /**
     * 恢复音频模块
     */
    public void resumeAudioModule() {
        Log.i(TAG, "resumeAudioModule()");

        XRTCRtcClient.getInstance(application).resumeAudioModule();
    }

    /**
     * 发送音频数据
     *
     * @param buff          数据存储数组
     * @param offsetInBytes 数据存储数组有效数据偏移量
     * @param sizeInBytes   数据存储数组有效数据长度
     */
    public void sendAudioData(byte[] buff, final int offsetInBytes, final int sizeInBytes) {
        // No logging here, unlike most other methods. The valid bytes are buff[offsetInBytes] up
        // to buff[offsetInBytes + sizeInBytes - 1].
        XRTCRtcClient.getInstance(application).sendAudioData(buff, offsetInBytes, sizeInBytes);
    }

    /**
     * 获取XRTC Token回调
     *
     * @return XRTC Token回调
     */
    public IXRTCTokenListener getXrtcTokenListener() {
        // Set at the start of init even if init later fails, and left in place by unInit.
        return xrtcTokenListener;
    }

    /**
     * 获取XRTC回调
     *
     * @return XRTC回调
     */
    public IXRTCListener getListener() {
        // Null before a successful init and after a successful unInit.
        return listener;
    }

    /**
     * 校验是否可用XRTC服务
     *
     * @param cId              企业ID
     * @param appId            应用ID
     * @param checkCallback 校验完成回调 {@link ICheckCallback}
     */
    public static void readyToUse(String cId, Integer appId, ICheckCallback checkCallback) {
        Log.i(TAG, "readyToUse()");

        // Static, so it needs no instance or init. A null result counts as false, and any failure
        // also gives false, so the callback only ever receives onComplete.
        EnableClient.getInstance(isTest)
                .isEnabled(cId, appId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aBoolean -> checkCallback.onComplete(aBoolean != null && aBoolean),
                        throwable -> checkCallback.onComplete(false));
    }

    /**
     * 创建XRTC实例
     *
     * @return XRTC实例 {@link XRTC}
     */
    public static XRTC getInstance(Application application) {
        // Double-checked lazy creation under the class lock. Once the instance exists, the
        // application argument of later calls is ignored.
        if (instance == null) {
            synchronized (XRTC.class) {
                if (instance == null) {
                    instance = new XRTC(application);
                }
            }
        }

        return instance;
    }
}
