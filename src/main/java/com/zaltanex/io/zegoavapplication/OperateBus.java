/*
 * Singleton entry point for the host app. instance stores the context, the test flag and the
 * platform base URL, and the context it stores is the one the failure toasts use. hostJoinRoom
 * records room data in CurLiveInfo and applies the screen config. It then fetches the Zego app id
 * and sign key over HTTP and initializes the SDK. Next it requests a mediator user id, registers
 * the user with Zego and finally opens HostActivity on the UI thread. Each step runs only after
 * the previous callback succeeds, and a failure shows a toast instead of going on.
 */
package com.zaltanex.io.zegoavapplication;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.zaltanex.io.zegoavapplication.entities.CurLiveInfo;
import com.zaltanex.io.zegoavapplication.ui.acivities.HostActivity;
import com.zaltanex.io.zegoavapplication.utils.OKhttpHelper;
import com.zego.zegoliveroom.constants.ZegoAvConfig;

import java.util.List;

import org.json.JSONObject;

public class OperateBus {

    private static OperateBus instance = new OperateBus();
    private Context context;

    private OperateBus(){}

    public static OperateBus getInstance(){
        return instance;
    }
    public void instance(Context context,boolean isTest,String url){
        this.context = context;

        // With test set to true, ZegoApplication.init skips installing the crash handler, so
        // instance must run before initApplication for the flag to count.
        CurLiveInfo.getInstance().test = isTest;

        //设置平台接口地址
        CurLiveInfo.getInstance().setAvBaseUrl(url);
    }
    /**
     * 注销当前用户
     */
    public void logOut()
    {
        CurLiveInfo.getInstance().logout();
    }
    public interface  OperateBusCallback{
        public void onSuccess();
        public void onFailure();
    }
    //主播开启小助手
    public void hostJoinRoom(Activity activity, String roomId, String game, List<String> inviteList, String name, String userSign, Boolean showBtn) {
        // inviteList.toString() throws NullPointerException on a null list before any state is
        // changed.
        Log.e("joinHome","mediationId = " + roomId + " ----  roomNum = " + game + " ---- inviteList.str = " + inviteList.toString() + " ----- hostName = " + name);
        //设置为竖屏 全屏
        CurLiveInfo.getInstance().setRotation(0);
        // Rotation is set to 0 first, so initScreen skips its 640x360 branch and keeps the
        // ZegoAvConfig(2) preset values.
        initScreen();
        //透传的数据
        CurLiveInfo.getInstance().setMediationId(roomId);
        //game 赋值给roomNum
        CurLiveInfo.getInstance().setRoomId(game);
        CurLiveInfo.getInstance().setToken(userSign);
        CurLiveInfo.getInstance().setName(name);
        CurLiveInfo.getInstance().setIsShowAssistBtn(showBtn);
        OKhttpHelper.getInstance().requestZegoSetting(new OKhttpHelper.OKhttpCallback() {
            @Override
            public void onFailure(final String errorMsg) {
                // Toasts are posted through the activity to the UI thread, so the code does not
                // assume the callback runs there.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onSuccess(JSONObject response) {
                // If parsing fails, the failure toast shows why and the chain stops.
                try {
                    // The settings arrive as a JSON string nested under the key json, so they are
                    // parsed a second time, e.g.
                    // {"json":"{\"zegoAppId\":1,\"zegoSignKey\":\"...\"}"}.
                    String json = response.getString("json");
                    JSONObject jsonObject = new JSONObject(json);
                    CurLiveInfo.getInstance().setZEGO_APP_ID(jsonObject.getLong("zegoAppId"));
                    CurLiveInfo.getInstance().setZEGO_SIGN_KEY(jsonObject.getString("zegoSignKey"));
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(e.getMessage());
                    return;
                }
                // initSDK reads the app id and sign key just stored, so it must follow the parse
                // step.
                ZegoApiManager.getInstance().initSDK();

                // 去获取id
                OKhttpHelper.getInstance().requestEnableAVRoom(new OKhttpHelper.OKhttpCallback() {
                    @Override
                    public void onFailure(final String errorMsg) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void onSuccess(JSONObject object) {
                        try {
                            // The mediator user id becomes the Zego user id passed to setUser
                            // below.
                            CurLiveInfo.getInstance().setId(object.getString("mediatorUserId"));
                            CurLiveInfo.getInstance().setInviteUserList(inviteList);
                            //登录zego
                            ZegoApiManager.getInstance().setUser(CurLiveInfo.getInstance().getId(), CurLiveInfo.getInstance().getName());


                            Log.v("++invit:",CurLiveInfo.getInstance().toString());
                            //进入房间
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // HostActivity opens only after setUser; an exception earlier
                                    // in this block goes to onFailure and no activity is opened.
                                    HostActivity.actionStart(activity);
                                }
                            });

                        } catch (Exception e) {
                            e.printStackTrace();
                            onFailure(e.getMessage());
                        }
                    }
                });
            }
        });
    }
    //初始化
    public void initApplication(Context context)
    {
        // Must run before hostJoinRoom, because initSDK, the toasts and log upload use
        // ZegoApplication.sApplicationContext.
        ZegoApplication.getInstance().init(context);
    }
    public void initScreen(){
        //是否横屏。0：竖屏全屏，1：横屏
        ZegoAvConfig config = new ZegoAvConfig(2);
        // Only rotation 1 overrides the resolution; any other value keeps the preset's values.
        if (CurLiveInfo.getInstance().getRotation() == 1)
        {
            config.setVideoCaptureResolution(640, 360);
            config.setVideoEncodeResolution(640, 360);
        }
        ZegoApiManager.getInstance().setZegoConfig(config);
        // The config is applied again directly on the room, while setZegoConfig also turns on
        // noise suppression.
        ZegoApiManager.getInstance().getZegoLiveRoom().setAVConfig(config);
    }
    public String getCurrentUserId()
    {
        return CurLiveInfo.getInstance().getId();
    }

}
