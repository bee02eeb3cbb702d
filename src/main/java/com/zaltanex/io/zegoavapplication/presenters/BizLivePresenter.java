/*
 * Routes ZegoLiveRoom SDK events to whichever app listeners are registered at the moment. init
 * installs publisher, player, room and IM callbacks on the ZegoLiveRoom that ZegoApiManager
 * supplies when the single instance is built. Each callback copies its volatile listener field
 * into a local before the null check, so a listener cleared from another thread between the check
 * and the call cannot cause a null call. Publish and play states split on stateCode into success
 * and stop calls, stream updates split by type into added and removed, and IM messages and member
 * changes pass through unchanged. Many other SDK events are only logged or ignored.
 */
package com.zaltanex.io.zegoavapplication.presenters;

import android.util.Log;

import com.zaltanex.io.zegoavapplication.Log.AVLog;
import com.zaltanex.io.zegoavapplication.ZegoApiManager;
import com.zaltanex.io.zegoavapplication.interfaces.OnChatRoomListener;
import com.zaltanex.io.zegoavapplication.interfaces.OnImListener;
import com.zaltanex.io.zegoavapplication.interfaces.OnLiveRoomListener;
import com.zaltanex.io.zegoavapplication.interfaces.OnVideoLiveListener;
import com.zaltanex.io.zegoavapplication.interfaces.StreamCallback;
import com.zaltanex.io.zegoavapplication.utils.GsonUtils;
import com.zego.zegoliveroom.ZegoLiveRoom;
import com.zego.zegoliveroom.callback.IZegoLivePlayerCallback;
import com.zego.zegoliveroom.callback.IZegoLivePublisherCallback;
import com.zego.zegoliveroom.callback.IZegoRoomCallback;
import com.zego.zegoliveroom.callback.im.IZegoIMCallback;
import com.zego.zegoliveroom.entity.ZegoBigRoomMessage;
import com.zego.zegoliveroom.entity.ZegoPlayStreamQuality;
import com.zego.zegoliveroom.entity.ZegoPublishStreamQuality;
import com.zego.zegoliveroom.entity.ZegoRoomInfo;
import com.zego.zegoliveroom.entity.ZegoRoomMessage;
import com.zego.zegoliveroom.entity.ZegoStreamInfo;
import com.zego.zegoliveroom.entity.ZegoUserState;

import java.util.HashMap;

public class BizLivePresenter {
    private final String TAG = BizLivePresenter.class.getSimpleName();

    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile BizLivePresenter sInstance;

    /**
     * Fetched once in the constructor; every callback in initCallback is registered on this
     * object.
     */
    private ZegoLiveRoom mZegoLiveRoom;

    private volatile OnChatRoomListener mChatRoomListener = null;
    private volatile OnImListener mImListener = null;  //IM成员上下线回调、广播消息回调

    //视频连麦 响应回调
    private volatile OnVideoLiveListener mVideoLiveListener = null;

    //房间流变化通知 回调
    private volatile OnLiveRoomListener mLiveRoomListener = null;

    //流更新
    private volatile StreamCallback streamCallback = null;  //流更新监听

    private volatile boolean mIsVideoChatting = false; //是否处于连麦状态
    private volatile boolean mHaveBeenLogined = false;


    private BizLivePresenter() {
        mZegoLiveRoom = ZegoApiManager.getInstance().getZegoLiveRoom();
    }

    /**
     * 单例
     *
     * @return 返回 BizLivePresenter 实例
     */
    public static BizLivePresenter getInstance() {
        // The first check skips the lock on the common path; the second, inside the lock, stops
        // two threads that both saw null from each creating an instance.
        if (sInstance == null) {
            synchronized (BizLivePresenter.class) {
                if (sInstance == null) {
                    sInstance = new BizLivePresenter();
                }
            }
        }
        return sInstance;
    }

    /**
     * Read only in onStreamUpdated, for removals whose userID starts with c_; passing null turns
     * that notice off.
     */
    public void setStreamUpdate(StreamCallback streamCallback) {
        this.streamCallback = streamCallback;
    }

    /**
     * 设置视频连麦回调监听
     */
    public void setVideoLiveListener(OnVideoLiveListener videoLiveListener) {
        // The logged boolean is true when the listener is being cleared.
        AVLog.i(TAG, "setVideoLiveListener 设置视频回调" + (videoLiveListener == null));
        mVideoLiveListener = videoLiveListener;
    }

    /**
     * 设置房间流变化监听
     */
    public void setLiveRoomListener(OnLiveRoomListener liveRoomListener) {
        AVLog.i(TAG, "setLiveRoomListener 设置房间回调");
        mLiveRoomListener = liveRoomListener;
    }

