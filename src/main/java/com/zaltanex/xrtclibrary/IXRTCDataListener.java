package com.zaltanex.xrtclibrary;

/**
 * Receives the remote side's audio data. It is one of the interfaces IXRTCListener combines.
 */
public interface IXRTCDataListener {
    /**
     * 收到对端的音频数据
     *
     * @param bytes 音频数据
     */
    void onAudioData(byte[] bytes);

}
