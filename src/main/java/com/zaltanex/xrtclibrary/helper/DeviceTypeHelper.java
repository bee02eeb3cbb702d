/*
 * Maps the Android device model string to a DeviceType once, when the class is first loaded, and
 * serves that cached value afterwards. Known model strings pick a specific generation, and any
 * other non-blank model falls back to GENERATION_ONE.
 */
package com.zaltanex.xrtclibrary.helper;

import android.os.Build;
import android.text.TextUtils;

import com.zaltanex.xrtclibrary.model.type.DeviceType;

import org.apache.commons.lang3.StringUtils;

public class DeviceTypeHelper {

    private static DeviceType deviceType;

    static {
        String model = Build.MODEL;
        if (StringUtils.isBlank(model)) {
            // A blank model makes class initialization fail, so this access and every later access
            // to the class throws.
            throw new RuntimeException("init deviceType error. model is blank.");
        }
        if (TextUtils.equals("firefly-rk3288", model)) {
            deviceType = DeviceType.GENERATION_TWO;
        } else if (TextUtils.equals("rk3399-all", model) || TextUtils.equals("XTA-110", model)) {
            deviceType = DeviceType.GENERATION_THREE;
        } else if (TextUtils.equals("firefly-rk3288-2", model)) {
            deviceType = DeviceType.GENERATION_TWO_REFORM;
        } else {
            // 未识别的型号按一代设备处理
            deviceType = DeviceType.GENERATION_ONE;
        }
    }

    public static DeviceType getDeviceType() {
        return deviceType;
    }
}
