/*
 * BaseVideoTalkActivity implements this interface and registers itself through
 * BizLivePresenter.setVideoLiveListener. Every callback names its stream, and the quality
 * callbacks carry Zego's quality object for a publishing or playing stream.
 */
package com.zaltanex.io.zegoavapplication.interfaces;

import com.zego.zegoliveroom.entity.ZegoPlayStreamQuality;
import com.zego.zegoliveroom.entity.ZegoPublishStreamQuality;

import java.util.HashMap;

/**
 * 推流、拉流状态与质量回调. State 0 arrives as onPublishSucc / onPlaySucc, any other code as
 * onPublishStop / onPlayStop with that code.
 */
public interface OnVideoLiveListener {
    void onPublishSucc(String streamID, HashMap<String, Object> info);

    void onPublishStop(int stateCode, String streamID);

    void onPublishQulityUpdate(String streamID, ZegoPublishStreamQuality quality);

    void onPlaySucc(String streamID);

    void onPlayStop(int stateCode, String streamID);

    void onPlayQualityUpdate(String streamID, ZegoPlayStreamQuality quality);
}
