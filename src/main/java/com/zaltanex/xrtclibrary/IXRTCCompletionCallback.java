package com.zaltanex.xrtclibrary;

/**
 * 异步操作完成回调
 *
 */
public interface IXRTCCompletionCallback {
    /**
     * 完成回调
     */
    void onComplete();

    /**
     * 错误回调
     *
     * @param throwable 错误原因
     */
    void onError(Throwable throwable);
}
