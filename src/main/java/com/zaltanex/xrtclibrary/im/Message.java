package com.zaltanex.xrtclibrary.im;

import com.google.gson.JsonObject;

import java.io.Serializable;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.Accessors;

/**
 * IM消息主体.
 */
@EqualsAndHashCode
@Setter
@Accessors(chain = true)
@ToString
public class Message implements Serializable {

    /**
     * 发送消息的用户ID.
     */
    @Getter
    private String fromAppUserId;

    /**
     * 消息类型.
     */
    @Getter
    private MessageType type;

    /**
     * 消息体.
     */
    @Getter
    private JsonObject content;
}
