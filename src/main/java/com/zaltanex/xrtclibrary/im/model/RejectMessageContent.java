/*
 * Serializable holder of three nullable strings; Lombok equals compares all three, and setters
 * return this for chaining.
 */
package com.zaltanex.xrtclibrary.im.model;

import java.io.Serializable;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class RejectMessageContent implements Serializable {

    private String guestAppUserId;

    private String guestAppUserName;

    private String appRoomId;
}
