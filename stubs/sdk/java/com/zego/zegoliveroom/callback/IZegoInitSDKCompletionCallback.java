// Stand-in for the Zego LiveRoom SDK's init completion callback: told the initSDK result (0 is success).
package com.zego.zegoliveroom.callback;

public interface IZegoInitSDKCompletionCallback {
    void onInitSDK(int errorCode);
}
