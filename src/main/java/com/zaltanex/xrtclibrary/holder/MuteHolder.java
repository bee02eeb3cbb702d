/*
 * Tracks whether a mute action has been confirmed, keyed by target user and mute type together. It
 * uses the same start, query and finish sequence as kick-out tracking: muteStart stores false,
 * muteFinish stores true, and isMuteFinished reads the flag.
 */
package com.zaltanex.xrtclibrary.holder;

import android.util.Log;

import com.zaltanex.xrtclibrary.model.type.MuteType;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 用户静音状态Holder.
 */
public class MuteHolder {

    private static final String TAG = "MuteHolder";

    /**
     * 保存被静音观众当前是否已执行完静音动作.
     */
    private static final Map<String, Boolean> MUTE_FINISHED_MAP = new ConcurrentHashMap<>();

    /**
     * Joins the id and the enum name with an underscore, so user "u1" with a type whose name() is
     * "X" gives "u1_X", and each mute type for one user keeps its own flag.
     */
    private static String getMapKey(String targetAppUserId, MuteType muteType) {
        return targetAppUserId + "_" + muteType.name();
    }

    public static void muteStart(String targetAppUserId, MuteType muteType) {
        Log.i(TAG, String.format("muteStart. targetAppUserId:%s, muteType:%s", targetAppUserId, muteType));
        MUTE_FINISHED_MAP.put(getMapKey(targetAppUserId, muteType), false);
    }

    public static boolean isMuteFinished(String targetAppUserId, MuteType muteType) {
        Log.i(TAG, String.format("isMuteFinished. targetAppUserId:%s, muteType:%s", targetAppUserId, muteType));
        // Unboxes the stored flag, so a key that was never started or finished throws
        // NullPointerException.
        return MUTE_FINISHED_MAP.get(getMapKey(targetAppUserId, muteType));
    }

    public static void muteFinish(String targetAppUserId, MuteType muteType) {
        Log.i(TAG, String.format("muteFinish. targetAppUserId:%s, muteType:%s", targetAppUserId, muteType));
        MUTE_FINISHED_MAP.put(getMapKey(targetAppUserId, muteType), true);
    }
}
