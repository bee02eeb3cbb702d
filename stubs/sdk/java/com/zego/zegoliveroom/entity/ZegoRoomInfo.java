// Stand-in for the Zego LiveRoom SDK's ZegoRoomInfo: room information, only passed through by the app.
package com.zego.zegoliveroom.entity;

public class ZegoRoomInfo {
}
