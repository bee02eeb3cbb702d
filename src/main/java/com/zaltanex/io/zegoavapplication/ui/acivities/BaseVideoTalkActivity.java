/*
 * Keeps a call screen's windows in step with the room. The presenter's stream-added and
 * stream-deleted callbacks go through startPlay and stopPlay, which create or drop one
 * ViewLiveXrtc per stream ID in mViewLiveMap. startPublish reads mPublishStreamID and
 * mPublishTitle, so both must be set before it runs. Member status changes are written into
 * CurLiveInfo's user map, and when CurLiveInfo has an invite list, a successful publish tells the
 * platform through requestEnterAVRoom. Hanging up, a lost connection or a failed platform request
 * finishes the activity, and onDestroy then detaches the three listeners and stops the SDK
 * streams.
 */
package com.zaltanex.io.zegoavapplication.ui.acivities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltanex.io.zegoavapplication.Log.AVLog;
import com.zaltanex.io.zegoavapplication.R;
import com.zaltanex.io.zegoavapplication.ZegoApiManager;
import com.zaltanex.io.zegoavapplication.adapter.UserAdapter;
import com.zaltanex.io.zegoavapplication.constants.Constants;
import com.zaltanex.io.zegoavapplication.entities.CurLiveInfo;
import com.zaltanex.io.zegoavapplication.entities.UserModel;
import com.zaltanex.io.zegoavapplication.interfaces.OnImListener;
import com.zaltanex.io.zegoavapplication.interfaces.OnLiveRoomListener;
import com.zaltanex.io.zegoavapplication.interfaces.OnVideoLiveListener;
import com.zaltanex.io.zegoavapplication.presenters.BizLivePresenter;
import com.zaltanex.io.zegoavapplication.ui.base.AbsBaseActivity;
import com.zaltanex.io.zegoavapplication.utils.GsonUtils;
import com.zaltanex.io.zegoavapplication.utils.OKhttpHelper;
import com.zaltanex.io.zegoavapplication.utils.ScreenUtils;
import com.zaltanex.io.zegoavapplication.xrtc.ui.ViewLiveXrtc;
import com.zego.zegoliveroom.ZegoLiveRoom;
import com.zego.zegoliveroom.entity.ZegoPlayStreamQuality;
import com.zego.zegoliveroom.entity.ZegoPublishStreamQuality;
import com.zego.zegoliveroom.entity.ZegoRoomMessage;
import com.zego.zegoliveroom.entity.ZegoStreamInfo;
import com.zego.zegoliveroom.entity.ZegoUserState;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * 视频通话页面基类（即构SDK）：主播页与嘉宾页共用同一布局。本人预览在大窗口，房间里的其他流在下方小窗口，
 * 通过 BizLivePresenter 接收推拉流、房间流变化和IM回调。
 */
public abstract class BaseVideoTalkActivity extends AbsBaseActivity implements OnVideoLiveListener, OnLiveRoomListener, OnImListener {
    private static final String TAG = BaseVideoTalkActivity.class.getSimpleName();
    //即构 ZegoUserState.updateFlag：成员加入
    private static final int USER_ADDED = 1;

    protected Context context;
    protected Handler mHandler;
    protected ZegoLiveRoom mZegoLiveRoom;
    protected String mRoomID;
    protected String mPublishStreamID;
    protected String mPublishTitle;
    protected int extra; //邀请附带的参数
    /**
     * Maps stream ID to stream info; filled by onStreamAdded and emptied by onStreamDeleted.
     */
    protected Map<String, ZegoStreamInfo> mMapStreamToUser = new HashMap<>();
    /**
     * Set as soon as any stream is added; this class never clears it, even after every stream has
     * left.
     */
    protected boolean leastOnePartyOnline;

    protected LinearLayout user_list;
    protected RecyclerView recyclerView;
    protected TextView helpMediate;
    protected TextView inviteParty;
    protected UserAdapter ulistAdapter;

    //流ID -> 视频窗口，按加入顺序
    protected Map<String, ViewLiveXrtc> mViewLiveMap = new LinkedHashMap<>();
    /**
     * Holds the big own-preview window.
     */
    private RelativeLayout videoContain;
    /**
     * The row of thumbnail windows for played streams.
     */
    private LinearLayout videoScrollViewList;
    /**
     * Both flags start true, so the first tap on each button sends false to the SDK.
     */
    private boolean mEnableMic = true;
    private boolean mEnableSpeaker = true;

