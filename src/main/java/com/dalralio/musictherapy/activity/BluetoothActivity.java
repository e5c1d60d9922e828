/*
 * Screen that drives a BLE device through BluetoothLeService. onResume binds the service, and the
 * ServiceConnection stores the reference; until it arrives, every write helper returns early. The
 * seekbar sends a level derived from its progress. The start button sends a fixed sequence of
 * codes and starts a once-per-second timer whose elapsed time is shown on screen, and the other
 * buttons ask the service to connect. The static flags BIND and mConnected live beyond one
 * instance. onDestroy stops the timer, disconnects and unbinds, and finish either really finishes
 * or sends the task to the background depending on BackState.
 */
package com.dalralio.musictherapy.activity;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.clj.fastble.BleManager;
import com.lidroid.jxutils.util.LogUtils;
import com.dalralio.musictherapy.R;
import com.dalralio.musictherapy.service.BluetoothLeService;
import com.tuyenmonkey.mkloader.MKLoader;
import com.zhy.autolayout.AutoLayoutActivity;

import java.util.Timer;
import java.util.TimerTask;

public class BluetoothActivity extends AutoLayoutActivity {
    /*
     * 绑定的蓝牙名称
     */
    public static String DEVICE_NAME = "ESONG";

    /*
     * 绑定的蓝牙ble的UUID
     */
    public static String main_uuid = "0783B03E-8535-B5A0-7140-A304D2495CB7";
    public static String SWICHUUID = "0783B03E-8535-B5A0-7140-A304D2495CBA";
    public static String ELEVEL_UUID = "0783B03E-8535-B5A0-7140-A304D2495CB8";
    public static String ALL_TIME_UUID = "0783B03E-8535-B5A0-7140-A304D2495CB9";
    public static String START_TIME_UUID = "0783B03E-8535-B5A0-7140-A304D2495CBB";


    private static final long SCAN_PERIOD = 30000; //扫描时间

    private BluetoothAdapter mBluetoothAdapter;
    private boolean mScanning;

    /**
     * Guards startTimerGetMessage so that only one Timer runs at a time; stopGetMessage clears it.
     */
    public boolean ISGETTINGMESSAGE;
    Timer mTimer;
    /**
     * Written on the Timer thread and read by the UI runnable that is posted right after the
     * write.
     */
    String times;


    private int TIME_OUT = 20000;
    private boolean isconnected = false;

    private TextView tvConnect;
    private SeekBar sbSeekbar;
    private TextView tvTime;
    private Button btStart;
    private LinearLayout llClose;
    private RelativeLayout rlIsconected;
    private Button btBluetoothisconnected;
    /**
     * Used to post UI work from the Timer thread; onDestroy sets it to null.
     */
    public Activity mActivity;

    /**
     * Static, so it outlives this instance; it is set true when the user starts a search and reset
     * in onDestroy.
     */
    public static boolean BIND;
    /**
     * Gates both the seekbar and the start button, so no level or start write is attempted while
     * it is false.
     */
    public static boolean mConnected = false;
    private String mDeviceAddress;

    private BluetoothLeService mBluetoothLeService;
    public String tag = "kky";


    /*十六进制字符*/
    private static String hexStr = "0123456789ABCDEF";
    private static final String TAG = "MainActivity";
    int i = 0;

    String SAMPLE_WRITE_DATA = "nihao";

