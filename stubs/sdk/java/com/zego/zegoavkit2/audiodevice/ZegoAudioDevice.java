// Stand-in for the Zego AV kit's ZegoAudioDevice: keeps the stereo capture setting.
package com.zego.zegoavkit2.audiodevice;

public class ZegoAudioDevice {

    private static volatile int captureStereo;

    public static void enableCaptureStereo(int stereo) {
        captureStereo = stereo;
    }
}
