// Stand-in for the Zego AV kit's sound level callback: levels of played streams and of the local capture.
package com.zego.zegoavkit2.soundlevel;

public interface IZegoSoundLevelCallback {
    void onSoundLevelUpdate(ZegoSoundLevelInfo[] soundLevelInfos);

    void onCaptureSoundLevelUpdate(ZegoSoundLevelInfo soundLevelInfo);
}
