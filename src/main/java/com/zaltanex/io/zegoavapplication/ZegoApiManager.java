/*
 * Lazily created singleton that owns one ZegoLiveRoom object and its video config. initSDK reads
 * the app id and sign key from CurLiveInfo, sets global SDK switches and initializes the room. It
 * then picks a resolution by rotation and initializes BizLivePresenter. OperateBus calls it after
 * fetching the credentials and before setUser. setZegoConfig replaces the config later, and
 * getZegoLiveRoom gives callers the room object.
 */
package com.zaltanex.io.zegoavapplication;

import android.widget.Toast;

import com.zaltanex.io.zegoavapplication.Log.AVLog;
import com.zaltanex.io.zegoavapplication.entities.CurLiveInfo;
import com.zaltanex.io.zegoavapplication.presenters.BizLivePresenter;
import com.zego.zegoliveroom.ZegoLiveRoom;
import com.zego.zegoliveroom.constants.ZegoAvConfig;

/**
 * 类名称：ZegoApiManager
 * 实现描述：SDK管理类，负责SDK的初始化和管理
 */
public class ZegoApiManager {
    /**
     * Created on the first getInstance call; the second null check inside the class lock stops two
     * threads from each building a room.
     */
    private static ZegoApiManager sInstance;//单例

    private final String TAG = ZegoApiManager.class.getSimpleName();

    private ZegoAvConfig mZegoAvConfig;//设置视频配置项

    //直播功能对象
    private ZegoLiveRoom mZegoLiveRoom = null;

    private ZegoApiManager() {
        //创建sdk对象
        mZegoLiveRoom = new ZegoLiveRoom();
    }

    public static ZegoApiManager getInstance(){
        if (sInstance == null){
            synchronized (ZegoApiManager.class){
                if (sInstance == null){
                    sInstance = new ZegoApiManager();
                }
            }
        }
        return sInstance;
    }


    /**
     * 初始化Zego Sdk
     */
    public void initSDK() {  //在程序登陆之后进行sdk初始化，还必须在进入直播间之前
        AVLog.e(TAG, "init 初始化");
        // appId && appSign 由平台接口下发
        long appId = CurLiveInfo.getInstance().getZEGO_APP_ID();
        byte[] signKey = CurLiveInfo.getInstance().getZEGO_SIGN_KEY();

        //使用正式环境
        ZegoLiveRoom.setTestEnv(false);
        ZegoLiveRoom.setVerbose(false);///关闭sdk详细日志
        //业务类型 ZegoBusinessType.0： 语聊连麦会议 ; 1： 游戏连麦
        ZegoLiveRoom.setBusinessType(0);

        //Zego平台获取初始化结果信息
        boolean isSDKInitSuccess = mZegoLiveRoom.initSDK(appId, signKey, ZegoApplication.sApplicationContext);//Android 要传入 context
        AVLog.e(TAG, "初始化 sdk 结果：" + "ret：" + isSDKInitSuccess);
        // A failed init only shows a toast; the config and presenter setup below still run.
        if (!isSDKInitSuccess) {
            Toast.makeText(ZegoApplication.sApplicationContext, "Zego SDK初始化失败!", Toast.LENGTH_LONG).show();
        }
        //主播延迟模式
        mZegoLiveRoom.setLatencyMode(0);
        //视频质量设置
        mZegoAvConfig = new ZegoAvConfig(2);

        //设置直播时横竖屏 设置分辨率 （1为横屏，0为竖屏）
        if(CurLiveInfo.getInstance().getRotation() == 1) {
            // Rotation 1 gives 640x360; any other value, including 0, gives 360x640.
            mZegoAvConfig.setVideoCaptureResolution(640, 360);///视频采集分辨率
            mZegoAvConfig.setVideoEncodeResolution(640, 360);///视频编码分辨率
        }else {
            mZegoAvConfig.setVideoCaptureResolution(360, 640);
            mZegoAvConfig.setVideoEncodeResolution(360, 640);
        }
        // 设置sdk视频配置项
        mZegoLiveRoom.setAVConfig(mZegoAvConfig);

        //关闭硬件编码
        ZegoLiveRoom.requireHardwareEncoder(false);

        //关闭硬件解码
        ZegoLiveRoom.requireHardwareDecoder(false);

       //SDK初始化之后BizLivePresenter的初始化
        BizLivePresenter.getInstance().init();

    }


    public  ZegoLiveRoom getZegoLiveRoom() {return mZegoLiveRoom;}

    /**
     * Replaces the stored config, pushes it to the room at once and enables noise suppression on
     * every call.
     */
    public void setZegoConfig(ZegoAvConfig config){
        AVLog.i(TAG, "setZegoConfig 设置视频配置 ZegoAvConfig");
        this.mZegoAvConfig = config;
        mZegoLiveRoom.setAVConfig(mZegoAvConfig);
        mZegoLiveRoom.enableNoiseSuppress(true);

    }


    /**
     * 设置用户
     *
     */
    public void setUser(String userID, String userName) {
        // The result is only logged; a false return does not stop the caller.
        boolean res = ZegoLiveRoom.setUser(userID, userName);
        AVLog.e(TAG,"set user userId:" + userID + ",userName:" + userName + "res:" + res);
    }


    /**
     * Null until initSDK or setZegoConfig has run.
     */
    public ZegoAvConfig getZegoAvConfig() {
        return mZegoAvConfig;
    }
}
