/*
 * Serializable holder of one string, with a Lombok getter, chained setter, equals, hashCode and
 * toString.
 */
package com.zaltanex.xrtclibrary.im.model;

import java.io.Serializable;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class RecordStartedMessageContent implements Serializable {

    private String appRoomId;
}
