// Stand-in for the Zego LiveRoom SDK's ZegoAvConfig: keeps the capture width set on it.
package com.zego.zegoliveroom.constants;

public class ZegoAvConfig {

    private int captureWidth;

    /**
     * The level is ignored, though the SDK presets its video settings from it.
     */
    public ZegoAvConfig(int level) {
    }

    public void setVideoCaptureResolution(int width, int height) {
        captureWidth = width;
    }

    public void setVideoEncodeResolution(int width, int height) {
    }

    // State readout for tests.

    public int getVideoCaptureWidth() {
        return captureWidth;
    }
}
