// Stand-in for the Zego AV kit's ZegoSoundLevelInfo: the sound level of one stream.
package com.zego.zegoavkit2.soundlevel;

public class ZegoSoundLevelInfo {
    public String streamID;
    public float soundLevel;
}
