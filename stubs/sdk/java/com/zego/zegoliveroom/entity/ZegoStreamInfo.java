// Stand-in for the Zego LiveRoom SDK's ZegoStreamInfo: who publishes a stream, its id and its extra info.
package com.zego.zegoliveroom.entity;

public class ZegoStreamInfo {
    public String userID;
    public String userName;
    public String streamID;
    public String extraInfo;
}
