/*
 * Sleeps without a checked exception, so callers need no try block; the interrupt is re-raised on
 * the thread so later blocking calls or loop checks still see it.
 */
package com.zaltanex.xrtclibrary.util;

/**
 * 线程休眠工具类
 */
public class SleepUtils {

    /**
     * Sleeps the current thread. An interrupt ends the sleep early and keeps the thread's
     * interrupted flag set.
     */
    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
