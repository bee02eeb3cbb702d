/*
 * Serializable holder for app, device, user and room ids; Lombok adds accessors, equals, hashCode
 * and toString.
 */
package com.zaltanex.xrtclibrary.model;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

/**
 * Setters return this for chaining, and the all-field constructor takes appId, cId, appUserId,
 * appUserName, appRoomId in that order.
 */
@Data
@Accessors(chain = true)
@NoArgsConstructor
@AllArgsConstructor
public class AppInfo implements Serializable {
    /**
     * 应用id
     */
    private Integer appId;
    /**
     * 当前设备id
     */
    private String cId;
    /**
     * 用户id，规则由业务方决定
     */
    private String appUserId;
    /**
     * 用户昵称，规则由业务方决定
     */
    private String appUserName;
    /**
     * 自定义房间id，由业务方定义
     */
    private String appRoomId;
}
