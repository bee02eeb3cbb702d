/*
 * The lowercase constants are exactly the strings that name() returns and valueOf accepts.
 */
package com.zaltanex.xrtclibrary.model.type;

/**
 * 静音类型：视频，麦克风，扬声器
 */
public enum MuteType {
    video,
    microphone,
    speaker
}
