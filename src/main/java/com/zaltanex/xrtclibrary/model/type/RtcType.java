/*
 * The RTC vendor choice, with lowercase constants that valueOf matches exactly.
 */
package com.zaltanex.xrtclibrary.model.type;

public enum  RtcType {
    tencent,zego,agora
}
