/*
 * Serializable user identity with a nickname and extra info, filled either from three strings or
 * from a stream info record.
 */
package com.zaltanex.xrtclibrary.model;

import com.zaltanex.xrtclibrary.http.XRTCHttpClient;

import java.io.Serializable;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * Because constructors are declared explicitly, Lombok adds no no-argument constructor here,
 * though setters still chain.
 */
@Data
@Accessors(chain = true)
public class UserInfo implements Serializable {
    /**
     * 用户id
     */
    private String appUserId;
    /**
     * 用户昵称
     */
    private String appUserName;
    /**
     * 用户信息扩展
     */
    private String extraInfo;

    /**
     * Stores the three values as given, with no null checks.
     */
    public UserInfo(String appUserId, String appUserName, String extraInfo) {
        this.appUserId = appUserId;
        this.appUserName = appUserName;
        this.extraInfo = extraInfo;
    }

    /**
     * Copies the id, nickname and extra info from the stream record; a null argument throws
     * NullPointerException.
     */
    public UserInfo(XRTCHttpClient.StreamInfoData streamInfoData) {
        this.appUserId = streamInfoData.getAppUserId();
        this.appUserName = streamInfoData.getAppUserName();
        this.extraInfo = streamInfoData.getExtraInfo();
    }
}
