/*
 * Unchecked exception the SDK uses to report its failures, optionally wrapping the underlying
 * cause.
 */
package com.zaltanex.xrtclibrary.exception;

/**
 * 音视频SDK自定义异常.
 */
public class XRTCException extends RuntimeException {

    public XRTCException(String message) {
        super(message);
    }


    public XRTCException(String message, Throwable throwable) {
        super(message, throwable);
    }

}
