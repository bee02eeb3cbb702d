/*
 * Serializable holder of two strings, with Lombok getters, field-wise equals and hashCode, and
 * setters returning this.
 */
package com.zaltanex.xrtclibrary.im.model;

import java.io.Serializable;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class KickOutFinishedMessageContent implements Serializable {

    private String targetAppUserId;

    private String targetAppUserName;
}
