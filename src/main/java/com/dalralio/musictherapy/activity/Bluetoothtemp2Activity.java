/*
 * Runs a treatment screen that drives a Bluetooth LE device through FastBle's BleManager: it scans
 * for and connects to a device advertising DEVICE_NAME, then writes level, duration and on/off
 * bytes to its characteristics and reads a battery value. Treatment and connection state live in
 * BlueState's static fields (electisenble, starttime, electlevel, mDevice, blueisconnect), so a
 * new instance of this screen restores its buttons, seek bar and elapsed-time timer from them in
 * initView. Starting treatment writes the level at once, the switch byte "01" after 2 s (Handler)
 * and the duration after 5 s (Timer), so the switch write reaches the device before the duration
 * write. While treatment runs, a one-second Timer shows elapsed time and reads the battery every
 * 30 seconds.
 */
package com.dalralio.musictherapy.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleReadCallback;
import com.clj.fastble.callback.BleScanAndConnectCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;
import com.lidroid.jxutils.util.LogUtils;
import com.dalralio.musictherapy.R;
import com.dalralio.musictherapy.service.BluetoothLeService;
import com.dalralio.musictherapy.utils.BlueState;
import com.tuyenmonkey.mkloader.MKLoader;
import com.zhy.autolayout.AutoLayoutActivity;

import java.util.Timer;
import java.util.TimerTask;

public class Bluetoothtemp2Activity extends AutoLayoutActivity {
    private static final String TAG = "MainActivity";
    TextView tvConnect;
    SeekBar sbSeekbar;
    Button btStart;
    LinearLayout llClose;
    RelativeLayout rlIsconected;
    Button btBluetoothisconnected;
    MKLoader ldLoading;
    private BleManager bleManager;
    private boolean mScanning;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothLeService mBluetoothLeService;
    private String mDeviceAddress;
    private static final long SCAN_PERIOD = 30000;
    BleDevice mDevice;
    /**
     * Scan timeout in milliseconds passed to the scan rule in gotoconnect; a scan finding nothing
     * ends after 20 s and resets the connect button.
     */
    private int TIME_OUT = 20000;
    public Activity mActivity;
    public static String main_uuid = "0783b03e-8535-b5a0-7140-a304d2495cb7";
    public static String DEVICE_NAME = "ESONG";
    public static String LEVEL_UUID = "0783b03e-8535-b5a0-7140-a304d2495cb8";
    public static String ALL_TIME_UUID = "0783b03e-8535-b5a0-7140-a304d2495cb9";
    public static String SWICHUUID = "0783b03e-8535-b5a0-7140-a304d2495cba";
    public static String START_TIME_UUID = "0783b03e-8535-b5a0-7140-a304d2495cbb";
    public static String BATTERY_MAINUUID = "0000180f-0000-1000-8000-00805f9b34fb";
    public static String BATTERY = "00002a19-0000-1000-8000-00805f9b34fb";
    /**
     * Battery thresholds, checked from highest to lowest in getBetteryValue; a reading above
     * powlevel1 shows 100%, above powlevel4 shows 25%.
     */
    public static int powlevel1 = 832;
    public static int powlevel2 = 784;
    public static int powlevel3 = 730;
    public static int powlevel4 = 680;
    /**
     * Digit table for hexStringToBinary; each character's index is its nibble value, so only
     * uppercase hex digits map correctly.
     */
    private static String hexStr = "0123456789ABCDEF";
    private boolean isconnected = false;

    public String tag = "kky";
    int i = 0;
    TextView btBatteryvalue;
    String SAMPLE_WRITE_DATA = "nihao";
    /**
     * Guard flag for the elapsed-time Timer: set only in startTimerGetMessage and cleared only in
     * stopGetMessage, so at most one mTimer runs and stop never cancels a null timer.
     */
    public boolean ISGETTINGMESSAGE;
    Timer mTimer;
    /**
     * Written on the Timer thread, then read by the runnable posted to the UI thread.
     */
    String times;
    TextView tvTime;

