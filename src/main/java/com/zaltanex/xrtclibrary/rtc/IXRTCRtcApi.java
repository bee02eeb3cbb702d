/*
 * Lists the operations every RTC vendor backend must offer; XRTCRtcClient builds one
 * implementation per init and forwards each of its public calls here unchanged. Only init reports
 * its outcome through an RxJava Completable; the other methods return nothing and report, if at
 * all, through callbacks.
 */
package com.zaltanex.xrtclibrary.rtc;

import android.view.ViewGroup;

import com.zaltanex.xrtclibrary.IXRTCCompletionCallback;
import com.zaltanex.xrtclibrary.model.type.MuteType;

import io.reactivex.Completable;

public interface IXRTCRtcApi {

    /**
     * XRTCRtcClient subscribes to this right after constructing the implementation and drops the
     * implementation if the Completable errors, so a failure here leaves the client uninited.
     */
    Completable init();

    void unInit();

    void enterRoom();

    /**
     * The only operation besides init that reports completion, here through the callback instead
     * of a Completable.
     */
    void startPreviewAndPublishing(ViewGroup view, String streamId, IXRTCCompletionCallback completionCallback);

    void setPreviewView(ViewGroup view);

    void updatePlayView(ViewGroup newView, String streamId, boolean isFillView);

    void setWaterMark(float x, float y, float width, float height, String waterMarkPath);

    void stopPublishingAndPreview();

    void startPlaying(ViewGroup view, String streamId, boolean isFillView);

    void stopPlaying(String streamId);

    void resumeAudioModule();

    void pauseAudioModule();

    void muteMic(boolean isMute, String streamId);

    void muteSpeaker(boolean isMute, String streamId);

    /**
     * isMute is boxed, so a null passed to XRTCRtcClient.muteSelf reaches the implementation as
     * is.
     */
    void muteSelf(MuteType muteType, Boolean isMute);

    void setCaptureVolume(int volume);

    void setStreamVolume(String streamId, int volume);

    void setAllStreamVolume(int volume);

    void startSoundLevelMonitor();

    void stopSoundLevelMonitor();

    /**
     * XRTCRtcClient keeps the implementation after this call; only unInit discards it.
     */
    void leaveRoom();

    void sendAudioData(byte[] dataBuffer, int sampleRate, int channelCount);
}
