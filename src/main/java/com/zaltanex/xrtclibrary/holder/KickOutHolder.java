/*
 * Tracks, per target user id, whether a kick-out has been confirmed: kickOutStart records false,
 * kickOutFinish records true, and isKickOutFinished reads the flag. The map is static and
 * concurrent, so these calls can come from different threads.
 */
package com.zaltanex.xrtclibrary.holder;

import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 用户踢出状态Holder.
 */
public class KickOutHolder {

    private static final String TAG = "KickOutHolder";

    /**
     * 保存被踢观众当前是否已执行完踢出动作.
     */
    private static final Map<String, Boolean> KICK_OUT_FINISHED_MAP = new ConcurrentHashMap<>();

    public static void kickOutStart(String targetAppUserId) {
        Log.i(TAG, String.format("kickOutStart. targetAppUserId:%s", targetAppUserId));
        KICK_OUT_FINISHED_MAP.put(targetAppUserId, false);
    }

    public static boolean isKickOutFinished(String targetAppUserId) {
        Log.i(TAG, String.format("isKickOutFinished. targetAppUserId:%s", targetAppUserId));
        // The stored Boolean is unboxed, so querying an id never passed to kickOutStart or
        // kickOutFinish throws NullPointerException.
        return KICK_OUT_FINISHED_MAP.get(targetAppUserId);
    }

    public static void kickOutFinish(String targetAppUserId) {
        Log.i(TAG, String.format("kickOutFinish. targetAppUserId:%s", targetAppUserId));
        KICK_OUT_FINISHED_MAP.put(targetAppUserId, true);
    }
}