    private View.OnClickListener myClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.ll_close:
                    finish();
                    break;
                case R.id.bt_start:
                    // BlueState.electisenble tells whether treatment is running, so this one
                    // button toggles between stop and start.
                    if (BlueState.electisenble) {
                        // Stopping sends switch byte "00" after the 2 s delay in toswicth;
                        // starttime is reset to 0 before the timer stops, so a later initView will
                        // not restart the clock.
                        toswicth("00");
                        BlueState.electisenble = false;
                        btStart.setText("点击开始治疗");
                        BlueState.starttime = 0;

                        stopGetMessage();
                    } else {
                        BlueState.electisenble = true;
                        btStart.setText("正在治疗，点击停止");
                        // Level is forced to 0 before the device is switched on, and the seek bar
                        // and label are reset to match.
                        setLevel("0");
                        BlueState.electlevel = 0;
                        sbSeekbar.setProgress(0);
                        tvConnect.setText("当前档位为：" + 0);

                        setTime("1E");
                        toswicth("01");
                        // Start time is stored as whole seconds so the timer can compute elapsed
                        // seconds by subtraction; a non-zero value is what lets
                        // startTimerGetMessage run.
                        BlueState.starttime=Integer.parseInt(""+ System.currentTimeMillis()/1000);
                        startTimerGetMessage();
                    }
                    break;