    public void setIMListener(OnImListener imListener) {
        AVLog.i(TAG, "setLiveRoomListener 设置IM回调");
        mImListener = imListener;
    }


    /**
     * Listeners may be set before or after this call, since the callbacks read the listener fields
     * when each event arrives.
     */
    public void init() {
        AVLog.e(TAG, "init");
        initCallback();
    }

    /**
     * 初始化 回调接口 聊天室、主播、观众、房间回调接口.
     */
    private void initCallback() {
        AVLog.e(TAG, "initCallback 初始化 回调接口 聊天室、主播、观众、房间回调接口.");
        // Publisher callback: forwards publish state and quality to the video listener, while join
        // requests and capture events are only logged or ignored.
        mZegoLiveRoom.setZegoLivePublisherCallback(new IZegoLivePublisherCallback() {
            @Override
            public void onPublishStateUpdate(int stateCode, String streamID,
                                             HashMap<String, Object> hashMap) {
                AVLog.e(TAG, "onPublishStateUpdate 推流状态回调 stateCode：" + stateCode + ",streamID:" + streamID);
                OnVideoLiveListener videoLiveListener = mVideoLiveListener;
                if (videoLiveListener != null) {
                    // Zero means success; any other code is passed through unchanged, so stateCode
                    // 3 becomes onPublishStop(3, streamID).
                    if (stateCode == 0) {
                        //推送成功
                        videoLiveListener.onPublishSucc(streamID, hashMap);
                    } else {
                        //推流失败
                        videoLiveListener.onPublishStop(stateCode, streamID);
                    }
                }
            }

            @Override
            public void onJoinLiveRequest(int seq, String fromUserId,
                                          String fromUserName, String roomId) {
                Log.i(TAG, "onJoinLiveRequest 收到连麦请求 fromUserID：" + fromUserId + ",roomID:" + roomId);
            }

            @Override
            public void onPublishQualityUpdate(String streamId, ZegoPublishStreamQuality
                    zegoPublishStreamQuality) {
                Log.i(TAG, "onPublishQulityUpdate 推流质量更新 streamID：" + streamId + ",quality:" + zegoPublishStreamQuality.quality
                        + ",videoFPS:" + zegoPublishStreamQuality.vcapFps + ",videoBitrate:" + zegoPublishStreamQuality.vkbps);
                OnVideoLiveListener videoLiveListener = mVideoLiveListener;
                if (videoLiveListener != null) {
                    videoLiveListener.onPublishQulityUpdate(streamId, zegoPublishStreamQuality);
                }
            }

            @Override
            public void onCaptureVideoSizeChangedTo(int width, int height) {
                Log.i(TAG, "onCaptureVideoSizeChangedTo 采集视频的宽度和高度变化通知 width：" + width + ",height:" + height);
            }

            @Override
            public void onCaptureAudioFirstFrame() {

            }

            @Override
            public void onCaptureVideoFirstFrame() {

            }
        });


        // Mirrors the publisher callback: play state splits on stateCode 0, quality is forwarded,
        // and invite, end-join and size events are only logged.
        mZegoLiveRoom.setZegoLivePlayerCallback(new IZegoLivePlayerCallback() {
            @Override
            public void onPlayStateUpdate(int stateCode, String streamID) {
                AVLog.e(TAG, "onPlayStateUpdate 拉流状态更新. stateCode：" + stateCode + ",streamID:" + streamID);
                OnVideoLiveListener videoLiveListener = mVideoLiveListener;
                if (videoLiveListener != null) {
                    if (stateCode == 0) {
                        //拉流成功
                        videoLiveListener.onPlaySucc(streamID);
                    } else {
                        //拉流失败
                        videoLiveListener.onPlayStop(stateCode, streamID);
                    }
                }
            }

            @Override
            public void onPlayQualityUpdate(String streamId, ZegoPlayStreamQuality zegoPlayStreamQuality) {
                Log.i(TAG, "onPublishQulityUpdate 拉流质量更新 streamID：" + streamId + ",quality:" + zegoPlayStreamQuality.quality
                        + ",videoFPS:" + zegoPlayStreamQuality.vnetFps + ",videoBitrate:" + zegoPlayStreamQuality.akbps);
                OnVideoLiveListener videoLiveListener = mVideoLiveListener;
                if (videoLiveListener != null) {
                    videoLiveListener.onPlayQualityUpdate(streamId, zegoPlayStreamQuality);
                }
            }

            @Override
            public void onInviteJoinLiveRequest(int seq, String fromUserId, String fromUserName, String roomId) {
                Log.e(TAG, "onInviteJoinLiveRequest 收到连麦请求 fromUserID：" + fromUserId + ",roomID:" + roomId);
            }

            @Override
            public void onRecvEndJoinLiveCommand(String fromUserId, String fromUserName, String roomId) {
                Log.e(TAG, "onRecvEndJoinLiveCommand 结束连麦请求结果 fromUserID：" + fromUserId + ",roomID:" + roomId);
            }

            @Override
            public void onVideoSizeChangedTo(String streamId, int width, int height) {
                Log.e(TAG, "onVideoSizeChangedTo 采集视频的宽度和高度变化通知 width：" + width + ",height:" + height);
            }

        });

        // Room callback: disconnects and stream list changes go to the room listener; kick-out,
        // extra-info and custom-command events are only logged, and temp-broken, reconnect and
        // room-info events are ignored.
        mZegoLiveRoom.setZegoRoomCallback(new IZegoRoomCallback() {
            @Override
            public void onKickOut(int i, String s, String s1) {
                AVLog.e(TAG, "onKickOut 因为登陆抢占原因等被挤出房间.");
            }


            @Override
            public void onDisconnect(int errorCode, String roomID) {
                Log.e(TAG, "onDisconnect 与 server 断开.roomID." + roomID);
                OnLiveRoomListener roomListener = mLiveRoomListener;
                if (roomListener != null) {
                    roomListener.onDisconnect(errorCode, roomID);
                }
            }

            @Override
            public void onStreamUpdated(int type, ZegoStreamInfo[] streamList, String roomID) {
                // 2001: 增加流, 2002: 删除流
                AVLog.e(TAG, "onStreamUpdated 房间流列表更新 type：" + (type == 2001 ? "增加流" : "删除流"));
                OnLiveRoomListener roomListener = mLiveRoomListener;
                // With no room listener set, stream changes are dropped, and so is the
                // streamCallback notice below.
                if (roomListener != null) {
                    // Types other than 2001 and 2002 reach no listener.
                    if (type == 2001) {
                        roomListener.onStreamAdded(streamList, roomID);
                    } else if (type == 2002) {
                        roomListener.onStreamDeleted(streamList, roomID);
                        //删除流时 userID 以 c_ 开头则额外通知流更新
                        for (ZegoStreamInfo streamInfo : streamList) {
                            if (streamInfo.userID.startsWith("c_")) {
                                StreamCallback callback = streamCallback;
                                if (callback != null) {
                                    callback.onStreamUpdated();
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onStreamExtraInfoUpdated(ZegoStreamInfo[] zegoStreamInfos, String s) {
                Log.e(TAG, "onStreamExtraInfoUpdated 更新流的额外信息.");
            }

            @Override
            public void onRecvCustomCommand(String userId, String userName, String content, String roomId) {
                AVLog.e(TAG, "onRecvCustomCommand 收到自定义消息.userId=" + userId + ",userName" + userName + ",content=" + content + ",roomId" + roomId);
            }

            @Override
            public void onTempBroken(int i, String s) {

            }

            @Override
            public void onReconnect(int i, String s) {

            }

            @Override
            public void onRoomInfoUpdated(ZegoRoomInfo zegoRoomInfo, String s) {

            }
        });

        // IM callback: room broadcasts and member updates go to the IM listener, while online
        // counts and big-room messages are ignored.
        mZegoLiveRoom.setZegoIMCallback(new IZegoIMCallback() {
            @Override
            public void onUpdateOnlineCount(String s, int i) {

            }

            @Override
            public void onRecvRoomMessage(String roomID, ZegoRoomMessage[] zegoRoomMessages) {
                // The whole message array is serialized with GsonUtils for this log line on every
                // broadcast, even when no listener is set.
                AVLog.e(TAG, "收到房间的广播消息. zegoRoomMessages:" + GsonUtils.parseObjectToString(zegoRoomMessages));
                OnImListener imListener = mImListener;
                if (imListener != null) {
                    imListener.onRecvRoomMessage(roomID, zegoRoomMessages);
                }
            }

            @Override
            public void onRecvBigRoomMessage(String s, ZegoBigRoomMessage[] zegoBigRoomMessages) {

            }

            @Override
            public void onUserUpdate(ZegoUserState[] zegoUserStates, int updateType) {
                AVLog.e(TAG, "房间成员更新回调. onUserUpdate zegoUserStates:" + GsonUtils.parseObjectToString(zegoUserStates) + ",i:" + updateType);
                OnImListener imListener = mImListener;
                if (imListener != null) {
                    // The SDK's update type reaches the listener unchanged as type.
                    imListener.onUserUpdate(zegoUserStates, updateType);
                }
            }
        });
    }

    public void setVideoChatState(boolean isVideoChatting) {
        mIsVideoChatting = isVideoChatting;
    }
}
