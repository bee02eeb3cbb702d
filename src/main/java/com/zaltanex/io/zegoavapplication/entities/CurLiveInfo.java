/*
 * Holds the signed-in mediator's session and current live room state in one eagerly created,
 * process-wide instance. The identity setters build prefixed IDs from the test flag, so test must
 * be set before setId and before setInviteUserList. setInviteUserList fills userMap with this user
 * marked online, then adds one offline entry per invited party, named from a party-name request.
 * clear drops per-room state between rooms but keeps login data, and logout also forgets name and
 * id. The sign key arrives as text and is parsed into 32 raw bytes.
 */
package com.zaltanex.io.zegoavapplication.entities;

import android.util.Log;

import com.zaltanex.io.zegoavapplication.constants.Constants;
import com.zaltanex.io.zegoavapplication.utils.OKhttpHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

//用户当前信息类 单例
public class CurLiveInfo {
    /**
     * Created when the class loads, so getInstance never returns null and needs no locking.
     */
    private static CurLiveInfo instance = new CurLiveInfo();

    //测试标志 默认为false 为true时使用测试环境的prefix
    public boolean test = false;

    private CurLiveInfo() {}

    public static CurLiveInfo getInstance() {
        return instance;
    }

    private String id;  //本人的userID
    private Integer role = Constants.ROLE_GUEST; //角色
    private String name;  //昵称
    private String roomId; //当前直播房间id
    private String mediationId; //斡旋id
    private String mixStreamID; //混流ID
    private String publishStreamID; //当前推流ID
    private boolean isInRoom = false;  //是否在直播房间

    private String userSig;  //本人信令Sig

    private String hostId; // 发起斡旋的当事人 userId
    /**
     * Keyed by the full prefixed user ID; setInviteUserList adds this user and each invited party,
     * and clear empties it.
     */
    private Map<String, UserModel> userMap = new HashMap<>();

    private List<String> inviteUserList = null; //本人本次要邀请加入斡旋的id

    private String token;
    private Long busId;
    private String avBaseUrl; //服务器返回的URL
    private Boolean isShowAssistBtn; //是否显示小助手
    private int rotation = 0;

    public Integer callModel = Constants.callModel.VIDEO_MODEL.getValue(); //默认为视频模式

    private String prefix; //测试和发布环境的prefix

    private long ZEGO_APP_ID; //即构AppID
    private byte[] ZEGO_SIGN_KEY; //即构签名Key

    /**
     * Builds a new ID on every call from the stored id, a hyphen and the current epoch
     * milliseconds, so tjs-mediator-42 becomes tjs-mediator-42-<millis>, and stores it as the
     * current publish stream ID; with no id set, the result starts with null-.
     */
    public String generatePublishStreamID() {
        publishStreamID = getInstance().getId() + "-" + System.currentTimeMillis();
        return publishStreamID;
    }

    /****************** get *****************/
    public String getAvBaseUrl() {
        return avBaseUrl;
    }

    public void setAvBaseUrl(String avBaseUrl) {
        this.avBaseUrl = avBaseUrl;
    }

    public String getPublishStreamID() {
        return publishStreamID;
    }

    /**
     * @return "stream-" + 昵称
     */
    public String getPublishStreamTitle() {
        return "stream-" + getName();
    }

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public String getUserSig() {
        return userSig;
    }

    public void setUserSig(String sig) {
        userSig = sig;
    }

    public String getId() {
        return id;
    }


    //设置userId：环境prefix + "mediator-" + id
    public void setId(String id) {
        // The prefix is read at the moment this runs, so changing test afterwards leaves a stored
        // ID as it was; with test false, setId("42") stores tjs-mediator-42.
        this.id = getInstance().getPrefix() + "mediator-" + id;
    }

