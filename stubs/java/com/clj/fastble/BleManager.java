// Stand-in for FastBle (com.clj.fastble, an Android BLE client library): plain stand-in for the
// app's BLE therapy device. Around this phone there is one device, named "ESONG" at a fixed MAC.
// A scan finds it when the scan rule allows its name, and connecting to it succeeds. The device
// keeps the last bytes written to each characteristic; a write is accepted and answered through
// the write callback (one packet of one), and a read answers the bytes the characteristic holds.
// Its battery level characteristic (service 180F, characteristic 2A19) holds the raw battery
// reading the app decodes: two bytes, little-endian, 0x0352 = 850 (above the app's full-charge
// threshold 832). Writing to or reading from a device that is not connected fails. Every callback
// is delivered on the main looper.
package com.clj.fastble;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.clj.fastble.callback.BleReadCallback;
import com.clj.fastble.callback.BleScanAndConnectCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;

import java.util.HashMap;
import java.util.Map;

public class BleManager {

    public static final String DEVICE_NAME = "ESONG";
    public static final String DEVICE_MAC = "D4:36:39:6E:5A:01";
    private static final String BATTERY_SERVICE = "0000180f-0000-1000-8000-00805f9b34fb";
    private static final String BATTERY_LEVEL = "00002a19-0000-1000-8000-00805f9b34fb";

    private static BleManager instance;

    private final BleDevice device = new BleDevice(DEVICE_NAME, DEVICE_MAC);
    /** The device's characteristic values, by "service/characteristic" in lower case. */
    private final Map<String, byte[]> characteristics = new HashMap<String, byte[]>();
    private Application context;
    private BleScanRuleConfig scanRule = new BleScanRuleConfig.Builder().build();
    private boolean connected;

    private BleManager() {
        characteristics.put(key(BATTERY_SERVICE, BATTERY_LEVEL), new byte[]{0x52, 0x03});
    }

    public static synchronized BleManager getInstance() {
        if (instance == null) {
            instance = new BleManager();
        }
        return instance;
    }

    public void init(Application app) {
        context = app;
    }

    /** The adapter of this stand-in is always on. */
    public void enableBluetooth() {
    }

    public boolean isConnected(BleDevice bleDevice) {
        return connected && bleDevice != null && DEVICE_MAC.equals(bleDevice.getMac());
    }

    public void initScanRule(BleScanRuleConfig config) {
        scanRule = config;
    }

    public void scanAndConnect(final BleScanAndConnectCallback callback) {
        final boolean found = scanRule.matchesName(DEVICE_NAME);
        onMain(new Runnable() {
            @Override
            public void run() {
                callback.onScanStarted(true);
                if (!found) {
                    callback.onScanFinished(null);
                    return;
                }
                callback.onScanning(device);
                callback.onScanFinished(device);
                callback.onStartConnect();
                connected = true;
                callback.onConnectSuccess(device, null, 0);
            }
        });
    }

    public void write(BleDevice bleDevice, String uuidService, String uuidWrite, byte[] data,
                      final BleWriteCallback callback) {
        if (!isConnected(bleDevice)) {
            fail(callback, null);
            return;
        }
        final byte[] written = data.clone();
        characteristics.put(key(uuidService, uuidWrite), written);
        onMain(new Runnable() {
            @Override
            public void run() {
                callback.onWriteSuccess(1, 1, written);
            }
        });
    }

    public void read(BleDevice bleDevice, String uuidService, String uuidRead,
                     final BleReadCallback callback) {
        final byte[] value = characteristics.get(key(uuidService, uuidRead));
        if (!isConnected(bleDevice) || value == null) {
            fail(null, callback);
            return;
        }
        onMain(new Runnable() {
            @Override
            public void run() {
                callback.onReadSuccess(value.clone());
            }
        });
    }

    private void fail(final BleWriteCallback write, final BleReadCallback read) {
        final BleException e = new BleException(BleException.ERROR_CODE_OTHER,
                connected ? "This characteristic not found!" : "This device not connect!");
        onMain(new Runnable() {
            @Override
            public void run() {
                if (write != null) {
                    write.onWriteFailure(e);
                } else {
                    read.onReadFailure(e);
                }
            }
        });
    }

    private static void onMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private static String key(String service, String characteristic) {
        return (service + "/" + characteristic).toLowerCase();
    }
}
