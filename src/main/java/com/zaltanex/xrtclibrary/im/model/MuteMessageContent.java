/*
 * Serializable holder of two strings, a MuteType and a Boolean flag that also admits null; Lombok
 * setters return this, including setIsMute, for chaining.
 */
package com.zaltanex.xrtclibrary.im.model;

import com.zaltanex.xrtclibrary.model.type.MuteType;

import java.io.Serializable;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class MuteMessageContent implements Serializable {

    private String operateAppUserId;

    private String operateAppUserName;

    private MuteType muteType;
    /**
     * true-禁言，false-取消禁言
     */
    private Boolean isMute;
}