    public String getPrefix() {
        return test ? "tjstest-" : "tjs-";
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIsShowAssistBtn(Boolean isShowAssistBtn){
        this.isShowAssistBtn = isShowAssistBtn;
    }

    public Boolean getIsShowAssistBtn(){
        return isShowAssistBtn;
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

    public Integer getRole() {
        return role;
    }

    public void setRole(Integer role) {
        this.role = role;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public List<String> getInviteUserList() {
        return inviteUserList;
    }

    public void setInviteUserList(List<String> inviteUserList) {
        // Adds this user as online under getId(); inviteUserList must be non-null because the loop
        // below iterates it.
        this.inviteUserList = inviteUserList;
        //发起邀请则默认在线 (简化流程)
        userMap.put(getId(), new UserModel(id, name, Constants.userStatus.ON_LINE.getValue()));
        for (String partyId : inviteUserList) {
            HashMap<String, String> json = new HashMap<>();
            json.put("partyId", partyId);
            // Party keys follow the same prefix scheme, so partyId 7 with test false gives
            // tjs-party-7.
            final String userId = getInstance().getPrefix() + "party-" + partyId;
            // Each party's entry is written from this callback, so userMap holds every party only
            // after each request has reported back, by success or by failure.
            OKhttpHelper.getInstance().requestPartyName(json, new OKhttpHelper.OKhttpCallback() {
                @Override
                public void onFailure(String error) {
                    Log.e("+++PartyName error", error);
                    // A failed lookup still leaves an entry for this party, offline, under the
                    // generic placeholder name.
                    userMap.put(userId, new UserModel(userId, "当事人", Constants.userStatus.OFF_LINE.getValue()));
                }

                @Override
                public void onSuccess(JSONObject json) {
                    try {
                        Log.v("++PartyName", json.toString());
                        // If partyName is absent, getString throws and the party gets the failure
                        // path's placeholder.
                        String partyName = json.getString("partyName");
                        // Status is offline on success too; only this user starts online.
                        userMap.put(userId, new UserModel(userId, "当事人-" + partyName, Constants.userStatus.OFF_LINE.getValue()));
                    } catch (Exception e) {
                        onFailure(e.toString());
                    }
                }
            });
        }
    }

    public boolean getIsInRoom() {
        return isInRoom;
    }

    public void setInRoom(boolean inRoom) {
        isInRoom = inRoom;
    }

    public Long getBusId() {
        return busId;
    }

    public void setBusId(Long busId) {
        this.busId = busId;
    }

    public void setPublishStreamID(String publishStreamID) {
        this.publishStreamID = publishStreamID;
    }
    public String getHostId() {
        return hostId;
    }

    public void setHostId(String hostId) {
        this.hostId = hostId;
    }

    public String getMixStreamID() {
        return mixStreamID;
    }

    /**
     * Returns the field itself rather than a copy, so changes made by callers change this
     * session's map.
     */
    public Map<String, UserModel> getUserMap() {
        return userMap;
    }

    public long getZEGO_APP_ID() {
        return ZEGO_APP_ID;
    }

    public void setZEGO_APP_ID(long ZEGO_APP_ID) {
        this.ZEGO_APP_ID = ZEGO_APP_ID;
    }

    public byte[] getZEGO_SIGN_KEY() {
        return ZEGO_SIGN_KEY;
    }

    public void setZEGO_SIGN_KEY(String ZEGO_SIGN_KEY) {
        // When the text is not 32 hex values, the parse throws NumberFormatException before the
        // assignment, so the old key stays.
        this.ZEGO_SIGN_KEY = parseSignKeyFromString(ZEGO_SIGN_KEY);
    }

    /**
     * Resets per-room state only; id, name, token, userSig, hostId, busId, mediationId, avBaseUrl,
     * the assist flag and the Zego settings are kept for the next room.
     */
    public void clear() {
        role = Constants.ROLE_GUEST;
        mixStreamID = null;
        publishStreamID = null;
        roomId = null;
        inviteUserList = null;
        userMap.clear();
        isInRoom = false;
        callModel = Constants.callModel.VIDEO_MODEL.getValue();
    }

    /**
     * 退出登录  清理数据
     */
    public void logout() {
        clear();
        name = null;
        id = null;
    }

    public byte[] parseSignKeyFromString(String signKeyString) throws NumberFormatException {

        // Expects 32 comma-separated hex values, with optional 0x prefixes and spaces; split drops
        // trailing empty pieces, so one trailing comma is tolerated.
        String[] signKeyStringList = signKeyString.split(",");
        if (signKeyStringList.length != 32) {
            throw new NumberFormatException("App Sign Key Illegal");
        }

        byte[] signKey = new byte[32];
        for (int i = 0; i < signKey.length; i++) {
            // Each token is trimmed, has 0x removed and is read as base 16, then narrowed to a
            // byte: " 0x1f" gives 31, and 0xff gives 255, stored as -1. A token that is not hex
            // throws NumberFormatException.
            signKey[i] = (byte) Integer.valueOf(signKeyStringList[i].trim().replace("0x", ""), 16).intValue();
        }
        return signKey;
    }

    @Override
    public String toString() {
        // Leaves out mediationId, avBaseUrl, rotation, callModel, the assist flag and the Zego
        // settings.
        return "CurLiveInfo{" +
                "id='" + id + '\'' +
                ", role=" + role +
                ", name='" + name + '\'' +
                ", roomId='" + roomId + '\'' +
                ", mixStreamID='" + mixStreamID + '\'' +
                ", publishStreamID='" + publishStreamID + '\'' +
                ", isInRoom=" + isInRoom +
                ", userSig='" + userSig + '\'' +
                ", hostId='" + hostId + '\'' +
                ", userMap=" + userMap +
                ", inviteUserList=" + inviteUserList +
                ", token='" + token + '\'' +
                ", busId=" + busId +
                '}';
    }
}
