// Stand-in for the Zego LiveRoom SDK's ZegoExtPrepSet: the frame format asked of the audio pre-processing callback.
package com.zego.zegoliveroom.entity;

public class ZegoExtPrepSet {
    public boolean encode;
    public int sampleRate;
    public int channel;
    public int samples;
}
