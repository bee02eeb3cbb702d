/*
 * Serializable holder of three strings; Lombok equals and hashCode compare all three, and setters
 * return this for chaining.
 */
package com.zaltanex.xrtclibrary.im.model;

import java.io.Serializable;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class InviteMessageContent implements Serializable {

    private String hostAppUserId;

    private String hostAppUserName;

    private String appRoomId;
}