                case R.id.bt_bluetoothisconnected:
                    // A new scan-and-connect is started only when no connection is recorded; the
                    // loader is hidden again by the connect callbacks.
                    if (BlueState.blueisconnect) {
                        Toast.makeText(mActivity, "蓝牙连接后无需关闭，点击停止治疗即可", Toast.LENGTH_LONG).show();
                    } else {
                        showLoading();
                        try {
                            gotoconnect();
                        } catch (Exception e) {
                            Toast.makeText(mActivity, "错误代码 gotoconnect", Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                case R.id.rl_isconected:

                    break;
                case R.id.bt_batteryvalue:
                    getBetteryValue();
                    break;
                default:
                    break;
            }
        }

    };
    int miao = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.bluetoothdialog);
        tvConnect = (TextView) findViewById(R.id.tv_connect);
        sbSeekbar = (SeekBar) findViewById(R.id.sb_seekbar);
        tvTime = (TextView) findViewById(R.id.tv_time);
        btStart = (Button) findViewById(R.id.bt_start);
        llClose = (LinearLayout) findViewById(R.id.ll_close);
        rlIsconected = (RelativeLayout) findViewById(R.id.rl_isconected);
        btBluetoothisconnected = (Button) findViewById(R.id.bt_bluetoothisconnected);
        ldLoading = (MKLoader) findViewById(R.id.ld_loading);
        btBatteryvalue = (TextView) findViewById(R.id.bt_batteryvalue);

        btStart.setOnClickListener(myClickListener);
        llClose.setOnClickListener(myClickListener);
        rlIsconected.setOnClickListener(myClickListener);
        btBluetoothisconnected.setOnClickListener(myClickListener);
        btBatteryvalue.setOnClickListener(myClickListener);
        mActivity = this;

        tvConnect.setText("未连接");
        bleManager = BleManager.getInstance();
        // Asks the adapter to turn Bluetooth on before initView checks for an existing connection.
        BleManager.getInstance().enableBluetooth();
        initView();
    }

    private void initView() {

        // Reuses the device kept in BlueState from an earlier connection, so reopening this screen
        // does not need a new scan.
        if (bleManager != null && bleManager.isConnected(BlueState.mDevice)) {
            mDevice = BlueState.mDevice;
            BlueState.blueisconnect = true;
            btBluetoothisconnected.setText("蓝牙已经连接");
            Log.e("你好你懂的", "已经连接" + bleManager.isConnected(BlueState.mDevice));

        } else {
            Log.e("你好你懂的", "未连接蓝牙管理器");
            BlueState.blueisconnect = false;

        }
        if (BlueState.electisenble) {
            btStart.setText("正在治疗，点击停止");
            // Resumes the elapsed-time display for a treatment started in an earlier instance; it
            // returns at once if starttime is 0.
            startTimerGetMessage();
        } else {
            btStart.setText("点击开始治疗");

        }
        // The level is shown with a literal "0" appended, so level 3 reads as 30, matching the
        // 0–100 seek-bar scale.
        tvConnect.setText("当前档位:" + BlueState.electlevel + "0");
        // The seek bar works in tens of the device level, so level 3 sets progress 30.
        sbSeekbar.setProgress(BlueState.electlevel * 10);
        sbSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progresss, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Only the end of a drag sends anything, so one drag causes one level write rather
                // than one per progress change.
                LogUtils.e("移动seekbar结束" + seekBar.getProgress());
                int pro = seekBar.getProgress();
                // Integer division drops the ones digit: progress 57 gives level 5, and progress
                // 100 gives level 10.
                int level = pro / 10;
                // 将档位写入蓝牙
                setLevel(level + "");
                BlueState.electlevel = level;
                Log.e(tag, "移动seekbar结束" + pro);
                tvConnect.setText("当前档位为：" + pro);

            }
        });
    }


    /**
     * Reads the battery characteristic of mDevice and maps the raw number to a percentage label;
     * the read result comes back through the callback.
     */
    private void getBetteryValue() {
        if (bleManager == null) {
            return;
        }
        bleManager.read(
                mDevice,
                BATTERY_MAINUUID,
                BATTERY,
                new BleReadCallback() {
                    @Override
                    public void onReadSuccess(byte[] data) {
                        // The bytes are reversed into one hex string and parsed as base 16: bytes
                        // {0x40, 0x03} give "0340", which is 832.
                        int battervlu=Integer.parseInt(bytesToHexString(data),16);
                        Log.e("最后计算出的电量值",bytesToHexString(data)+"--16=="+battervlu);
                        // Continuing the example, 832 is not above powlevel1 (832) but is above
                        // powlevel2 (784), so the label shows 75%; a value of 600 or less leaves
                        // the label unchanged.
                        if (battervlu > powlevel1) {
                            setBatteryvalue(100);
                        } else if (battervlu > powlevel2) {
                            setBatteryvalue(75);
                        } else if (battervlu > powlevel3) {
                            setBatteryvalue(50);
                        } else if (battervlu > powlevel4) {
                            setBatteryvalue(25);
                        } else if (battervlu > 600) {
                            btBatteryvalue.setText("请充电");
                        }

                        Log.e(tag, data + "读取电量成功" + bytesToHexString(data));
                    }

                    @Override
                    public void onReadFailure(BleException exception) {
                        Log.e(tag, "读取电量失败" + exception.toString());
                    }
                });
    }

    /**
     * Callbacks may arrive off the UI thread, so the label update is posted to it.
     */
    public void setBatteryvalue(final int battervlu) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                btBatteryvalue.setText("电量：" + battervlu + "%");
            }
        });
    }

    /**
     * 此函数为读取时调用，将读取的byte[]数组转为十六进制的数据
     *
     * @param src 接受读取的byte[]数组
     * @return dString返回转换成十六进制的数据字符串
     */
    public final String bytesToHexString(byte[] src) {
        // The starting capacity is only a hint; the buffer grows to two characters per byte.
        StringBuffer buffer = new StringBuffer(src.length);
        for (int i = 0; i < src.length; i++) {
            // 打印传过来的byte值
            Log.e("kk","byte="+ src[i]);
            // 倒序取字节，每个字节补足两位十六进制
            String hex = Integer.toHexString((0xFF & src[src.length - 1 - i])).toUpperCase();
            // Single-digit values are padded, so 0x05 becomes "05" and every byte adds exactly two
            // characters.
            if (hex.length() < 2) {
                buffer.append('0');
            }
            buffer.append(hex);
            Log.e("kk", buffer.toString());
        }
        String dString = "" + buffer.toString();
        return dString;
    }

    /**
     * Sets the global scan rule and then scans and connects in one call; the results arrive only
     * through the callback methods below, which update the button text, hide the loader and store
     * the device.
     */
    private void gotoconnect() {
        Log.e(tag, "开始连接蓝牙");


        //开始连接
        BleScanRuleConfig scanRuleConfig = new BleScanRuleConfig.Builder()
                .setDeviceName(true, DEVICE_NAME)   // 只扫描指定广播名的设备，可选
                .setAutoConnect(false)      // 连接时的autoConnect参数，可选
                .setScanTimeOut(TIME_OUT)              // 扫描超时时间，可选
                .build();
        // The rule must be set before scanAndConnect, which uses the current global rule for this
        // scan.
        BleManager.getInstance().initScanRule(scanRuleConfig);
        BleManager.getInstance().scanAndConnect(new BleScanAndConnectCallback() {
            @Override
            public void onScanStarted(boolean success) {
                Log.e(tag, "开始扫描");
            }

            @Override
            public void onScanFinished(final BleDevice bledevice) {
                Log.e(tag, "扫描结束");
                // A null device means no device matching the name filter was found before the
                // timeout, so the button offers a retry.
                if (bledevice == null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            btBluetoothisconnected.setText("点击重新连接");
                            CloseLoading();
                        }
                    });
                }
            }


            @Override
            public void onStartConnect() {
                Log.e(tag, "开始连接");
            }

            @Override
            public void onConnectFail(BleDevice bleDevice, BleException exception) {
                Log.e(tag, "连接失败");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        btBluetoothisconnected.setText("点击重新连接");
                        CloseLoading();
                    }
                });
            }


            @Override
            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
