// Stand-in for the Zego LiveRoom SDK's audio pre-processing callback: each captured frame goes through it.
package com.zego.zegoliveroom.callback;

import com.zego.zegoavkit2.entities.ZegoAudioFrame;

public interface IZegoAudioPrepCallback {
    ZegoAudioFrame onAudioPrep(ZegoAudioFrame frame);
}
