package com.zaltanex.io.zegoavapplication.interfaces;

/**
 * 聊天室回调
 */
public interface OnChatRoomListener {
}
