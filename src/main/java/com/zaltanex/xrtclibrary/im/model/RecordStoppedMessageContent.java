/*
 * Serializable holder of one nullable string; Lombok supplies a getter, a setter returning this,
 * and equality.
 */
package com.zaltanex.xrtclibrary.im.model;

import java.io.Serializable;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class RecordStoppedMessageContent implements Serializable {

    private String appRoomId;
}
