/*
 * Declares the callbacks an RTC vendor backend uses to report room, stream, quality and
 * sound-level events. Peers who enter or leave arrive as bare user IDs, while room-join results,
 * stream events and sound levels arrive as UserInfo objects.
 */
package com.zaltanex.xrtclibrary.rtc;

import com.zaltanex.xrtclibrary.model.UserInfo;

import java.util.List;

/**
 * RTC回调接口，每个RTC厂商需处理以下回调并整理输出对应数据
 */
public interface IXRTCEventListener {

    void onEnterRoomSucceed(List<UserInfo> userInfos);

    void onEnterRoomFailed(Throwable exception);

    void onPublisherQualityUpdate(String quality);

    void onPlayerQualityUpdate(String streamId, String quality);

    void onOtherEnterRoom(String userId);

    void onOtherLeaveRoom(String userId);

    void onOtherStreamPublished(UserInfo userInfo);

    void onOtherStreamUnpublished(UserInfo userInfo);

    void onOtherSoundLevelUpdate(UserInfo userInfo, Integer soundLevel);
}
