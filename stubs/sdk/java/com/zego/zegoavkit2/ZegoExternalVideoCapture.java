// Stand-in for the Zego AV kit's ZegoExternalVideoCapture: keeps the external capture factory set per channel.
package com.zego.zegoavkit2;

import java.util.HashMap;
import java.util.Map;

public class ZegoExternalVideoCapture {

    private static final Map<Integer, ZegoVideoCaptureFactory> factories = new HashMap<>();

    public static synchronized void setVideoCaptureFactory(ZegoVideoCaptureFactory factory, int channel) {
        if (factory == null) {
            factories.remove(channel);
        } else {
            factories.put(channel, factory);
        }
    }
}
