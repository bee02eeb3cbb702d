/*
 * Turns parsed session data into shared state and then opens the host call screen. initInfo sets
 * the test flag on XRTC and writes ids, addresses and flags into the XrtcLiveInfo singleton; the
 * room number also goes to CurLiveInfo. joinRoom asks the back end to enable the room. On success
 * it records the returned id and the participants, then launches HostActivityXrtc. Both callbacks
 * switch to the UI thread through runOnUiThread before touching the toast or the activity.
 */
package com.zaltanex.io.zegoavapplication.xrtc;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.zaltanex.io.zegoavapplication.entities.CurLiveInfo;
import com.zaltanex.io.zegoavapplication.utils.OKhttpHelper;
import com.zaltanex.io.zegoavapplication.xrtc.ui.HostActivityXrtc;
import com.zaltanex.xrtclibrary.XRTC;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class OperateTrain {
    /**
     * Created eagerly when the class loads, so every caller shares one instance without locking.
     */
    private static OperateTrain instance = new OperateTrain();
    private OperateTrain(){}
    public static OperateTrain getInstance(){
        return instance;
    }
    public void initInfo(String mediatorId, String name, String roomId, boolean isShowAssistBtn, String avBaseUrl, String videoBaseUrl, String token, boolean isTest, String courtCode){
        XRTC.isTest = isTest;
        // Example: with isTest true, mediatorId "44119" and roomId "6957366", the app user id is
        // "tjstest-mediator-44119" and the room id is "tjstest-6957366". The mediation id keeps
        // the bare "6957366".
        String preFixWithTest = isTest ? "tjstest-":"tjs-";
        XrtcLiveInfo.getInstance().setAppUserId(preFixWithTest+"mediator-"+mediatorId);//调解员id
        XrtcLiveInfo.getInstance().setAppUserName(name);//调解员名称
        XrtcLiveInfo.getInstance().setMediationId(roomId);//房间号
        CurLiveInfo.getInstance().setMediationId(roomId);//房间号
        XrtcLiveInfo.getInstance().setRoomId(preFixWithTest+roomId);
        XrtcLiveInfo.getInstance().setShowAssistBtn(isShowAssistBtn);
        XrtcLiveInfo.getInstance().setAvBaseUrl(avBaseUrl); //设置模块地址
        XrtcLiveInfo.getInstance().setVideoBaseUrl(videoBaseUrl); //设置模块地址
        XrtcLiveInfo.getInstance().setToken(token);
        XrtcLiveInfo.getInstance().setCourtCode(courtCode);
    }
    public void joinRoom(Activity activity, List<HashMap> users){
        OKhttpHelper.getInstance().requestEnableAVRoom(new OKhttpHelper.OKhttpCallback() {
            @Override
            public void onFailure(String e) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity,e,Toast.LENGTH_SHORT).show();
                    }
                });
            }
            @Override
            public void onSuccess(JSONObject json) {
                // If mediatorUserId is absent, the host screen does not open and the failure
                // toast shows why.
                try {
                    String id = json.getString("mediatorUserId");
                    // The id and the users are stored before the host screen is started, so the
                    // new activity finds both already set.
                    XrtcLiveInfo.getInstance().setId(id);
                    XrtcLiveInfo.getInstance().setUserMap(users);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(activity, HostActivityXrtc.class);
                            activity.startActivity(intent);
                        }
                    });
                }catch (Exception e){
                    e.printStackTrace();
                    onFailure(e.getMessage());
                }
            }
        });
    }
}
