// Stand-in for the Zego LiveRoom SDK's ZegoRoomMessage: a room broadcast message, only passed through by the app.
package com.zego.zegoliveroom.entity;

public class ZegoRoomMessage {
}
