/*
 * Holds the Tencent authentication data that XRTCRtcClient reads with Gson from the join
 * response's vendor properties JSON. Lombok @Data generates the getters, setters, equals, hashCode
 * and toString, and @Accessors(chain = true) makes each setter return this.
 */
package com.zaltanex.xrtclibrary.rtc.tencent;

import java.io.Serializable;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 腾讯相关鉴权信息
 */
@Accessors(chain = true)
@Data
public class TencentProperties implements Serializable {

    /**
     * 用户ID
     */
    private String userId;

    /**
     * 房间号
     */
    private String roomId;

    /**
     * 腾讯后台注册时的应用ID
     */
    private Integer appId;

    /**
     * 腾讯音视频后台UserSign及其过期时间
     */
    private Long userSignExpireAt;
    private String userSign;

    /**
     * 私有定义签名及其过期时间
     */
    private Long privateMapKeyExpireAt;
    private String privateMapKey;
}
