/*
 * Runs after a guest's successful login. It starts the guest's own publish, then handles each
 * stream that login returned: it plays the stream, records it in mMapStreamToUser by stream ID,
 * and adds the stream's user to CurLiveInfo's user map as online if that user is missing.
 */
package com.zaltanex.io.zegoavapplication.ui.acivities;

import com.zaltanex.io.zegoavapplication.Log.AVLog;
import com.zaltanex.io.zegoavapplication.constants.Constants;
import com.zaltanex.io.zegoavapplication.entities.CurLiveInfo;
import com.zaltanex.io.zegoavapplication.entities.UserModel;
import com.zego.zegoliveroom.entity.ZegoStreamInfo;

import java.util.Map;

class StreamPlayTask implements Runnable {
    final GuestActivity guestActivity;
    final ZegoStreamInfo[] zegoStreamInfos;

    StreamPlayTask (GuestActivity guestActivity, ZegoStreamInfo[] zegoStreamInfos) {
        this.guestActivity = guestActivity;
        this.zegoStreamInfos = zegoStreamInfos;
    }

    @Override
    public void run() {
        // Publishing starts before any playback, and it happens even when the room has no streams.
        guestActivity.startPublish();
        // A null or empty array means no other streams to play, so only the publish runs.
        if (zegoStreamInfos != null && zegoStreamInfos.length > 0) {
            for (ZegoStreamInfo streamInfo : zegoStreamInfos) {
                // If two entries share a stream ID, the later one overwrites the earlier entry in
                // mMapStreamToUser.
                guestActivity.startPlay(streamInfo.streamID, streamInfo.userID, streamInfo.userName);
                //添加拉流记录
                guestActivity.mMapStreamToUser.put(streamInfo.streamID, streamInfo);
                try {
                    //如果主播流存在，但主播不存在
                    Map<String, UserModel> userMap = CurLiveInfo.getInstance().getUserMap();
                    // A user known only through a stream is added with its user ID passed as both
                    // of the first two UserModel arguments.
                    if (!userMap.containsKey(streamInfo.userID)) {
                        userMap.put(streamInfo.userID, new UserModel(streamInfo.userID, streamInfo.userID, Constants.userStatus.ON_LINE.getValue()));
                    }
                } catch (Exception e) {
                    // A failure while updating the user map is logged, and the loop moves on to
                    // the next stream.
                    AVLog.e(guestActivity.TAG, "[拉流记录]", e);

                }

            }

        }


    }


}
