package com.zaltanex.xrtclibrary;

/**
 * 异步检查回调
 *
 */
public interface ICheckCallback {
    /**
     * 检查完成回调
     *
     * @param isSuccess 检查结果
     */
    void onComplete(boolean isSuccess);
}
