/*
 * Serializable holder of two nullable strings; Lombok setters return this, so values chain in one
 * expression.
 */
package com.zaltanex.xrtclibrary.im.model;

import java.io.Serializable;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class DismissMessageContent implements Serializable {

    private String hostAppUserId;

    private String appRoomId;
}
