// Stand-in for the Zego LiveRoom SDK's IM callback: room messages and member updates.
package com.zego.zegoliveroom.callback.im;

import com.zego.zegoliveroom.entity.ZegoBigRoomMessage;
import com.zego.zegoliveroom.entity.ZegoRoomMessage;
import com.zego.zegoliveroom.entity.ZegoUserState;

public interface IZegoIMCallback {
    void onUserUpdate(ZegoUserState[] userStates, int updateType);

    void onRecvRoomMessage(String roomID, ZegoRoomMessage[] messages);

    void onRecvBigRoomMessage(String roomID, ZegoBigRoomMessage[] messages);

    void onUpdateOnlineCount(String roomID, int onlineCount);
}
