// Stand-in for the Zego LiveRoom SDK's ZegoPublishStreamQuality: the publish quality figures the app reads.
package com.zego.zegoliveroom.entity;

public class ZegoPublishStreamQuality {
    public int quality;
    public double vcapFps;
    public double vkbps;
}
