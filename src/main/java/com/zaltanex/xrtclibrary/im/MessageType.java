/*
 * Names each IM message kind; XRTCMessageListener.onMessage has one case per constant.
 */
package com.zaltanex.xrtclibrary.im;

/**
 * 消息类型.
 */
public enum MessageType {
    invite,
    dismiss,
    accept,
    reject,
    mute,
    mute_finished,
    kick_out,
    kick_out_finished,
    record_started,
    record_stopped,
}
