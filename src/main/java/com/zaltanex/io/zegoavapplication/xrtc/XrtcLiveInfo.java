/*
 * Holds one session's state for the whole process: the mediator's prefixed user id and name, the
 * bare mediation id, the prefixed room id, the back-end id, base addresses, token, court code, a
 * test flag and a participant map keyed by user id. OperateTrain fills it. setAvBaseUrl and
 * setToken also pass their value to CurLiveInfo. Values persist until they are overwritten.
 */
package com.zaltanex.io.zegoavapplication.xrtc;

import com.zaltanex.io.zegoavapplication.constants.Constants;
import com.zaltanex.io.zegoavapplication.entities.CurLiveInfo;
import com.zaltanex.io.zegoavapplication.entities.UserModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class XrtcLiveInfo {
    private static XrtcLiveInfo instance = new XrtcLiveInfo();
    private String appUserId;//移动端的userId
    private String appUserName;//用户名称
    private String mediationId;// mediationId 房间号码
    private String roomId;// roomId 灰度需要拼接字符串部分
    private String id;//后端使用
    private boolean isShowAssistBtn;
    private boolean isTest = false;//当前是否为灰度环境
    private HashMap<String,UserModel> userMap = new HashMap<>();//所有用户信息集合
    private String videoBaseUrl;
    private String avBaseUrl;
    private String token;
    private String courtCode;
    private XrtcLiveInfo(){}
    public static XrtcLiveInfo getInstance(){
        return instance;
    }

    public boolean isTest() {
        return isTest;
    }

    public void setTest(boolean test) {
        isTest = test;
    }

    public String getVideoBaseUrl() {
        return videoBaseUrl;
    }

    public void setVideoBaseUrl(String videoBaseUrl) {
        this.videoBaseUrl = videoBaseUrl;
    }

    public String getAvBaseUrl() {
        return avBaseUrl;
    }

    public void setAvBaseUrl(String avBaseUrl) {
        this.avBaseUrl = avBaseUrl;
        CurLiveInfo.getInstance().setAvBaseUrl(avBaseUrl);

    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
        CurLiveInfo.getInstance().setToken(token);
    }
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getMediationId() {
        return mediationId;
    }

    public void setMediationId(String mediationId) {
        this.mediationId = mediationId;
    }

    public String getAppUserId() {
        return appUserId;
    }

    public void setAppUserId(String appUserId) {
        this.appUserId = appUserId;
    }

    public String getAppUserName() {
        return appUserName;
    }

    public void setAppUserName(String appUserName) {
        this.appUserName = appUserName;
    }

    public boolean isShowAssistBtn() {
        return isShowAssistBtn;
    }

    public void setShowAssistBtn(boolean showAssistBtn) {
        isShowAssistBtn = showAssistBtn;
    }

    public HashMap<String,UserModel> getUserMap() {
        return userMap;
    }

    /**
     * Adds to the map without clearing it, so entries from earlier calls remain. A repeated userId
     * replaces the earlier entry and keeps the last name. Every user added starts as OFF_LINE.
     * Each map must hold String values under "userId" and "name", or the casts throw
     * ClassCastException.
     */
    public void setUserMap(List<HashMap> users) {
        for(HashMap map : users){
            userMap.put((String) map.get("userId"), new UserModel((String) map.get("userId"), (String) map.get("name"), Constants.userStatus.OFF_LINE.getValue()));
        }
    }

    /**
     * Returns a new list of the current keys, so callers can change it without touching the map.
     * Its order follows HashMap iteration, not insertion.
     */
    public List<String> getUsers() {
        return new ArrayList<>(userMap.keySet());
    }

    public String getCourtCode() {
        return courtCode;
    }

    public void setCourtCode(String courtCode) {
        this.courtCode = courtCode;
    }
    /**
     * Only the participants are removed; ids, addresses, token and flags keep their values until
     * set again.
     */
    public void clear(){
        if(null != userMap) {
            userMap.clear();
        }
    }
}
