// Stand-in for the Zego AV kit's video capture factory type; the app only ever passes null.
package com.zego.zegoavkit2;

public abstract class ZegoVideoCaptureFactory {
}
