/*
 * Static logging front end: every call writes to logcat and, when the current level allows, also
 * passes the line to AvLogImpl's in-memory buffer for a later upload through save. Levels are
 * compared by enum order, so a call is buffered when the configured level's ordinal is at or above
 * the ordinal of the call's own level.
 */
package com.zaltanex.io.zegoavapplication.Log;

import android.util.Log;

/**
 * 进行日志的分理
 */
public class AVLog {

    public enum SxbLogLevel {
        OFF,
        ERROR,
        WARN,
        DEBUG,
        INFO
    }

    private static AVLog.SxbLogLevel level = AVLog.SxbLogLevel.DEBUG;

    public static void setLogLevel(AVLog.SxbLogLevel sxbLogLevel) {
        level = sxbLogLevel;
        // The change is logged at W, so it is buffered unless the new level is OFF or ERROR.
        w("Log", "change log level: " + sxbLogLevel);
    }

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
        if (level.ordinal() >= AVLog.SxbLogLevel.INFO.ordinal()) {
            //log写入日志
            AvLogImpl.writeLog("I", tag, msg, null);
        }
    }

    public static void i(String tag, String msg) {
        v(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
        if (level.ordinal() >= AVLog.SxbLogLevel.DEBUG.ordinal()) {
            AvLogImpl.writeLog("D", tag, msg, null);
        }

    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
        if (level.ordinal() >= AVLog.SxbLogLevel.WARN.ordinal()) {
            AvLogImpl.writeLog("W", tag, msg, null);
        }

    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
        if (level.ordinal() >= AVLog.SxbLogLevel.ERROR.ordinal()) {
            AvLogImpl.writeLog("E", tag, msg, null);
        }

    }

    public static void e(String tag, String msg, Throwable tr) {
        // Logcat receives only the message; the throwable goes only to the buffer.
        Log.e(tag, msg);
        if (level.ordinal() >= AVLog.SxbLogLevel.ERROR.ordinal()) {
            AvLogImpl.writeLog("E", tag, msg, tr);
        }

    }

    /**
     *
     * 上传log文件到服务器
     * @param url
     * @param userId
     */
    public static void save(String url,String userId){
        AvLogImpl.saveLog(url,userId);
    }


}
