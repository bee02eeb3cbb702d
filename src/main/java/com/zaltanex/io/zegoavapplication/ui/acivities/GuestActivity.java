/*
 * Guest side of a live room. The activity reads the room ID from CurLiveInfo and an optional
 * integer "extra" from its launching intent, then logs into that room. On a successful login it
 * generates its publish stream ID and title and posts a StreamPlayTask to mHandler, which
 * publishes and plays the streams that login returned. A failed login goes to loginFailure
 * instead. Destroying the activity resets the rotation stored in CurLiveInfo and logs out of the
 * room.
 */
package com.zaltanex.io.zegoavapplication.ui.acivities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.zaltanex.io.zegoavapplication.Log.AVLog;
import com.zaltanex.io.zegoavapplication.R;
import com.zaltanex.io.zegoavapplication.entities.CurLiveInfo;
import com.zaltanex.io.zegoavapplication.utils.GsonUtils;
import com.zego.zegoliveroom.callback.IZegoLoginCompletionCallback;
import com.zego.zegoliveroom.entity.ZegoStreamInfo;

public class GuestActivity extends BaseVideoTalkActivity {
    final String TAG = GuestActivity.class.getSimpleName();

    /**
     * The intent carries no extras, so a launch through this method leaves extra unset and takes
     * the room ID only from CurLiveInfo.
     */
    public static void actionStart(Activity context) {
        Intent intent = new Intent(context, GuestActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void initExtraData(final Bundle savedInstanceState) {
        mRoomID = CurLiveInfo.getInstance().getRoomId();
        Intent intent = getIntent();
        try {
            if (intent.hasExtra("extra")) {
                // If the extra is present but null or not numeric, parseInt throws. The error is
                // logged and extra keeps its previous value.
                extra = Integer.parseInt(intent.getStringExtra("extra"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            AVLog.e(TAG, "解析要求的extra字段错误", e);
        }
    }

    @Override
    protected void doBusiness(final Bundle savedInstanceState) {
        super.doBusiness(savedInstanceState);
        AVLog.e(TAG, getString(R.string.myself, getString(R.string.start_to_login_room, mRoomID)));
        mZegoLiveRoom.loginRoom(mRoomID, 2, new IZegoLoginCompletionCallback() {
            @Override
            public void onLoginCompletion(int errorCode, final ZegoStreamInfo[] zegoStreamInfos) {
                AVLog.e(TAG, "[onLoginCompletion zegoStreamInfos] errorCode:" + errorCode + "," + GsonUtils.parseObjectToStringWithNull(zegoStreamInfos));
                if (errorCode == 0) {
                    // Publish details are generated only after a successful login, so a failed
                    // attempt creates no publish stream ID.
                    mPublishStreamID = CurLiveInfo.getInstance().generatePublishStreamID();
                    mPublishTitle = CurLiveInfo.getInstance().getPublishStreamTitle();
                    // Publishing and playing the room's streams run through mHandler.
                    mHandler.post(new StreamPlayTask(GuestActivity.this, zegoStreamInfos));
                } else {

                    // Any nonzero errorCode ends here with the room ID passed on; nothing is
                    // published or played.
                    loginFailure(GuestActivity.this,mRoomID);

                }
            }
        });

    }

    @Override
    protected void showAutoRecordTimer() {
        // This override only logs, so it replaces the base class hook and the guest shows no
        // auto-record timer.
        Log.i(TAG, "showAutoRecordTimer触发");
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The rotation in CurLiveInfo is reset to 0 before leaving the room that doBusiness
        // joined.
        CurLiveInfo.getInstance().setRotation(0);
        mZegoLiveRoom.logoutRoom();

    }
}
