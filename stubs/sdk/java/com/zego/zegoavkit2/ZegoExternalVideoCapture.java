// Stand-in for the Zego AV kit's ZegoExternalVideoCapture: takes the external capture factory, which nothing here
// reads back.
package com.zego.zegoavkit2;

public class ZegoExternalVideoCapture {

    public static void setVideoCaptureFactory(ZegoVideoCaptureFactory factory, int channel) {
    }
}
