// Stand-in for the Zego AV kit's ZegoExternalAudioDevice: keeps the audio source per channel, the capture state, and
// a copy of every frame handed in while capturing (readable with getReceivedFrames()).
package com.zego.zegoavkit2.audiodevice;

import com.zego.zegoavkit2.entities.ZegoAudioFrame;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ZegoExternalAudioDevice {

    private static final Map<Integer, Integer> sources = new HashMap<>();
    private static final List<ZegoAudioFrame> receivedFrames = new ArrayList<>();
    private static boolean capturing;

    public static synchronized void setAudioSource(int channel, int source) {
        sources.put(channel, source);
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
     * The source last set for the channel, or -1 (internal capture) if none was set.
     */
    public static synchronized int getAudioSource(int channel) {
        Integer source = sources.get(channel);
        return source == null ? -1 : source;
    }

    public static synchronized boolean isCapturing() {
        return capturing;
    }

    /**
     * Copies of the frames received while capturing, oldest first.
     */
    public static synchronized List<ZegoAudioFrame> getReceivedFrames() {
        return new ArrayList<>(receivedFrames);
    }

    public static synchronized void reset() {
        sources.clear();
        receivedFrames.clear();
        capturing = false;
    }
}
