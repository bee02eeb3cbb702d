// Stand-in for the Tencent TRTC SDK's TRTCCloudListener: the room callbacks, empty by default, and
// the raw audio frame listener interface.
package com.tencent.trtc;

import android.os.Bundle;

import java.util.ArrayList;

/**
 * TRTC's listener also declares onExitRoom and callbacks for remote users entering and leaving,
 * which this stub leaves out.
 */
public abstract class TRTCCloudListener {

    public void onError(int errCode, String errMsg, Bundle extraInfo) {
    }

    public void onWarning(int warningCode, String warningMsg, Bundle extraInfo) {
    }

    public void onEnterRoom(long result) {
    }

    public void onUserAudioAvailable(String userId, boolean available) {
    }

    public void onUserVideoAvailable(String userId, boolean available) {
    }

    public void onUserVoiceVolume(ArrayList<TRTCCloudDef.TRTCVolumeInfo> userVolumes, int totalVolume) {
    }

    public void onStatistics(TRTCStatistics statistics) {
    }

    public interface TRTCAudioFrameListener {

        void onCapturedRawAudioFrame(TRTCCloudDef.TRTCAudioFrame frame);

        void onLocalProcessedAudioFrame(TRTCCloudDef.TRTCAudioFrame frame);

        void onRemoteUserAudioFrame(TRTCCloudDef.TRTCAudioFrame frame, String userId);

        void onMixedAllAudioFrame(TRTCCloudDef.TRTCAudioFrame frame);

        void onMixedPlayAudioFrame(TRTCCloudDef.TRTCAudioFrame frame);
    }
}
