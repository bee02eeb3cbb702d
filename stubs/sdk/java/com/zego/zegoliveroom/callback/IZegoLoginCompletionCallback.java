// Stand-in for the Zego LiveRoom SDK's login callback: the login result and the streams already in the room.
package com.zego.zegoliveroom.callback;

import com.zego.zegoliveroom.entity.ZegoStreamInfo;

public interface IZegoLoginCompletionCallback {
    void onLoginCompletion(int errorCode, ZegoStreamInfo[] zegoStreamInfos);
}
