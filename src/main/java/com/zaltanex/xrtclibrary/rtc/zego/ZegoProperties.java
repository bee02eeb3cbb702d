package com.zaltanex.xrtclibrary.rtc.zego;

import java.io.Serializable;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 即构相关鉴权信息. Filled by Gson from the server's rtcProperties JSON, so field names must
 * match its keys.
 */
@Accessors(chain = true)
@Data
public class ZegoProperties implements Serializable {

    /**
     * 用户ID
     */
    private String userId;

    /**
     * 房间号
     */
    private String roomId;

    /**
     * 推流ID
     */
    private String streamId;

    /**
     * 即构后台注册时的应用ID
     */
    private Long appId;

    /**
     * 即构应用签名，64位十六进制文本（32字节）
     */
    private String appSign;

    /**
     * 是否使用即构测试环境
     */
    private Boolean useTestEnv;
}
