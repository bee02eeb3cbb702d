package com.zaltanex.xrtclibrary.im;

import com.zaltanex.xrtclibrary.model.type.MuteType;

/**
 * 消息接收监听器.
 */
public interface IXRTCMessageListener {

    /**
     * 房间内嘉宾被踢出.
     *
     * @param operateAppUserId   操作用户ID.
     * @param operateAppUserName 操作用户名.
     */
    void onKickedOut(String operateAppUserId, String operateAppUserName);

    /**
     * 被踢出的房间内嘉宾收到确认消息.
     *
     * @param targetAppUserId 目标用户ID.
     */
    void onKickedOutFinish(String targetAppUserId);

    /**
     * 嘉宾被静音.
     *
     * @param type               静音类型.
     * @param isMute             是否静音.
     * @param operateAppUserId   操作用户ID.
     * @param operateAppUserName 操作用户名.
     */
    void onSelfMuted(MuteType type, Boolean isMute, String operateAppUserId, String operateAppUserName);

    /**
     * 主播邀请嘉宾.
     *
     * @param appRoomId       appRoomId.
     * @param hostAppUserId   主播UserId.
     * @param hostAppUserName 主播UserName.
     */
    void onInvited(String appRoomId, String hostAppUserId, String hostAppUserName);

    /**
     * 主播撤销邀请.
     *
     * @param appRoomId     appRoomId.
     * @param hostAppUserId 主播UserId.
     */
    void onDismissed(String appRoomId, String hostAppUserId);

    /**
     * 嘉宾接受邀请.
     *
     * @param appRoomId        appRoomId.
     * @param guestAppUserId   嘉宾UserId.
     * @param guestAppUserName 嘉宾UserName.
     */
    void onAccepted(String appRoomId, String guestAppUserId, String guestAppUserName);

    /**
     * 嘉宾拒绝邀请.
     *
     * @param appRoomId        appRoomId.
     * @param guestAppUserId   嘉宾UserId.
     * @param guestAppUserName 嘉宾UserName.
     */
    void onRejected(String appRoomId, String guestAppUserId, String guestAppUserName);

    /**
     * 录制开始.
     *
     * @param appRoomId appRoomId.
     */
    void onRecordStarted(String appRoomId);

    /**
     * 录制结束.
     *
     * @param appRoomId appRoomId.
     */
    void onRecordStopped(String appRoomId);
}
