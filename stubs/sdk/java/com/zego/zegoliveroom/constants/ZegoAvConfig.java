// Stand-in for the Zego LiveRoom SDK's ZegoAvConfig: a quality level and the capture/encode resolutions set on it.
package com.zego.zegoliveroom.constants;

public class ZegoAvConfig {

    private final int level;
    private int captureWidth;
    private int captureHeight;
    private int encodeWidth;
    private int encodeHeight;

    public ZegoAvConfig(int level) {
        this.level = level;
    }

    public void setVideoCaptureResolution(int width, int height) {
        captureWidth = width;
        captureHeight = height;
    }

    public void setVideoEncodeResolution(int width, int height) {
        encodeWidth = width;
        encodeHeight = height;
    }

    // State readout for tests.

    public int getLevel() {
        return level;
    }

    public int getVideoCaptureWidth() {
        return captureWidth;
    }

    public int getVideoCaptureHeight() {
        return captureHeight;
    }

    public int getVideoEncodeWidth() {
        return encodeWidth;
    }

    public int getVideoEncodeHeight() {
        return encodeHeight;
    }
}
