/*
 * Serializable holder of two nullable strings; Lombok generates accessors, and each setter returns
 * this for chaining.
 */
package com.zaltanex.xrtclibrary.im.model;

import java.io.Serializable;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class KickOutMessageContent implements Serializable {

    private String operateAppUserId;

    private String operateAppUserName;
}
