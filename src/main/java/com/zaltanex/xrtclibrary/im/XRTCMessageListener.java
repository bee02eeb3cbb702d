/*
 * Turns decoded IM messages into SDK actions and app callbacks. onMessage switches on the message
 * type and parses the JSON content with Gson into the matching content class. It then either
 * forwards fields to the IXRTCMessageListener, or first acts on the local RTC session and reports
 * back. Mute and kick-out requests form a round trip: the receiver applies the action, notifies
 * the app and sends a finished report through XRTC. Incoming mute_finished and kick_out_finished
 * messages set the flags in MuteHolder and KickOutHolder.
 */
package com.zaltanex.xrtclibrary.im;

import android.app.Application;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zaltanex.xrtclibrary.IXRTCCompletionCallback;
import com.zaltanex.xrtclibrary.XRTC;
import com.zaltanex.xrtclibrary.holder.KickOutHolder;
import com.zaltanex.xrtclibrary.holder.MuteHolder;
import com.zaltanex.xrtclibrary.im.model.AcceptMessageContent;
import com.zaltanex.xrtclibrary.im.model.DismissMessageContent;
import com.zaltanex.xrtclibrary.im.model.InviteMessageContent;
import com.zaltanex.xrtclibrary.im.model.KickOutFinishedMessageContent;
import com.zaltanex.xrtclibrary.im.model.KickOutMessageContent;
import com.zaltanex.xrtclibrary.im.model.MuteFinishedMessageContent;
import com.zaltanex.xrtclibrary.im.model.MuteMessageContent;
import com.zaltanex.xrtclibrary.im.model.RecordStartedMessageContent;
import com.zaltanex.xrtclibrary.im.model.RecordStoppedMessageContent;
import com.zaltanex.xrtclibrary.im.model.RejectMessageContent;
import com.zaltanex.xrtclibrary.rtc.XRTCRtcClient;

/**
 * 消息接收器.
 */
public class XRTCMessageListener {

    private static final String TAG = "XRTCMessageListener";

    private final Application application;

    /**
     * One Gson instance is reused for every content parse, converting the JsonObject content
     * directly rather than reparsing text.
     */
    private final Gson gson = new GsonBuilder().create();

    private final IXRTCMessageListener xrtcListener;

    public XRTCMessageListener(Application application, IXRTCMessageListener xrtcListener) {
        this.application = application;
        this.xrtcListener = xrtcListener;
    }

    public void onMessage(Message message) {
        // A message with a null type is dropped without any callback.
        if (message.getType() != null) {
            switch (message.getType()) {
                // The invite, dismiss, accept and reject cases and the two record cases only
                // forward parsed fields to the app listener, with no local side effects.
                case invite:
                    InviteMessageContent inviteContent = gson.fromJson(message.getContent(), InviteMessageContent.class);
                    xrtcListener.onInvited(inviteContent.getAppRoomId(), inviteContent.getHostAppUserId(), inviteContent.getHostAppUserName());
                    break;
                case dismiss:
                    DismissMessageContent dismissMessageContent = gson.fromJson(message.getContent(), DismissMessageContent.class);
                    xrtcListener.onDismissed(dismissMessageContent.getAppRoomId(), dismissMessageContent.getHostAppUserId());
                    break;
                case accept:
                    AcceptMessageContent acceptMessageContent = gson.fromJson(message.getContent(), AcceptMessageContent.class);
                    xrtcListener.onAccepted(acceptMessageContent.getAppRoomId(), acceptMessageContent.getGuestAppUserId(), acceptMessageContent.getGuestAppUserName());
                    break;
                case reject:
                    RejectMessageContent rejectMessageContent = gson.fromJson(message.getContent(), RejectMessageContent.class);
                    xrtcListener.onRejected(rejectMessageContent.getAppRoomId(), rejectMessageContent.getGuestAppUserId(), rejectMessageContent.getGuestAppUserName());
                    break;
                case mute:
                    MuteMessageContent muteContent = gson.fromJson(message.getContent(), MuteMessageContent.class);
                    // The mute is applied to the local RTC client before the app callback, so the
                    // callback sees the new state already in effect.
                    XRTCRtcClient.getInstance(application).muteSelf(muteContent.getMuteType(), muteContent.getIsMute());
                    xrtcListener.onSelfMuted(muteContent.getMuteType(), muteContent.getIsMute(), muteContent.getOperateAppUserId(), muteContent.getOperateAppUserName());
                    // The finished report is passed the operator's id and echoes isMute and the
                    // mute type; its outcome is only logged and is never surfaced to the app.
                    XRTC.getInstance(application).muteFinished(muteContent.getIsMute(), muteContent.getOperateAppUserId(), muteContent.getMuteType(), new IXRTCCompletionCallback() {
                        @Override
                        public void onComplete() {
                            Log.i(TAG, "muteFinished complete.");
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.e(TAG, "muteFinished error.", e);
                        }
                    });
                    break;
                case mute_finished:
                    MuteFinishedMessageContent muteFinishedMessageContent = gson.fromJson(message.getContent(),
                        MuteFinishedMessageContent.class);
                    // Flips the flag that MuteHolder.muteStart set to false for this target and
                    // type, so isMuteFinished now returns true.
                    MuteHolder.muteFinish(muteFinishedMessageContent.getTargetAppUserId(), muteFinishedMessageContent.getMuteType());
                    break;
                case kick_out:
                    KickOutMessageContent kickOutContent = gson.fromJson(message.getContent(), KickOutMessageContent.class);
                    // Publishing and preview stop before the room is left, and both happen before
                    // the app hears about the kick.
                    XRTC.getInstance(application).stopPublishingAndPreview();
                    XRTC.getInstance(application).leaveRoom(new IXRTCCompletionCallback() {
                        @Override
                        public void onComplete() {
                            Log.i(TAG, "kicked out. leave room complete.");
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.e(TAG, "kicked out. leave room failed.", e);
                        }
                    });
                    xrtcListener.onKickedOut(kickOutContent.getOperateAppUserId(), kickOutContent.getOperateAppUserName());
                    // The finished report is sent right after leaveRoom returns, not from its
                    // onComplete, so it goes out even if leaving later fails; errors are only
                    // logged.
                    XRTC.getInstance(application).kickOutFinished(kickOutContent.getOperateAppUserId(), new IXRTCCompletionCallback() {
                        @Override
                        public void onComplete() {
                            Log.i(TAG, "kickOutFinished complete.");
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.e(TAG, "kickOutFinished error.", e);
                        }
                    });
                    break;
                case kick_out_finished:
                    KickOutFinishedMessageContent kickOutFinishedMessageContent = gson.fromJson(message.getContent(),
                        KickOutFinishedMessageContent.class);
                    // Marks the kicked target as finished, the counterpart of
                    // KickOutHolder.kickOutStart.
                    KickOutHolder.kickOutFinish(kickOutFinishedMessageContent.getTargetAppUserId());
                    break;
                case record_started:
                    RecordStartedMessageContent recordStartedMessageContent = gson.fromJson(message.getContent(), RecordStartedMessageContent.class);
                    xrtcListener.onRecordStarted(recordStartedMessageContent.getAppRoomId());
                    break;
                case record_stopped:
                    RecordStoppedMessageContent recordStoppedMessageContent = gson.fromJson(message.getContent(), RecordStoppedMessageContent.class);
                    xrtcListener.onRecordStopped(recordStoppedMessageContent.getAppRoomId());
                    break;
                // Every MessageType constant has a case above, so this branch is reached only if
                // new constants are added without a case.
                default:
            }
        }
    }
}
