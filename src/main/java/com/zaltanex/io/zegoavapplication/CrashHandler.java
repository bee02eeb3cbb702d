/*
 * Installs one process-wide handler for uncaught exceptions. It logs each crash through AVLog with
 * the thread name, then passes the crash to whichever handler was installed before init.
 */
package com.zaltanex.io.zegoavapplication;

import android.content.Context;

import com.zaltanex.io.zegoavapplication.Log.AVLog;

/**
 * 全局异常捕获：记录崩溃日志后交给原来的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = CrashHandler.class.getSimpleName();
    /**
     * Created eagerly with the class, so getInstance always returns this one object.
     */
    private static CrashHandler instance = new CrashHandler();
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return instance;
    }

    public void init(Context context) {
        // Installing twice would make this handler its own predecessor.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        AVLog.e(TAG, "[崩溃] thread:" + thread.getName(), ex);
        // If there was no earlier handler, the crash is only logged.
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}
