/*
 * Serializable holder of two strings, a MuteType and a Boolean flag; the wrapper Boolean can also
 * be null, and Lombok names its accessors getIsMute and setIsMute.
 */
package com.zaltanex.xrtclibrary.im.model;

import com.zaltanex.xrtclibrary.model.type.MuteType;

import java.io.Serializable;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class MuteFinishedMessageContent implements Serializable {

    private String targetAppUserId;

    private String targetAppUserName;

    private MuteType muteType;
    /**
     * true-禁言，false-取消禁言
     */
    private Boolean isMute;
}
