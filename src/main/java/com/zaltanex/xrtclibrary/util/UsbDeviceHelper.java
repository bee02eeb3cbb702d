/*
 * Scans every USB device the system reports and returns true at the first interface of the audio
 * class; returns false when the USB service is missing or nothing matches.
 */
package com.zaltanex.xrtclibrary.util;

import android.app.Application;
import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

/**
 * USB设备工具类
 */
public class UsbDeviceHelper {

    /**
     * 是否连接了USB麦克风：任一已连接的USB设备带有音频类接口即视为USB麦克风
     */
    public static boolean isUsbMicConnected(Application application) {
        UsbManager usbManager = (UsbManager) application.getSystemService(Context.USB_SERVICE);
        if (usbManager == null) {
            return false;
        }
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            for (int i = 0; i < device.getInterfaceCount(); i++) {
                // The class check does not tell input from output, so an audio device with only
                // playback also counts.
                if (device.getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_AUDIO) {
                    return true;
                }
            }
        }
        return false;
    }
}
