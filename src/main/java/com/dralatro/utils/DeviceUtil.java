package com.dralatro.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class DeviceUtil {

    /**
     * A 16-hex-digit id of this device: the 16-bit MD5 of a UUID made on first use and kept in the
     * app's preferences, so it stays the same until the app's data is cleared.
     */
    public static String get16bitUUIDMd5(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        String uuid = preferences.getString("device_uuid", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            preferences.edit().putString("device_uuid", uuid).commit();
        }
        return MD5Util.get16bitMd5(uuid);
    }

    public static String getModel() {
        return MachineUtil.getMachineModel();
    }
}
