// Stand-in for the Zego AV kit's ZegoAudioFrame: one block of PCM audio and its format.
package com.zego.zegoavkit2.entities;

import java.nio.ByteBuffer;

public class ZegoAudioFrame {
    public int frameType;
    public int samples;
    public int bytesPerSample;
    public int channels;
    public int sampleRate;
    public ByteBuffer buffer;
    public int bufLen;
}
