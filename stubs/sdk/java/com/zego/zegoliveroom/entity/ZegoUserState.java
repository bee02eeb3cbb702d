// Stand-in for the Zego LiveRoom SDK's ZegoUserState: a room member and whether it joined or left.
package com.zego.zegoliveroom.entity;

public class ZegoUserState {
    public String userID;
    public int updateFlag;
}
