/*
 * Instant-messaging backend choice; emqx is its only constant.
 */
package com.zaltanex.xrtclibrary.model.type;

public enum ImType {
    emqx
}
