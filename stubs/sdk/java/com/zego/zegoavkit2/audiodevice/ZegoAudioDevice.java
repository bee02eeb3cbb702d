// Stand-in for the Zego AV kit's ZegoAudioDevice: takes the stereo capture setting, which nothing here reads back.
package com.zego.zegoavkit2.audiodevice;

public class ZegoAudioDevice {

    public static void enableCaptureStereo(int stereo) {
    }
}
