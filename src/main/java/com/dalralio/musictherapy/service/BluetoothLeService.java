/*
 * A bound service that drives one BLE connection. initialize gets the adapter. getConnectBt starts
 * a scan that a main-thread timer ends. The scan callback stops scanning and opens GATT to the
 * first matching device. The GATT callback copies each link-up or drop into two static flags and
 * starts service discovery. Each write looks up the service and characteristic again, so writes
 * return false until discovery has filled the GATT. Unbinding closes the GATT. Every platform call
 * catches SecurityException, so a missing runtime permission only logs.
 */
package com.dalralio.musictherapy.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.dalralio.musictherapy.activity.BluetoothActivity;
import com.dalralio.musictherapy.utils.BlueState;

import java.util.UUID;

/**
 * The BLE link to the therapy device ("ESONG", service 0783B03E-...5CB7): finds and connects it,
 * and writes its characteristics from hex strings: switch (...CBA, "01" on / "00" off), level
 * (...CB8) and total time (...CB9). The connection state is kept in BluetoothActivity.mConnected
 * and BlueState.blueisconnect.
 */
public class BluetoothLeService extends Service {
    private static final String TAG = "BluetoothLeService";
    /**
     * Scan length in milliseconds: 30000 ms gives the 30 s limit.
     */
    private static final long SCAN_PERIOD = 30000;

    private final IBinder mBinder = new LocalBinder();
    /**
     * Uses the main looper so the stop-scan timeout runs on the main thread, whichever thread
     * started the scan.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothGatt mBluetoothGatt;
    private BluetoothLeScanner mScanner;
    /**
     * Stops a second scan from starting while one runs. It is cleared by stopScan and when
     * startScan throws.
     */
    private boolean mScanning = false;

    public class LocalBinder extends Binder {
        public BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Closing on unbind releases the GATT client and clears the flags. Later writes return
        // false until a new connect.
        close();
        return super.onUnbind(intent);
    }

