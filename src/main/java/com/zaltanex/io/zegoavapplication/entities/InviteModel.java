/*
 * Its values are fixed at construction and only read afterwards. It is Serializable so an Intent
 * can carry it, as partyAcceptsInvite does under the invite_model key.
 */
package com.zaltanex.io.zegoavapplication.entities;

import java.io.Serializable;

//邀请消息模型：邀请人id、名称、房间号和附加信息
public class InviteModel implements Serializable {
    private String id;
    private String name;
    private String roomId;
    private String extra;

    public InviteModel(String id, String name, String roomId, String extra) {
        this.id = id;
        this.name = name;
        this.roomId = roomId;
        this.extra = extra;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getExtra() {
        return extra;
    }
}
