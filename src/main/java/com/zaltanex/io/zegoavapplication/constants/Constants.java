/*
 * Gathers app-wide fixed values: timer lengths, role and network-type codes, intent action
 * strings, video sizes, audio sample rates and message field keys. It also holds three small enums
 * that pair a name with an int code, and other classes compare stored ints against these codes, as
 * UserAdapter does with userStatus.
 */
package com.zaltanex.io.zegoavapplication.constants;

public class Constants {

    public static final String CRASH_APP_ID = "YOUR_CRASH_APP_ID";
    public static final String CRASH_APP_KEY = "YOUR_CRASH_APP_KEY";


    public static final int LOGOUT_TIMER_NUM = 15000;

    public static final int JOIN_ROOM_TIMER_NUM = 20000;

    //腾讯云相关常量 start
    public static final int Q_CLOUD_SDK_APPID = 0;
    //腾讯云相关常量 end

    //即构相关常量 start
    public static final Integer ROLE_HOST = 1;
    public static final Integer ROLE_GUEST = 2;
    public static final long ZEGO_APP_ID = 0L;

    public static final byte[] ZEGO_SIGN_KEY = new byte[32];

    /**
     * 网络状态 WiFi
     */
    public static final int NETTYPE_WIFI = 0;
    /**
     * 网络状态：无网络
     */
    public static final int NETTYPE_NONE = 1;
    /**
     * 网络状态 2G
     */
    public static final int NETTYPE_2G = 2;
    /**
     * 网络状态 3G
     */
    public static final int NETTYPE_3G = 3;
    /**
     * 网络状态 4G
     */
    public static final int NETTYPE_4G = 4;


    /**
     * 更新本地时钟任务
     */
    public static final int UPDAT_WALL_TIME_TIMER_TASK = 1;

    /**
     * Each entry is a two-value size with the larger value first; indexes 2 and 3 hold the same
     * pair, so two indexes give one size.
     */
    public static final int[][] VIDEO_RESOLUTIONS = new int[][]{{320, 240}, {352, 288}, {640, 360}, {640, 360}, {1280, 720}, {1920, 1080}};

    public static final int EXIT_ROOM = 0;
    public static final int INVITE = 1;

    public static final String FIRST_ANCHOR = "first";

    public static final String INVITE_MODEL = "invite_model";

    public static final String KEY_RTMP = "rtmp";
    public static final String KEY_HLS = "Hls";

    public static final String KEY_MIX_STREAM_ID = "mixStreamID";

    public static final String ACTION_NO_ROOM = "com.zaltanex.io.avapplication.NO_ROOM";
    public static final String ACTION_OFF_LINE = "com.zaltanex.io.avapplication.ACTION_OFF_LINE";

    public static final String ACTION_INVITE_HELP = "com.zaltanex.io.avapplication.ACTION_INVITE_HELP";

    private static final String PACKAGE = "com.zaltanex.io.avapplication";

    /**
     * These four fields are not final, so any code can reassign them at run time.
     */
    public static String MIPUSH_APPID = "YOUR_MIPUSH_APPID";
    public static String MIPUSH_APPKEY = "YOUR_MIPUSH_APPKEY";
    public static Long MI_BUSS_ID = 351L;
    public static Long HUA_WEI_BUSS_ID = 352L;

    //通话模式
    public static final int MODEL_VIDEO = 4;
    public static final int MODEL_VOICE = 5;

    //调试日志

    public static final String INTENT_UOLOAD_LOG = "uploadLog";

    public static final int DEVICE = 1;

    /**
     * Standard audio sample rates in hertz, in ascending order.
     */
    public static final int[] SAMPLE_RATE = {
            8000, 16000, 22050, 24000, 32000, 44100, 48000
    };
    public static final String CMD_KEY = "userAction";
    public static final String CMD_PARAM = "actionParam";

    /**
     * UserAdapter treats 0 as online and offers an invite only for 1; value is package-visible and
     * not final, so classes in this package can change a constant's code.
     */
    public enum userStatus {
        ON_LINE(0),
        OFF_LINE(1);

        int value;

        userStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

    /**
     * Unlike the other two enums, value here is private, so only getValue exposes it.
     */
    public enum mixStreamStatus{
        START(0),
        STOP(1);

        private int value;

        mixStreamStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

    /**
     * The codes reuse MODEL_VIDEO and MODEL_VOICE, so VIDEO_MODEL.getValue() is 4 and
     * VOICE_MODEL.getValue() is 5, in step with the int constants.
     */
    public enum callModel {
        VIDEO_MODEL(MODEL_VIDEO),
        VOICE_MODEL(MODEL_VOICE);

        int value;

        callModel(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }


}