//                连接成功  保存连接对象

                mDevice = bleDevice;
                // The device is kept in BlueState as well as in the field so that later instances
                // of this screen can reuse the connection.
                BlueState.mDevice = bleDevice;
                Log.e(tag, "连接成功");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        btBluetoothisconnected.setText("蓝牙连接成功");
                        CloseLoading();

                    }
                });

                // The battery is read right after connecting, so the battery label is filled in
                // without a tap.
                getBetteryValue();
                BlueState.blueisconnect = true;
            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {
//                断开连接可能是主动的，也可能是意外的
                Log.e(tag, "连接中断");
                // Both branches clear blueisconnect, so the next tap on the connect button starts
                // a new scan.
                if (isActiveDisConnected) {
                    Log.e(tag, "主动断开");
                    BlueState.blueisconnect = false;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            btBluetoothisconnected.setText("蓝牙自动断开");
                            CloseLoading();

                        }
                    });


                } else {
                    Log.e(tag, "意外断开");
                    BlueState.blueisconnect = false;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            btBluetoothisconnected.setText("蓝牙自动断开");

                            CloseLoading();
                        }
                    });
                }
            }


            @Override
            public void onScanning(BleDevice result) {

            }
        });

    }

    /**
     * The level string is taken as decimal and sent as one byte of two hex digits. For example,
     * "5" becomes "05" (0x05) and "10" becomes "0A" (0x0A).
     */
    public void setLevel(String level) {

        // With no manager there is nothing to write to, so the call does nothing.
        if (bleManager == null) {
            return;
        }

        // Integer.parseInt throws NumberFormatException on a non-numeric string; values above 255
        // give three or more hex digits, and hexStringToBinary then still sends only whole digit
        // pairs.
        level = Integer.toHexString(Integer.parseInt(level)).toUpperCase();
        if (level.length() < 2) {
            level = "0" + level;
        }
        Log.e(tag, "设置档位：" + level);
        bleManager.write(mDevice, main_uuid, LEVEL_UUID, hexStringToBinary(level), new BleWriteCallback() {
            @Override
            public void onWriteSuccess(int current, int total, byte[] justWrite) {
//               write成功
                Log.e(tag, "设置档位成功：");
            }

            @Override
            public void onWriteFailure(BleException exception) {
                //               write失败
                Log.e(tag, "设置档位失败：");
            }
        });

    }

    /**
     * Each call creates its own Timer and writes the duration string s after 5 s on the UI thread;
     * s must be even-length uppercase hex, so "1E" is sent as the single byte 0x1E (30).
     */
    public void setTime(final String s) {
        Log.e(tag, "设置时间长度" + s);
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (bleManager == null) {
                            return;
                        }

                        bleManager.write(mDevice, main_uuid, ALL_TIME_UUID, hexStringToBinary(s), new BleWriteCallback() {
                            @Override
                            public void onWriteSuccess(int current, int total, byte[] justWrite) {
//               write成功
                                Log.e(tag, "设置时间成功：");
                            }

                            @Override
                            public void onWriteFailure(BleException exception) {
                                //               write失败
                                Log.e(tag, "设置时间失败：");
                            }
                        });
                    }
                });
            }
        }, 5000);
    }

    /**
     * The write runs 2 s later through a Handler made on the calling thread, so this must be
     * called from a thread with a Looper, such as the UI thread in onClick.
     */
    public void toswicth(final String code) {
        Log.e("hhs", "write" + code);

        new Handler().postDelayed(new Runnable() {
            public void run() {
                //execute the task
                swich(code);
            }
        }, 2000);

    }

    public void swich(String code) {
        if (bleManager == null) {
            return;
        }
        Log.e(tag, "设置开关" + code);
        // Writes the on/off byte to SWICHUUID; "01" and "00" each become one byte.
        bleManager.write(mDevice, main_uuid, SWICHUUID, hexStringToBinary(code), new BleWriteCallback() {
            @Override
            public void onWriteSuccess(int current, int total, byte[] justWrite) {
//               write成功
                Log.e(tag, "设置开关成功：");
            }

            @Override
            public void onWriteFailure(BleException exception) {
                //               write失败
                Log.e(tag, "设置开关失败：");
            }
        });
    }

    /**
     * Turns each pair of hex digits into one byte, so "0A" gives {0x0A}; a trailing odd character
     * is ignored because the length is halved with integer division.
     */
    public byte[] hexStringToBinary(String hex) {
        //hexString的长度对2取整，作为bytes的长度
        int len = hex.length() / 2;
        byte[] bytes = new byte[len];
        byte high = 0;//字节高四位
        byte low = 0;//字节低四位

        for (int i = 0; i < len; i++) {
            //左移四位得到高位
            high = (byte) ((hexStr.indexOf(hex.charAt(2 * i))) << 4);
            low = (byte) hexStr.indexOf(hex.charAt(2 * i + 1));
            bytes[i] = (byte) (high | low);//高地位做或运算
        }
        return bytes;

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the display timer so it no longer posts to a finished activity; BlueState still
        // holds starttime, so a reopened screen resumes the clock.
        stopGetMessage();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * Posts to the UI thread so it can be called from BLE callbacks as well as from click
     * handlers.
     */
    public void showLoading() {
        LogUtils.e("showloding======================");
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ldLoading.setVisibility(View.VISIBLE);
            }
        });


    }

    public void CloseLoading() {

        LogUtils.e("closeloding======================");
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ldLoading.setVisibility(View.GONE);

            }
        });

    }

    private void startTimerGetMessage() {

        // A zero start time means no treatment is running, so there is nothing to time.
        if (BlueState.starttime == 0) {
            return;
        }
        if (ISGETTINGMESSAGE == true) {
            return;
        }
        ISGETTINGMESSAGE = true;
        mTimer = new Timer();
        // First tick after 1 s, then one tick every second on the Timer's background thread.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                int starttime = BlueState.starttime;
                // Elapsed whole seconds since the stored start, e.g. started at 1000 and now 1075
                // gives 75, shown as "01:15".
                miao = Integer.parseInt("" + System.currentTimeMillis() / 1000) - starttime;
                times = secToTime(miao);
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tvTime.setText(times);
                    }
                });
                // Every 30th elapsed second (30, 60, …) triggers a battery read; a tick that lands
                // on another second because of scheduling delay skips that read.
                if (miao % 30 == 0) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getBetteryValue();
                        }
                    });
                }
            }
        }, 1000, 1000);
    }

    private void stopGetMessage() {

        if (ISGETTINGMESSAGE == false) {
            return;
        }
        ISGETTINGMESSAGE = false;
        // A cancelled Timer cannot be reused, so startTimerGetMessage always builds a new one.
        mTimer.cancel();
        mTimer = null;

    }

    /**
     * Formats seconds as MM:SS under an hour and HH:MM:SS otherwise: 3725 gives minute 62, hence
     * hour 1, minute 2, second 5, "01:02:05"; zero or negative gives "00:00", and more than 99
     * hours is capped at "99:59:59".
     */
    public static String secToTime(int time) {
        String timeStr = null;
        int hour = 0;
        int minute = 0;
        int second = 0;
        if (time <= 0)
            return "00:00";
        else {
            minute = time / 60;
            if (minute < 60) {
                second = time % 60;
                timeStr = unitFormat(minute) + ":" + unitFormat(second);
            } else {
                hour = minute / 60;
                if (hour > 99)
                    return "99:59:59";
                minute = minute % 60;
                second = time - hour * 3600 - minute * 60;
                timeStr = unitFormat(hour) + ":" + unitFormat(minute) + ":" + unitFormat(second);
            }
        }
        return timeStr;
    }

    public static String unitFormat(int i) {
        String retStr = null;
        // Only 0–9 are padded, so 7 gives "07" while 12 and negatives are returned as they are.
        if (i >= 0 && i < 10)
            retStr = "0" + Integer.toString(i);
        else
            retStr = "" + i;
        return retStr;
    }
}
