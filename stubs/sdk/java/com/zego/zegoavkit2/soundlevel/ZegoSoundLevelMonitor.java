// Stand-in for the Zego AV kit's ZegoSoundLevelMonitor: a singleton that passes sound levels to its callback while
// started. deliver() is where the levels arrive (tests call it in place of the SDK's measurement).
package com.zego.zegoavkit2.soundlevel;

public class ZegoSoundLevelMonitor {

    private static final ZegoSoundLevelMonitor instance = new ZegoSoundLevelMonitor();

    private volatile IZegoSoundLevelCallback callback;
    private volatile boolean started;

    private ZegoSoundLevelMonitor() {
    }

    public static ZegoSoundLevelMonitor getInstance() {
        return instance;
    }

    /**
     * The cycle is ignored: levels come only through deliver, while the SDK measures them and
     * reports them every cycle.
     */
    public void setCycle(int cycleMs) {
    }

    public void setCallback(IZegoSoundLevelCallback callback) {
        this.callback = callback;
    }

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }

    /**
     * Hands the levels to the callback on the calling thread, only while started and with a callback set.
     * Returns whether they were handed on.
     */
    public boolean deliver(ZegoSoundLevelInfo[] infos) {
        IZegoSoundLevelCallback cb = callback;
        if (!started || cb == null) {
            return false;
        }
        cb.onSoundLevelUpdate(infos);
        return true;
    }
}
