/*
 * One video tile that shows either the local camera preview (publish view) or a remote user's
 * stream (play view), with a name label, a tips label and a voice shade. A tile counts as free
 * while it has no SDK user id; setFree returns it to that state and hides it. toExchangeView swaps
 * what two tiles show. It moves the XRTC preview and playback into each other's frames, then swaps
 * ids, flags, names and user ids. setVideoModel toggles the voice shade on a tile that is in use.
 */
package com.zaltanex.io.zegoavapplication.xrtc.ui;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltanex.io.zegoavapplication.Log.AVLog;
import com.zaltanex.io.zegoavapplication.R;
import com.zaltanex.io.zegoavapplication.entities.CurLiveInfo;
import com.zaltanex.io.zegoavapplication.entities.UserModel;
import com.zaltanex.io.zegoavapplication.ui.widgets.VoiceModelShade;
import com.zaltanex.io.zegoavapplication.utils.StringUtils;
import com.zaltanex.xrtclibrary.XRTC;

public class ViewLiveXrtc extends RelativeLayout {
    private static final String TAG = "ViewLiveXrtc";
    private View mRootView;
    private FrameLayout mFrameLayout;
    private Resources mResources;
    /**
     * XRTC playback calls take this id, while userId keys the user lookup in setVideoModel.
     */
    private String mAppUserId = null;//自己在sdk内部的Id,用于停止拉流等
    private int mLiveQuality = 0;
    private boolean mIsPublishView = false;
    private boolean mIsPlayView = false;
    private TextView nameTextView;
    private TextView tipsTextView;
    private Application application;
    /**
     * Created in the constructor, so it is bound to the looper of the thread that builds the view,
     * and posted runnables run there.
     */
    private Handler handler;
    private String userId; //后台接口标识
    private VoiceModelShade voice_model;

    public ViewLiveXrtc(Context context) {
        this(context, null);
    }

    public ViewLiveXrtc(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewLiveXrtc(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        handler = new Handler();
        initViews(context);
    }

    private void initViews(Context context) {
        mResources = context.getResources();
        mRootView = LayoutInflater.from(context).inflate(R.layout.view_live_xrtc, this);
        mFrameLayout = mRootView.findViewById(R.id.textureView);
        nameTextView = mRootView.findViewById(R.id.nameText);
        tipsTextView= mRootView.findViewById(R.id.tipsText);
        voice_model = mRootView.findViewById(R.id.voice_model);

    }

    public void setApplication(Application application) {
        this.application = application;
    }

    public boolean isFree() {
        return TextUtils.isEmpty(mAppUserId);
    }

    /**
     * Resets the state that isFree and toExchangeView read; it makes no XRTC call itself.
     */
    public void setFree() {
        mLiveQuality = 0;
        setVisibility(View.GONE);
        userId = null;
        mAppUserId = null;
        mIsPublishView = false;
        mIsPlayView = false;
        nameTextView.setText(null);
    }

    /**
     * First this frame takes over what otherView shows, then otherView's frame takes what this
     * tile showed. Only after that are the fields swapped, because both steps read the old flags
     * and ids. Example: this tile plays user A and otherView publishes. A is stopped, the preview
     * moves here, and A restarts in otherView's frame. If otherView has neither flag, nothing
     * moves into this frame.
     */
    public void toExchangeView(ViewLiveXrtc otherView) {
        if (otherView.isPublishView()) {
            XRTC.getInstance(application).stopPlaying(mAppUserId);
            XRTC.getInstance(application).setPreviewView(mFrameLayout);//设置推流显示视图
        } else if (otherView.isPlayView()) {
            // A stream is stopped before it is restarted in a different frame; so is this tile's
            // own stream when it plays too.
            XRTC.getInstance(application).stopPlaying(otherView.getmAppUserId());
            if (isPlayView()) {
                XRTC.getInstance(application).stopPlaying(mAppUserId);
            }
            XRTC.getInstance(application).startPlaying(mFrameLayout, otherView.getmAppUserId());//拉流显示视图
        }

        // These checks still see this tile's own, unswapped flags.
        if (isPublishView()) {
            XRTC.getInstance(application).setPreviewView(otherView.getFrameLayout());//设置推流显示视图
        } else if (isPlayView()) {
            XRTC.getInstance(application).startPlaying(otherView.getFrameLayout(), mAppUserId);//拉流显示视图
        }

        //交换两个视图的状态
        String tempId = mAppUserId;
        mAppUserId = otherView.getmAppUserId();
        otherView.setmAppUserId(tempId);

        boolean tempIsPublishView = mIsPublishView;
        mIsPublishView = otherView.isPublishView();
        otherView.setPublishView(tempIsPublishView);

        boolean tempIsPlayView = mIsPlayView;
        mIsPlayView = otherView.isPlayView();
        otherView.setPlayView(tempIsPlayView);

        //交换显示
        String temp = getName();
        setName(otherView.getName());
        otherView.setName(temp);

        // userId is swapped too, so setVideoModel on each tile looks up the user that tile now
        // shows.
        String tempUserId = userId;
        userId  = otherView.getUserId();
        otherView.setUserId(tempUserId);

    }

    public void setName(String name) {
        nameTextView.setText(name);
    }
    public String getName() {
        // After setText(null) in setFree the TextView holds empty text, so this returns "" rather
        // than null.
        return nameTextView.getText().toString();
    }

    public int getLiveQuality() {
        return mLiveQuality;
    }
    public FrameLayout getFrameLayout() {
        return mFrameLayout;
    }

    public String getmAppUserId() {
        return mAppUserId;
    }

    public void setmAppUserId(String mAppUserId) {
        this.mAppUserId = mAppUserId;
    }

    public boolean isPublishView() {
        return mIsPublishView;
    }

    public boolean isPlayView() {
        return mIsPlayView;
    }

    public void setPublishView(boolean publishView) {
        mIsPublishView = publishView;
    }

    public void setPlayView(boolean playView) {
        mIsPlayView = playView;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * flag true hides the voice shade. flag false refreshes the name from CurLiveInfo's user map
     * and shows the shade. A free tile is left unchanged.
     */
    public void setVideoModel(final boolean flag) {
        if (StringUtils.isEmpty(mAppUserId)) {
            return;
        }
        try {
            if(!flag){
                // The thread only posts to the handler, so the lookup and show run on the
                // handler's thread, after this method has returned.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // UI代码
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The lookup uses userId, not mAppUserId. If no user is found
                                    // or the call throws, the label keeps its text and the shade
                                    // is still shown.
                                    UserModel user = CurLiveInfo.getInstance().
                                            getUserMap().get(userId);
                                    if(null != user) {
                                        ViewLiveXrtc.this.setName(user.userName);
                                    }
                                }catch (Exception e) {
                                    e.printStackTrace();
                                }
                                voice_model.show();
                            }
                        });
                    }
                });
                thread.start();
            }else{
                voice_model.hide();
            }
        } catch (Exception e){
            e.printStackTrace();
            AVLog.e("view live", "模式切换 设置布局失败");
        }
    }
}
