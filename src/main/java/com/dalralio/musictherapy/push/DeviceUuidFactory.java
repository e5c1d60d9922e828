/*
 * Each construction reads the stored id from app-private preferences. If there is none, it creates
 * one and saves it first. The value is then kept as a UUID for getDeviceUuid.
 */
package com.dalralio.musictherapy.push;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * 设备标识：第一次使用时生成一个随机UUID并保存，之后一直返回同一个（同一次安装内不变）。
 */
public class DeviceUuidFactory {

    private static final String PREFS_FILE = "device_id";
    private static final String PREFS_DEVICE_ID = "device_id";

    private final UUID uuid;

    public DeviceUuidFactory(Context context) {
        // Locking on the class means two instances built at the same time cannot both find no id
        // and save different ones.
        synchronized (DeviceUuidFactory.class) {
            SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
            String id = prefs.getString(PREFS_DEVICE_ID, null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                // commit writes synchronously, so the id is saved before the constructor returns.
                prefs.edit().putString(PREFS_DEVICE_ID, id).commit();
            }
            uuid = UUID.fromString(id);
        }
    }

    public UUID getDeviceUuid() {
        return uuid;
    }
}
