package com.zaltanex.xrtclibrary;

import com.zaltanex.xrtclibrary.im.IXRTCMessageListener;
import com.zaltanex.xrtclibrary.rtc.IXRTCEventListener;

/**
 * XRTC回调
 *
 */
public interface IXRTCListener extends IXRTCEventListener, IXRTCMessageListener, IXRTCTokenListener, IXRTCDataListener {
}
