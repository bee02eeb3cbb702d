/*
 * Receives room disconnects and stream additions or removals, which BizLivePresenter splits out by
 * the SDK's stream update type.
 */
package com.zaltanex.io.zegoavapplication.interfaces;

import com.zego.zegoliveroom.entity.ZegoStreamInfo;

public interface OnLiveRoomListener {
    void onDisconnect(int errorCode, String roomID);

    void onStreamAdded(ZegoStreamInfo[] streamList, String roomID);

    void onStreamDeleted(ZegoStreamInfo[] streamList, String roomID);
}
