// Stand-in for the Zego AV kit's ZegoExternalAudioDevice: keeps the capture state and a copy of every frame handed in
// while capturing (readable with getReceivedFrames()).
package com.zego.zegoavkit2.audiodevice;

import com.zego.zegoavkit2.entities.ZegoAudioFrame;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class ZegoExternalAudioDevice {

    private static final List<ZegoAudioFrame> receivedFrames = new ArrayList<>();
    private static boolean capturing;

    /**
     * The source is ignored here, unlike Zego, where it selects where the channel's audio comes
     * from.
     */
    public static void setAudioSource(int channel, int source) {
    }

    public static synchronized void startCapture() {
        capturing = true;
    }

    public static synchronized void stopCapture() {
        capturing = false;
    }

    /**
     * Kept only while capturing. The frame is copied, bytes 0 to bufLen of its buffer included, because callers may
     * reuse the frame object for the next block.
     */
    public static synchronized void onRecordAudioFrame(ZegoAudioFrame frame) {
        if (!capturing) {
            return;
        }
        ZegoAudioFrame copy = new ZegoAudioFrame();
        copy.frameType = frame.frameType;
        copy.samples = frame.samples;
        copy.bytesPerSample = frame.bytesPerSample;
        copy.channels = frame.channels;
        copy.sampleRate = frame.sampleRate;
        copy.bufLen = frame.bufLen;
        if (frame.buffer != null) {
            byte[] data = new byte[frame.bufLen];
            for (int i = 0; i < data.length; i++) {
                data[i] = frame.buffer.get(i);
            }
            copy.buffer = ByteBuffer.wrap(data);
        }
        receivedFrames.add(copy);
    }

    // State readout for tests.

    /**
     * Copies of the frames received while capturing, oldest first.
     */
    public static synchronized List<ZegoAudioFrame> getReceivedFrames() {
        return new ArrayList<>(receivedFrames);
    }

    public static synchronized void reset() {
        receivedFrames.clear();
        capturing = false;
    }
}
