package com.zaltanex.xrtclibrary;

/**
 * 获取Token回调
 *
 */
public interface IFetchTokenCallback {

    /**
     * 回调新的Token给RTC SDK
     *
     * @param newToken 新的token
     */
    void setNewToken(String newToken);

}