    /**
     * Short form of findViewById used throughout the class.
     */
    protected View $(int id) {
        return findViewById(id);
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_host_xrtc;
    }

    @Override
    protected void initVariables(Bundle mBundle) {
        context = this;
        // Created on the thread that calls initVariables, so anything posted to it runs on that
        // thread's looper.
        mHandler = new Handler();
        // Every SDK call in this class goes through this one object from ZegoApiManager.
        mZegoLiveRoom = ZegoApiManager.getInstance().getZegoLiveRoom();
        // onDestroy sets all three listeners back to null.
        BizLivePresenter.getInstance().setVideoLiveListener(this);
        BizLivePresenter.getInstance().setLiveRoomListener(this);
        BizLivePresenter.getInstance().setIMListener(this);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // The big window is one screen width high and the thumbnail strip a third of it.
        int width = ScreenUtils.getScreenWidth(this);
        videoContain = (RelativeLayout) $(R.id.video_contain);
        // E.g. with a screen width of 1080 the container is 1080 + 360 = 1440 high and the strip
        // is 360 high.
        videoContain.getLayoutParams().height = width + width / 3;
        $(R.id.video_scroll_view).getLayoutParams().height = width / 3;
        // The scroll button is always hidden on this screen.
        $(R.id.scroll_btn).setVisibility(View.GONE);
        videoScrollViewList = (LinearLayout) $(R.id.video_scroll_view_list);

        // Recording, inviting and court assistance are the host's; the assist button also needs
        // the host app's showBtn flag.
        boolean isHost = Constants.ROLE_HOST.equals(CurLiveInfo.getInstance().getRole());
        $(R.id.record_layout).setVisibility(isHost ? View.VISIBLE : View.GONE);
        $(R.id.invite_party_layout).setVisibility(isHost ? View.VISIBLE : View.GONE);
        // Boolean.TRUE.equals treats a null showBtn flag as false.
        $(R.id.invite_help_layout).setVisibility(isHost && Boolean.TRUE.equals(CurLiveInfo.getInstance().getIsShowAssistBtn()) ? View.VISIBLE : View.GONE);

        final ImageButton micBtn = (ImageButton) $(R.id.mic_btn);
        micBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon and the SDK setting both follow the new state, so they stay in step
                // with each other.
                mEnableMic = !mEnableMic;
                micBtn.setImageResource(mEnableMic ? R.drawable.mic_open_180 : R.drawable.mic_close_180);
                mZegoLiveRoom.enableMic(mEnableMic);
            }
        });
        final ImageButton speakerBtn = (ImageButton) $(R.id.speaker_btn);
        speakerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEnableSpeaker = !mEnableSpeaker;
                speakerBtn.setImageResource(mEnableSpeaker ? R.drawable.voice_open_180 : R.drawable.voice_close_180);
                mZegoLiveRoom.enableSpeaker(mEnableSpeaker);
            }
        });
        $(R.id.hung_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(context)
                        .setTitle(R.string.hint)
                        .setMessage(R.string.do_you_really_want_to_leave_the_chat_room)
                        .setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
                            // The log is saved with the room ID and own ID before finish, so it is
                            // written before onDestroy tears the SDK streams down. The No button's
                            // null listener just closes the dialog.
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                AVLog.save(mRoomID, CurLiveInfo.getInstance().getId());
                                finish();
                            }
                        })
                        .setNegativeButton(R.string.No, null)
                        .show();
            }
        });
    }

    @Override
    protected void loadData(Bundle mBundle) {
        doBusiness(mBundle);
    }

    protected void doBusiness(Bundle mBundle) {
        CurLiveInfo.getInstance().setInRoom(true);
    }

    /**
     * 房间里有当事人推流时触发，主播页开始自动录像
     */
    protected abstract void showAutoRecordTimer();

    /**
     * 本人预览放入大窗口并推流
     */
    protected void startPublish() {
        // The own window is added first, so its frame exists when the TextureView is put into it
        // and handed to the SDK as the preview target.
        AVLog.e(TAG, "[startPublish] streamID:" + mPublishStreamID);
        ViewLiveXrtc view = addLiveView(mPublishStreamID, CurLiveInfo.getInstance().getName(), true);
        TextureView textureView = new TextureView(context);
        view.getFrameLayout().addView(textureView);
        mZegoLiveRoom.setPreviewView(textureView);
        mZegoLiveRoom.setPreviewViewMode(1);
        // The preview is started before publishing begins.
        mZegoLiveRoom.startPreview();
        // flag 0: 连麦模式推流
        mZegoLiveRoom.startPublishing(mPublishStreamID, mPublishTitle, 0);
    }

    /**
     * 拉流放入小窗口；名称优先取用户列表中的名称。已在播放的流不重复拉取。
     */
    protected void startPlay(String streamID, String userID, String userName) {
        // Null or empty IDs are ignored, and so is an ID already in the map; e.g. the same stream
        // added twice keeps a single thumbnail. The own publish ID is in the map too, so it is
        // never played.
        if (StringUtils.isEmpty(streamID) || mViewLiveMap.containsKey(streamID)) {
            return;
        }
        AVLog.e(TAG, getString(R.string.myself, getString(R.string.start_to_play_stream, streamID)));
        // A name from CurLiveInfo's user map wins over the userName sent by the SDK.
        UserModel user = CurLiveInfo.getInstance().getUserMap().get(userID);
        ViewLiveXrtc view = addLiveView(streamID, user != null ? user.userName : userName, false);
        TextureView textureView = new TextureView(context);
        view.getFrameLayout().addView(textureView);
        mZegoLiveRoom.startPlayingStream(streamID, textureView);
    }

    protected void stopPlay(String streamID) {
        AVLog.e(TAG, getString(R.string.myself, getString(R.string.stop_playing_stream, streamID)));
        // The SDK is told to stop even for a stream that has no window here.
        mZegoLiveRoom.stopPlayingStream(streamID);
        // The window is detached from whichever container holds it, big or strip, and only if the
        // stream had one.
        ViewLiveXrtc view = mViewLiveMap.remove(streamID);
        if (view != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    private ViewLiveXrtc addLiveView(String streamID, String name, boolean big) {
        int width = ScreenUtils.getScreenWidth(this);
        ViewLiveXrtc view = new ViewLiveXrtc(context);
        view.setmAppUserId(streamID);
        view.setName(name);
        // big puts the tile in videoContain at full width and one screen width high; otherwise it
        // becomes a width/3 square, e.g. 360x360 on a 1080-wide screen.
        if (big) {
            view.setPublishView(true);
            videoContain.addView(view, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, width));
        } else {
            view.setPlayView(true);
            videoScrollViewList.addView(view, new LinearLayout.LayoutParams(width / 3, width / 3));
        }
        // Keyed by stream ID, which is how startPlay's duplicate check, stopPlay and onDestroy
        // find it.
        mViewLiveMap.put(streamID, view);
        return view;
    }

    /**
     * 登录房间失败：提示后关闭页面
     */
    protected void loginFailure(Activity activity, String roomId) {
        // The toast and finish apply to the activity passed in, which need not be this one.
        AVLog.e(TAG, "[loginFailure] roomId:" + roomId);
        Toast.makeText(activity, "登录房间失败：" + roomId, Toast.LENGTH_SHORT).show();
        activity.finish();
    }

    protected void showSubMsg(String msg) {
        // Short toast on this activity's context, shared by every status message below.
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    private void setUserStatus(String userID, Constants.userStatus status) {
        // Users missing from the map are skipped. The status is written into the shared UserModel,
        // so anything else reading CurLiveInfo's map sees it.
        UserModel user = CurLiveInfo.getInstance().getUserMap().get(userID);
        if (user != null) {
            user.status = status.getValue();
        }
    }

    @Override
    public void onPublishSucc(String streamID, HashMap<String, Object> info) {
        AVLog.e(TAG, "[onPublishSucc 推流成功] streamID:" + streamID);
        // Only the host has an invite list; it tells the platform whom the room is for.
        List<String> inviteList = CurLiveInfo.getInstance().getInviteUserList();
        if (inviteList == null) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        // E.g. an invite list of 7 and 8 is sent as targetIds "7,8".
        params.put("targetIds", StringUtils.join(inviteList, ","));
        params.put("zegoRoomId", mRoomID);
        params.put("zegoStreamId", streamID);
        // The size sent to the platform is always 360x640, whatever the preview really is.
        params.put("width", "360");
        params.put("height", "640");
        OKhttpHelper.getInstance().requestEnterAVRoom(params, new OKhttpHelper.OKhttpCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                AVLog.e(TAG, "requestEnterAVRoom onSuccess");
            }

            @Override
            public void onFailure(final String msg) {
                // The toast and finish are posted to the UI thread from the HTTP callback.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showSubMsg(msg);
                        finish();
                    }
                });
            }
        });
    }

    @Override
    public void onPublishStop(int stateCode, String streamID) {
        AVLog.e(TAG, "[onPublishStop 推流失败] stateCode:" + stateCode + ",streamID:" + streamID);
        // Only a message is shown; the screen stays open and nothing retries.
        showSubMsg("推流失败：" + stateCode);
    }

    @Override
    public void onPublishQulityUpdate(String streamID, ZegoPublishStreamQuality quality) {
        AVLog.d(TAG, "[推流质量] streamID:" + streamID + "," + GsonUtils.parseObjectToString(quality));
    }

    @Override
    public void onPlaySucc(String streamID) {
        AVLog.e(TAG, "[onPlaySucc 拉流成功] streamID:" + streamID);
    }

    @Override
    public void onPlayStop(int stateCode, String streamID) {
        // Only logged; the thumbnail stays until onStreamDeleted removes it.
        AVLog.e(TAG, "[onPlayStop 拉流失败] stateCode:" + stateCode + ",streamID:" + streamID);
    }

    @Override
    public void onPlayQualityUpdate(String streamID, ZegoPlayStreamQuality quality) {
        AVLog.d(TAG, "[拉流质量] streamID:" + streamID + "," + GsonUtils.parseObjectToString(quality));
    }

    @Override
    public void onStreamAdded(ZegoStreamInfo[] streamList, String roomID) {
        // Each stream is played, recorded in mMapStreamToUser, marked online and announced, in
        // that order.
        for (ZegoStreamInfo streamInfo : streamList) {
            startPlay(streamInfo.streamID, streamInfo.userID, streamInfo.userName);
            mMapStreamToUser.put(streamInfo.streamID, streamInfo);
            setUserStatus(streamInfo.userID, Constants.userStatus.ON_LINE);
            showSubMsg(streamInfo.userName + " 加入房间");
        }
        // This runs after the loop even when streamList is empty, so the flag and the record timer
        // do not depend on how many streams arrived.
        leastOnePartyOnline = true;
        showAutoRecordTimer();
    }

    @Override
    public void onStreamDeleted(ZegoStreamInfo[] streamList, String roomID) {
        // Undoes onStreamAdded for each stream, but leastOnePartyOnline keeps its value.
        for (ZegoStreamInfo streamInfo : streamList) {
            stopPlay(streamInfo.streamID);
            mMapStreamToUser.remove(streamInfo.streamID);
            setUserStatus(streamInfo.userID, Constants.userStatus.OFF_LINE);
            showSubMsg(streamInfo.userName + " 离开房间");
        }
    }

    @Override
    public void onDisconnect(int errorCode, String roomID) {
        AVLog.e(TAG, "[onDisconnect 与服务器断开] errorCode:" + errorCode + ",roomID:" + roomID);
        showSubMsg("与服务器断开连接，已退出房间");
        // finish leads on to onDestroy, which stops the streams.
        finish();
    }

    @Override
    public void onRecvRoomMessage(String roomId, ZegoRoomMessage[] messageList) {
        AVLog.e(TAG, "[房间消息] roomId:" + roomId + "," + GsonUtils.parseObjectToString(messageList));
    }

    @Override
    public void onUserUpdate(ZegoUserState[] zegoUserStates, int type) {
        for (ZegoUserState state : zegoUserStates) {
            // An updateFlag of USER_ADDED (1) marks the user online and any other value marks them
            // offline; type is not used.
            setUserStatus(state.userID, state.updateFlag == USER_ADDED ? Constants.userStatus.ON_LINE : Constants.userStatus.OFF_LINE);
        }
    }

    @Override
    protected void onDestroy() {
        // The listeners are cleared first, so presenter callbacks stop reaching this screen while
        // it is being torn down.
        BizLivePresenter.getInstance().setVideoLiveListener(null);
        BizLivePresenter.getInstance().setLiveRoomListener(null);
        BizLivePresenter.getInstance().setIMListener(null);
        // Preview and publishing are stopped, then every stream ID that has a window; mViewLiveMap
        // itself is left as it is.
        mZegoLiveRoom.stopPreview();
        mZegoLiveRoom.stopPublishing();
        for (String streamID : mViewLiveMap.keySet()) {
            mZegoLiveRoom.stopPlayingStream(streamID);
        }
        super.onDestroy();
    }
}
