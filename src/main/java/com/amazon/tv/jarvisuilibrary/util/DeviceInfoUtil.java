package com.amazon.tv.jarvisuilibrary.util;

import android.os.Build;

import androidx.annotation.NonNull;

/**
 * Tells which device the library runs on, from the device name the build reports.
 */
public final class DeviceInfoUtil {

    /**
     * Devices the library treats differently; UNKNOWN is any other.
     */
    public enum DeviceType {
        TANK,
        UNKNOWN
    }

    private static DeviceInfoUtil sInstance;

    private final DeviceType mDeviceType;

    private DeviceInfoUtil() {
        DeviceType deviceType = DeviceType.UNKNOWN;
        for (DeviceType type : DeviceType.values()) {
            if (type.name().equalsIgnoreCase(Build.DEVICE)) {
                deviceType = type;
            }
        }
        mDeviceType = deviceType;
    }

    @NonNull
    public static synchronized DeviceInfoUtil getInstance() {
        if (sInstance == null) {
            sInstance = new DeviceInfoUtil();
        }
        return sInstance;
    }

    @NonNull
    public DeviceType getDeviceType() {
        return mDeviceType;
    }
}