    /**
     * False when the phone has no Bluetooth.
     */
    public boolean initialize() {
        // The manager is cached across calls, but the adapter is fetched again on each call.
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                Log.e(TAG, "Unable to initialize BluetoothManager.");
                return false;
            }
        }
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
            return false;
        }
        return true;
    }

    /**
     * Looks for the device by name for up to 30 s and connects the first one found.
     */
    public void getConnectBt() {
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            Log.e(TAG, "BluetoothAdapter not initialized or off.");
            return;
        }
        // Skips scanning only when a GATT object exists and the shared flag says connected. A GATT
        // left over from a dropped link has the flag false, so it allows a new scan.
        if (mBluetoothGatt != null && BluetoothActivity.mConnected) {
            return;
        }
        if (mScanning) {
            return;
        }
        try {
            mScanner = mBluetoothAdapter.getBluetoothLeScanner();
            if (mScanner == null) {
                return;
            }
            // Set before startScan so that a result arriving at once passes the mScanning check in
            // the callback.
            mScanning = true;
            mScanner.startScan(mScanCallback);
            // After SCAN_PERIOD the scan stops even if no matching device was seen.
            mHandler.postDelayed(mStopScan, SCAN_PERIOD);
        } catch (SecurityException e) {
            mScanning = false;
            Log.e(TAG, "no Bluetooth permission: " + e);
        }
    }

    private final Runnable mStopScan = new Runnable() {
        @Override
        public void run() {
            stopScan();
        }
    };

    private void stopScan() {
        // Removes the pending timeout so an early stop (device found or disconnect) is not
        // followed by a second stop later.
        mHandler.removeCallbacks(mStopScan);
        if (mScanning && mScanner != null) {
            try {
                mScanner.stopScan(mScanCallback);
            } catch (SecurityException e) {
                Log.e(TAG, "no Bluetooth permission: " + e);
            }
        }
        mScanning = false;
    }

    private final ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            BluetoothDevice device = result.getDevice();
            String name = null;
            try {
                name = device.getName();
            } catch (SecurityException e) {
                Log.e(TAG, "no Bluetooth permission: " + e);
            }
            // Falls back to the advertised name when the device has no cached name or reading it
            // was refused.
            if (name == null && result.getScanRecord() != null) {
                name = result.getScanRecord().getDeviceName();
            }
            // The mScanning check drops results that arrive after stopScan, so each scan opens at
            // most one connection.
            if (mScanning && BluetoothActivity.DEVICE_NAME.equals(name)) {
                stopScan();
                connect(device);
            }
        }
    };

    private void connect(BluetoothDevice device) {
        // Closes any earlier GATT first so that only one client is held at a time.
        close();
        try {
            // The transport argument exists from API 23; TRANSPORT_LE forces an LE link on
            // dual-mode devices.
            if (Build.VERSION.SDK_INT >= 23) {
                // autoConnect false makes a single direct attempt instead of waiting in the
                // background.
                mBluetoothGatt = device.connectGatt(this, false, mGattCallback, BluetoothDevice.TRANSPORT_LE);
            } else {
                mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
            }
        } catch (SecurityException e) {
            Log.e(TAG, "no Bluetooth permission: " + e);
        }
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                Log.i(TAG, "Connected to GATT server.");
                // The flags turn true as soon as the link is up, before services are found. A
                // write sent straight away can still fail with "service not found".
                setConnected(true);
                try {
                    gatt.discoverServices();
                } catch (SecurityException e) {
                    Log.e(TAG, "no Bluetooth permission: " + e);
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                Log.i(TAG, "Disconnected from GATT server.");
                setConnected(false);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // Only logs. Nothing is cached, because writeCharacteristic calls getService on every
            // write.
            Log.i(TAG, "onServicesDiscovered status " + status);
        }
    };

    private void setConnected(boolean connected) {
        BluetoothActivity.mConnected = connected;
        BlueState.blueisconnect = connected;
    }

    public void disconnect() {
        stopScan();
        if (mBluetoothGatt == null) {
            return;
        }
        try {
            // The GATT object is kept here. The flags are cleared later by the STATE_DISCONNECTED
            // callback.
            mBluetoothGatt.disconnect();
        } catch (SecurityException e) {
            Log.e(TAG, "no Bluetooth permission: " + e);
        }
    }

    private void close() {
        if (mBluetoothGatt == null) {
            return;
        }
        try {
            mBluetoothGatt.close();
        } catch (SecurityException e) {
            Log.e(TAG, "no Bluetooth permission: " + e);
        }
        // A null GATT with cleared flags lets getConnectBt scan again.
        mBluetoothGatt = null;
        setConnected(false);
    }

    /** 开关: "01" on, "00" off. */
    public void write(String hex) {
        writeCharacteristic(BluetoothActivity.SWICHUUID, hex);
    }

    /**
     * 档位: returns the value written (two hex digits), "" when it could not be written.
     */
    public String writeB8(String hex) {
        // Example: writeB8("05") returns "05" when the write was started, and "" when there is no
        // GATT, no service, no characteristic, or a null hex.
        return writeCharacteristic(BluetoothActivity.ELEVEL_UUID, hex) ? hex : "";
    }

    /** 总时间 */
    public void writeB9(String hex) {
        writeCharacteristic(BluetoothActivity.ALL_TIME_UUID, hex);
    }

    private boolean writeCharacteristic(String uuid, String hex) {
        if (mBluetoothGatt == null || hex == null) {
            return false;
        }
        BluetoothGattService service = mBluetoothGatt.getService(UUID.fromString(BluetoothActivity.main_uuid));
        if (service == null) {
            Log.e(TAG, "service not found: " + BluetoothActivity.main_uuid);
            return false;
        }
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString(uuid));
        if (characteristic == null) {
            Log.e(TAG, "characteristic not found: " + uuid);
            return false;
        }
        characteristic.setValue(hexToBytes(hex));
        try {
            // True only means the write was started, not that the device acknowledged it.
            return mBluetoothGatt.writeCharacteristic(characteristic);
        } catch (SecurityException e) {
            Log.e(TAG, "no Bluetooth permission: " + e);
            return false;
        }
    }

    /** "01" gives {0x01}, "ff" / "FF" give {(byte) 0xFF}; an odd last digit is dropped. */
    private static byte[] hexToBytes(String hex) {
        // Example: "0100" gives len 2 and the bytes {0x01, 0x00}. A non-hex pair such as "zz"
        // makes parseInt throw NumberFormatException, which leaves the write method uncaught.
        int len = hex.length() / 2;
        byte[] bytes = new byte[len];
        for (int i = 0; i < len; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
