// Stand-in for the Zego LiveRoom SDK's ZegoBigRoomMessage: a big-room broadcast message, only passed through by the app.
package com.zego.zegoliveroom.entity;

public class ZegoBigRoomMessage {
}
