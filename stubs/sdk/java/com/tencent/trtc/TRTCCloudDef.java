// Stand-in for the Tencent TRTC SDK's TRTCCloudDef: the constants and plain parameter classes used
// with TRTCCloud. The constant values are this stand-in's own, distinct within each group.
package com.tencent.trtc;

public class TRTCCloudDef {

    public static final int TRTC_APP_SCENE_VIDEOCALL = 0;

    public static final int TRTC_GSENSOR_MODE_DISABLE = 0;

    public static final int TRTC_AUDIO_ROUTE_SPEAKER = 0;
    public static final int TRTC_AUDIO_ROUTE_EARPIECE = 1;

    public static final int TRTC_AUDIO_QUALITY_DEFAULT = 2;

    public static final int TRTC_VIDEO_STREAM_TYPE_BIG = 0;

    public static final int TRTC_VIDEO_RESOLUTION_MODE_LANDSCAPE = 0;
    public static final int TRTC_VIDEO_RESOLUTION_MODE_PORTRAIT = 1;

    public static final int TRTC_VIDEO_RESOLUTION_240_180 = 1;
    public static final int TRTC_VIDEO_RESOLUTION_320_180 = 2;
    public static final int TRTC_VIDEO_RESOLUTION_400_300 = 3;
    public static final int TRTC_VIDEO_RESOLUTION_480_270 = 4;
    public static final int TRTC_VIDEO_RESOLUTION_480_360 = 5;
    public static final int TRTC_VIDEO_RESOLUTION_640_360 = 6;
    public static final int TRTC_VIDEO_RESOLUTION_640_480 = 7;
    public static final int TRTC_VIDEO_RESOLUTION_960_540 = 8;
    public static final int TRTC_VIDEO_RESOLUTION_960_720 = 9;
    public static final int TRTC_VIDEO_RESOLUTION_1280_720 = 10;
    public static final int TRTC_VIDEO_RESOLUTION_1920_1080 = 11;

    public static final int TRTC_VIDEO_ROTATION_0 = 0;
    public static final int TRTC_VIDEO_ROTATION_90 = 1;
    public static final int TRTC_VIDEO_ROTATION_180 = 2;

    public static final int TRTC_VIDEO_RENDER_MODE_FILL = 0;
    public static final int TRTC_VIDEO_RENDER_MODE_FIT = 1;

    public static final int TRTC_VIDEO_MIRROR_TYPE_AUTO = 0;

    /**
     * TRTC's TRTCParams also has a numeric roomId, which this stub leaves out.
     */
    public static class TRTCParams {
        public int sdkAppId;
        public String userId;
        public String userSig;
        public String strRoomId;
        public String privateMapKey;
    }

    public static class TRTCVideoEncParam {
        public int videoResolution;
        public int videoResolutionMode;
        public int videoFps;
        public int videoBitrate;
        public int minVideoBitrate;
        public boolean enableAdjustRes;
    }

    public static class TRTCRenderParams {
        public int rotation;
        public int fillMode;
        public int mirrorType;
    }

    public static class TRTCAudioFrame {
        public byte[] data;
        public int sampleRate;
        public int channel;
    }

    public static class TRTCVolumeInfo {
        public String userId;
        public int volume;
    }
}
