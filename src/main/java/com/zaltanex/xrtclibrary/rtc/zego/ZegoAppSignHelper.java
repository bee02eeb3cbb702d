/*
 * Converts hex text into a byte array, two characters per byte, for the Zego SDK.
 */
package com.zaltanex.xrtclibrary.rtc.zego;

/**
 * 即构应用签名处理
 */
public class ZegoAppSignHelper {

    /**
     * Turns the app sign text, two hex digits per byte ("0a1bff..."), into the key bytes the SDK
     * takes. Text of odd length or with a non-hex character throws NumberFormatException.
     */
    public static byte[] handleAppSign(String appSign) {
        if (appSign.length() % 2 != 0) {
            throw new NumberFormatException("App Sign Illegal");
        }
        byte[] bytes = new byte[appSign.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // Example: "0aff" gives two bytes, 10 and 255, the latter stored as -1 after the byte
            // cast.
            bytes[i] = (byte) Integer.parseInt(appSign.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }
}
