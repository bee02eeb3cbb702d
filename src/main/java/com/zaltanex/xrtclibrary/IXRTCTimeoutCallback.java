package com.zaltanex.xrtclibrary;

/**
 * getTimeout is read as seconds by mute and kickOut. It bounds both the request and the wait.
 */
public interface IXRTCTimeoutCallback extends IXRTCCompletionCallback {

    /**
     * 获取超时时间设置
     */
    long getTimeout();

    /**
     * 超时回调
     *
     * @param msg 超时原因
     */
    void timeout(String msg);

}