    //蓝牙连接
    private BleManager bleManager;
    private MKLoader ldLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.bluetoothdialog);
        initView();
        initBlue();

    }

    private void initView() {
        tvConnect = (TextView) findViewById(R.id.tv_connect);
        sbSeekbar = (SeekBar) findViewById(R.id.sb_seekbar);
        tvTime = (TextView) findViewById(R.id.tv_time);
        btStart = (Button) findViewById(R.id.bt_start);
        llClose = (LinearLayout) findViewById(R.id.ll_close);
        rlIsconected = (RelativeLayout) findViewById(R.id.rl_isconected);
        btBluetoothisconnected = (Button) findViewById(R.id.bt_bluetoothisconnected);
        ldLoading = (MKLoader) findViewById(R.id.ld_loading);
        mActivity = BluetoothActivity.this;

        tvConnect.setText("未连接");
        // Initializes Bluetooth adapter.
        final BluetoothManager bluetoothManager =
                (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        // May be null on devices without Bluetooth; checkBleDevice handles that case by only
        // logging.
        mBluetoothAdapter = bluetoothManager.getAdapter();
        sbSeekbar.setProgress(0);
        btStart.setOnClickListener(myClickListener);
        llClose.setOnClickListener(myClickListener);
        rlIsconected.setOnClickListener(myClickListener);
        btBluetoothisconnected.setOnClickListener(myClickListener);

        tvConnect.setText("当前档位:" + "0");
        sbSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                LogUtils.e("移动seekbar结束" + seekBar.getProgress());
                if (mConnected) {
                    int progress = seekBar.getProgress();
                    // Progress is divided by 10 before sending, so progress 57 gives level 5,
                    // which goes out as "05". The label shows the raw progress, not the level
                    // sent.
                    sendB(progress / 10);
                    LogUtils.e("移动seekbar结束" + progress);
                    tvConnect.setText("当前档位为：" + progress);

                }
            }
        });
    }

    private void initBlue() {
        checkBleDevice(getApplicationContext());
    }

    /**
     * 判断设备是否支持蓝牙，若支持，则判断蓝牙是否打开。
     * 若蓝牙未打开，则发送意图打开蓝牙。
     */
    public void checkBleDevice(Context context) {


        if (mBluetoothAdapter != null) {
            if (mBluetoothAdapter.isEnabled()) {

            } else {
                Intent openBlueTooth = new Intent(
                        BluetoothAdapter.ACTION_REQUEST_ENABLE);
                // initBlue passes the application context, and starting an activity from a
                // non-activity context requires FLAG_ACTIVITY_NEW_TASK.
                openBlueTooth.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//页面跳转，
                context.startActivity(openBlueTooth);
            }
        } else {
            Log.i("blueTooth", "该手机不支持蓝牙");
        }
    }

    public void resetBlueData() {
        LogUtils.e("开始获取是否开启信息");

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // For Back, this opens PlayingActivity and returns without reaching super.onKeyDown; this
        // method does not call finish.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            Intent mIntentl = new Intent(BluetoothActivity.this, PlayingActivity.class);
            startActivity(mIntentl);
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    private View.OnClickListener myClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.bt_start:
                    // The order is: level 0 through writeB8, then writeB9("FF"), then send().
                    // Because send's write is delayed by 2 s, it reaches the service after the
                    // other two. Disabling the button keeps this path from being run a second
                    // time.
                    if (mConnected) {
                        sendB(0);
                        writeB9("FF");
                        send();
                        startTimerGetMessage();
                        btStart.setText("正在治疗");
                        btStart.setEnabled(false);
                    } else {
                        Toast.makeText(getApplicationContext(), "蓝牙未连接", Toast.LENGTH_SHORT).show();
                    }

                    break;
                case R.id.bt_bluetoothisconnected:
                    showLoading();

                    // BIND is set before the connect request, so it already reads true while the
                    // search runs.
                    BIND = true;
                    btBluetoothisconnected.setText("寻找蓝牙。。。");
                    mBluetoothLeService.getConnectBt();

                    break;

                case R.id.ll_close:
                    mBluetoothLeService.getConnectBt();

                    break;
                default:
                    break;
            }
        }
    };

    public boolean BackState = true;
    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            // Casting to LocalBinder requires a same-process bind to this service.
            mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
            Log.e(TAG, "服务绑定成功");
            if (!mBluetoothLeService.initialize()) {
                Log.e(TAG, "Unable to initialize Bluetooth");
                // This call goes through the finish override below, so with BackState false a
                // failed initialize only moves the task to the back.
                finish();
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // With the reference cleared, the write helpers and disconnectDevice return early.
            mBluetoothLeService = null;
        }
    };

    public void disconnectDevice() {
        if (mBluetoothLeService == null) return;
        mBluetoothLeService.disconnect();
    }

    /**
     * 将16进制字符串转换为byte[]
     *
     * @param str
     * @return
     */
    public byte[] hexStringToBinary(String str) {
        // Two characters make one byte, and an odd trailing character is dropped. For example,
        // with "A5", 'A' is index 10, which shifted left by 4 gives 160, and OR with 5 gives 0xA5
        // (byte -91).
        int len = str.length() / 2;
        byte[] res = new byte[len];
        for (int i = 0; i < len; i++) {
            res[i] = '\0';
            res[i] = (byte) (res[i] | (byte) (hexStr.indexOf(str.charAt(2 * i)) << 4));
            res[i] = (byte) (res[i] | (byte) hexStr.indexOf(str.charAt(2 * i + 1)));
        }
        return res;
    }

    /**
     * 发送数组
     */
    private void send() {

        write("01");

    }

    private void sendB(int data) {
        Log.e("hhs", "sendb" + data);
        // The level goes out as hex, so 10 becomes "A" (writeB8 pads it to "0A"), not "10".
        String hexString = Integer.toHexString(data).toUpperCase();
        sendB8(hexString);
    }

    /**
     * 发送数据
     *
     * @param data
     */
    public void sendB8(String data) {
        writeB8(data);
    }


    //========================发送数据方法==========================//

    /**
     * 写数据
     *
     * @param code
     */
    public void write(final String code) {
        if (mBluetoothLeService == null) {
            return;
        }

        Log.e("hhs", "write" + code);

        // The Handler binds to the calling thread's looper, so the write runs on that thread 2000
        // ms later with the captured code.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mBluetoothLeService.write(code);
            }
        }, 2000);
    }

    /**
     * 写数据
     *
     * @param data
     */
    public void writeB8(String data) {

        // Pads a single hex digit, so "5" becomes "05"; longer strings pass through unchanged.
        if (data.length() == 1) {
            data = "0" + data;
        }

        if (mBluetoothLeService == null) {
            return;
        }
        Log.e("sendB8", "sndb==========" + data);
        // The service's returned string is uppercased and compared with what was sent. The success
        // toast appears only on an exact match; otherwise nothing is shown.
        String result = mBluetoothLeService.writeB8(data).toUpperCase();
        if (result.equals(data)) {
            Toast.makeText(this, "发送档位成功" + data, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 写数据
     *
     * @param data
     */
    public void writeB9(String data) {
        if (mBluetoothLeService == null) {
            return;
        }
        Log.e("writeB9", "writeB9==========" + data);
        // Unlike writeB8, there is no padding and the result is not checked.
        mBluetoothLeService.writeB9(data);


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.e("ondestory");
        // The timer is stopped first so that no new tick posts to mActivity, which is set to null
        // next.
        stopGetMessage();
        BIND = false;
        mActivity = null;
        disconnectDevice();

        // Pairs with the bindService call made in onResume.
        unbindService(mServiceConnection);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Intent gattServiceIntent = new Intent(BluetoothActivity.this, BluetoothLeService.class);
        Log.e("haha", "开始绑定服务");
        // Binding completes asynchronously, so mBluetoothLeService is set only later, in
        // onServiceConnected.
        bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
        // shenQing is called only from API 23 (M) onward.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (BIND) {
            }
        } else {
            shenQing();
        }
    }

    public void shenQing() {

        int hasLocationPermission = ContextCompat.checkSelfPermission(BluetoothActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION);
        if (hasLocationPermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 10);
        }
    }

    @Override
    public void finish() {
        // BackState starts as true, so by default finish really closes the activity. When it is
        // false, the task moves to the back and the activity stays alive.
        if (!BackState) {
            setBackTask(false);
        } else {
            setBackTask(true);
        }
    }

    /**
     * 根据判断直接关闭或者返回到手机主界面
     */
    private void setBackTask(boolean isbackTask) {
        if (!isbackTask) {
            moveTaskToBack(true);
        } else {
            super.finish();
        }
    }

    public void showLoading() {
        LogUtils.e("showloding======================");
        // Posting through runOnUiThread lets this be called from threads other than the UI thread.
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

    /**
     * Starts at 1 and is incremented before each display, so the first tick, 1 s after start,
     * shows "00:02". stopGetMessage does not reset it.
     */
    int miao = 1;

    private void startTimerGetMessage() {
        if (ISGETTINGMESSAGE) {
            return;
        }
        // 数据正在获取
        ISGETTINGMESSAGE = true;

        mTimer = new Timer();

        // Fixed-delay schedule: the first run comes after 1000 ms, then every 1000 ms, on the
        // Timer's own background thread.
        mTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                miao++;

                times = secToTime(miao);
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tvTime.setText(times);
                    }
                });

            }
        }, 1000, 1000);
    }

    private void stopGetMessage() {
        if (ISGETTINGMESSAGE) {
            ISGETTINGMESSAGE = false;
            // cancel stops future runs, but a run already in progress may still complete.
            mTimer.cancel();
            mTimer = null;
        }
    }

    public static String secToTime(int time) {
        String timeStr = null;
        int hour = 0;
        int minute = 0;
        int second = 0;
        // Zero or negative input gives "00:00".
        if (time <= 0)
            return "00:00";
        else {
            minute = time / 60;
            // Under an hour, the result is mm:ss; for example, 125 gives minute 2 and second 5, so
            // "02:05".
            if (minute < 60) {
                second = time % 60;
                timeStr = unitFormat(minute) + ":" + unitFormat(second);
            } else {
                // At an hour or more, the result is hh:mm:ss. For example, 3725 gives minute 62,
                // hour 1, then minute 2 and second 3725 - 3600 - 120 = 5, so "01:02:05". Hours
                // above 99 are capped at "99:59:59".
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
        // Only 0 to 9 get a leading zero, so 7 gives "07"; negative values and values of 10 or
        // more are returned as they are.
        if (i >= 0 && i < 10)
            retStr = "0" + Integer.toString(i);
        else
            retStr = "" + i;
        return retStr;
    }

}
