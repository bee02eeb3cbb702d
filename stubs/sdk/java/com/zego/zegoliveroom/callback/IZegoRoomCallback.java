// Stand-in for the Zego LiveRoom SDK's room callback: connection, stream list and custom command events.
package com.zego.zegoliveroom.callback;

import com.zego.zegoliveroom.entity.ZegoRoomInfo;
import com.zego.zegoliveroom.entity.ZegoStreamInfo;

public interface IZegoRoomCallback {
    void onKickOut(int reason, String roomID, String customReason);

    void onDisconnect(int errorCode, String roomID);

    void onReconnect(int errorCode, String roomID);

    void onTempBroken(int errorCode, String roomID);

    /**
     * type 2001: streams added, 2002: streams deleted.
     */
    void onStreamUpdated(int type, ZegoStreamInfo[] streamList, String roomID);

    void onStreamExtraInfoUpdated(ZegoStreamInfo[] streamList, String roomID);

    void onRoomInfoUpdated(ZegoRoomInfo roomInfo, String roomID);

    void onRecvCustomCommand(String userID, String userName, String content, String roomID);
}
