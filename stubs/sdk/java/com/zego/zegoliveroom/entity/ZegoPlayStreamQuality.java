// Stand-in for the Zego LiveRoom SDK's ZegoPlayStreamQuality: the play quality figures the app reads.
package com.zego.zegoliveroom.entity;

public class ZegoPlayStreamQuality {
    public int quality;
    public double vnetFps;
    public double akbps;
}
