/*
 * Receives room broadcast messages and member state changes that BizLivePresenter's IM callback
 * forwards.
 */
package com.zaltanex.io.zegoavapplication.interfaces;

import com.zego.zegoliveroom.entity.ZegoRoomMessage;
import com.zego.zegoliveroom.entity.ZegoUserState;

public interface OnImListener {
    void onRecvRoomMessage(String roomId, ZegoRoomMessage[] messageList);

    void onUserUpdate(ZegoUserState[] zegoUserStates, int type);
}
