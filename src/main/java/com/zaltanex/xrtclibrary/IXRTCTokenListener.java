package com.zaltanex.xrtclibrary;

/**
 * XRTC Token回调
 *
 */
public interface IXRTCTokenListener {

    /**
     * Token过期回调
     *
     * @param callback 获取Token回调
     */
    void onTokenExpired(IFetchTokenCallback callback);

}
