package com.dalralio.musictherapy.utils;

import com.clj.fastble.data.BleDevice;

/**
 * 蓝牙治疗仪的状态，在界面之间保持。
 */
public class BlueState {

    /** 治疗（电刺激）是否已开启 */
    public static boolean electisenble = false;
    /** 设备是否已连接 */
    public static boolean blueisconnect = false;
    /** 治疗开始时间（秒），0表示未开始 */
    public static int starttime = 0;
    /** 当前档位 */
    public static int electlevel = 0;
    /** 已连接的设备 */
    public static BleDevice mDevice;
}
