/*
 * Serializable holder of three nullable strings, with Lombok getters, equals, hashCode, toString
 * and setters that return this for chaining.
 */
package com.zaltanex.xrtclibrary.im.model;

import java.io.Serializable;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class AcceptMessageContent implements Serializable {

    private String guestAppUserId;

    private String guestAppUserName;

    private String appRoomId;
}
