/*
 * Drives the Bluetooth therapy screens, the push service and the push server's keep-alive entirely
 * inside Robolectric, with simulated Bluetooth hardware and a local push server reached through
 * the musictherapy.push system property. Each test taps through the screens as a person would. It
 * feeds simulated scan results, connections or server frames, then checks bytes written to device
 * characteristics, text on screen, toasts, notifications and the frames the server received.
 * Device tests reset the static Bluetooth state before opening a screen, because that state
 * outlives earlier tests. Push tests must set the property before creating the service and clear
 * it in finally.
 */
package com.dalralio.musictherapy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleReadCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.exception.BleException;
import com.dalralio.musictherapy.activity.BluetoothActivity;
import com.dalralio.musictherapy.activity.Bluetoothtemp2Activity;
import com.dalralio.musictherapy.activity.PlayingActivity;
import com.dalralio.musictherapy.push.MeteorPushService;
import com.dalralio.musictherapy.service.BluetoothLeService;
import com.dalralio.musictherapy.utils.BlueState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.UUID;

import stubserver.PushServer;

/** Issue 15: the Bluetooth therapy-device screens, their service, the push service. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest extends AppTestSupport {

    /** A slider moved and let go, as the finger does it. */
    private static void slide(SeekBar sb, int progress) {
        sb.setProgress(progress);
        // SeekBar keeps its listener in a private field with no getter, so reflection pulls out
        // the screen's own listener. Calling start and then stop tracking mimics a touch and
        // release, so code that acts on release sees the progress already set above.
        SeekBar.OnSeekBarChangeListener l = ReflectionHelpers.getField(sb, "mOnSeekBarChangeListener");
        l.onStartTrackingTouch(sb);
        l.onStopTrackingTouch(sb);
        // The condition is already true, so waitFor skips its loop and only idles the main looper
        // once, running whatever the listener posted.
        waitFor("the slider", () -> true);
    }

    /**
     * Throws if the id is missing or is not a TextView, which fails the test at the lookup itself.
     */
    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void bluetoothScreenConnectsSetsLevelAndRunsTherapy() {
        BluetoothAdapter adapter = ((BluetoothManager) app().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        // Static field: a connection from an earlier test in the same process would otherwise let
        // the first start click through.
        BluetoothActivity.mConnected = false;
        // the system hands the bound service's binder to the screen
        Intent bind = new Intent(app(), BluetoothLeService.class);
        // Binds the binder of a real created service to the intent, so the screen's bindService
        // receives a working BluetoothLeService rather than nothing.
        shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(),
                Robolectric.buildService(BluetoothLeService.class, bind).create().get().onBind(bind));
        BluetoothActivity a = open(new Intent(app(), BluetoothActivity.class));

        // not connected yet: start refuses
        click(a.findViewById(R.id.bt_start));
        assertEquals("蓝牙未连接", lastToast());

        clickText(a.getWindow().getDecorView(), "连接蓝牙");      // the service scans for ESONG
        assertEquals(View.VISIBLE, a.findViewById(R.id.ld_loading).getVisibility());
        // Copied so later scan changes cannot alter the list; exactly one scan shows the connect
        // tap registered a single callback.
        List<ScanCallback> scans = new java.util.ArrayList<>(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks());
        assertEquals(1, scans.size());
        BluetoothDevice esong = adapter.getRemoteDevice("D4:36:39:6E:5A:02");
        shadowOf(esong).setName("ESONG");
        // Delivering the result by hand with the expected name makes the service connect; that
        // connect creates the GATT read at index 0 on the next line.
        scans.get(0).onScanResult(0, new ScanResult(esong, null, -50, 0));
        BluetoothGatt gatt = shadowOf(esong).getBluetoothGatts().get(0);
        // Only the three characteristics the screen writes are added, as writable, so service
        // discovery after connecting finds them under main_uuid.
        BluetoothGattService svc = new BluetoothGattService(UUID.fromString(BluetoothActivity.main_uuid),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (String c : new String[]{BluetoothActivity.SWICHUUID, BluetoothActivity.ELEVEL_UUID, BluetoothActivity.ALL_TIME_UUID}) {
            svc.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString(c),
                    BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        }
        shadowOf(gatt).addDiscoverableService(svc);
        // mConnected is true right after this call, so the connection callback reached the screen
        // synchronously.
        shadowOf(esong).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        assertTrue(BluetoothActivity.mConnected);

        // two levels: the level is the slider's progress / 10
        SeekBar sb = a.findViewById(R.id.sb_seekbar);
        // The level is the integer quotient progress / 10, so 57 gives byte 5; the toast shows
        // that level as two digits.
        slide(sb, 57);
        assertArrayEquals(new byte[]{5}, shadowOf(gatt).getLatestWrittenBytes());
        assertEquals("发送档位成功05", lastToast());
        slide(sb, 80);
        assertArrayEquals(new byte[]{8}, shadowOf(gatt).getLatestWrittenBytes());
        slide(sb, 100);                                          // the top level, 10, is the byte 10
        assertArrayEquals(new byte[]{10}, shadowOf(gatt).getLatestWrittenBytes());

        click(a.findViewById(R.id.bt_start));
        assertEquals("正在治疗", text(a, R.id.bt_start));
        assertFalse(a.findViewById(R.id.bt_start).isEnabled());
        // Advances Robolectric's clock; the switch byte 1 is written only once the delayed task
        // falls due.
        passTime(2000);                                          // then the switch goes on
        assertArrayEquals(new byte[]{1}, shadowOf(gatt).getLatestWrittenBytes());
        // waitFor keeps idling with real sleeps, so the elapsed timer moves off 00:00 once time
        // passes.
        waitFor("the elapsed timer", () -> !"00:00".equals(text(a, R.id.tv_time)));

        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(PlayingActivity.class.getName(), started(a).getComponent().getClassName());
    }

    /** What the stand-in device holds in a characteristic now. */
    private static byte[] deviceValue(String characteristic) {
        // A one-slot array lets the callback hand back the bytes. A read failure stores an empty
        // array, so the wait ends and the caller's assertion fails instead of the 15 s timeout.
        byte[][] out = new byte[1][];
        BleManager.getInstance().read(BlueState.mDevice, Bluetoothtemp2Activity.main_uuid, characteristic, new BleReadCallback() {
            @Override public void onReadSuccess(byte[] data) { out[0] = data; }
            @Override public void onReadFailure(BleException e) { out[0] = new byte[0]; }
        });
        waitFor("the device's answer", () -> out[0] != null);
        return out[0];
    }

    @Test
    public void fastBleScreenConnectsRunsTherapyAndKeepsItsTimer() {
        // These statics outlive any screen, so they are zeroed first; the level of 0 is what the
        // first level check below expects.
        BlueState.electisenble = false;
        BlueState.starttime = 0;
        BlueState.electlevel = 0;
        Bluetoothtemp2Activity a = open(new Intent(app(), Bluetoothtemp2Activity.class));
        clickText(a.getWindow().getDecorView(), "连接蓝牙");
        waitFor("the connection", () -> "蓝牙连接成功".equals(text(a, R.id.bt_bluetoothisconnected)));
        assertEquals(View.GONE, a.findViewById(R.id.ld_loading).getVisibility());
        waitFor("the battery", () -> "电量：100%".equals(text(a, R.id.bt_batteryvalue)));

        clickText(a.getWindow().getDecorView(), "点击开始治疗");
        assertEquals("正在治疗，点击停止", text(a, R.id.bt_start));
        // With electlevel reset to 0, starting therapy writes level 0 before anything else.
        assertArrayEquals(new byte[]{0}, deviceValue(Bluetoothtemp2Activity.LEVEL_UUID));
        passTime(2000);
        assertArrayEquals(new byte[]{1}, deviceValue(Bluetoothtemp2Activity.SWICHUUID));
        // The total time is written later than the switch, so this waits until the characteristic
        // holds one byte; 0x1e is 30, the minutes.
        waitFor("30 minutes sent", () -> deviceValue(Bluetoothtemp2Activity.ALL_TIME_UUID).length == 1);
        assertArrayEquals(new byte[]{0x1e}, deviceValue(Bluetoothtemp2Activity.ALL_TIME_UUID));

        // Same rule as the other screen: 100 / 10 gives byte 10, and 30 / 10 gives byte 3.
        slide(a.findViewById(R.id.sb_seekbar), 100);            // the top level, 10, is the byte 10
        assertArrayEquals(new byte[]{10}, deviceValue(Bluetoothtemp2Activity.LEVEL_UUID));
        slide(a.findViewById(R.id.sb_seekbar), 30);
        assertArrayEquals(new byte[]{3}, deviceValue(Bluetoothtemp2Activity.LEVEL_UUID));
        assertEquals("当前档位为：30", text(a, R.id.tv_connect));

        // the battery drops; the 30 s read while running shows it
        BleManager.getInstance().write(BlueState.mDevice, Bluetoothtemp2Activity.BATTERY_MAINUUID,
                Bluetoothtemp2Activity.BATTERY, new byte[]{(byte) 0xF0, 0x02}, new BleWriteCallback() {
                    // Callbacks are empty: only the changed battery value on the device matters,
                    // which the screen reads on its own.
                    @Override public void onWriteSuccess(int c, int t, byte[] w) { }
                    @Override public void onWriteFailure(BleException e) { }
                });
        // the therapy clock is the wall clock: move its start 28 s back instead of waiting
        BlueState.starttime = (int) (System.currentTimeMillis() / 1000) - 28;
        waitFor("the battery read at 30 s", () -> "电量：50%".equals(text(a, R.id.bt_batteryvalue)));

        // reopened: connected, running, the timer goes on from the start time, the level kept
        BlueState.starttime = (int) (System.currentTimeMillis() / 1000) - 65;
        Bluetoothtemp2Activity again = open(new Intent(app(), Bluetoothtemp2Activity.class));
        assertEquals("蓝牙已经连接", text(again, R.id.bt_bluetoothisconnected));
        assertEquals("正在治疗，点击停止", text(again, R.id.bt_start));
        // The new instance rebuilds its state from the statics, so the slider shows the level set
        // earlier.
        assertEquals(30, ((SeekBar) again.findViewById(R.id.sb_seekbar)).getProgress());
        waitFor("the elapsed time", () -> text(again, R.id.tv_time).startsWith("01:"));

        clickText(again.getWindow().getDecorView(), "正在治疗，点击停止");
        assertEquals("点击开始治疗", text(again, R.id.bt_start));
        // Stopping writes the switch off after the same 2000 ms delay as starting.
        passTime(2000);
        assertArrayEquals(new byte[]{0}, deviceValue(Bluetoothtemp2Activity.SWICHUUID));
    }

    @Test
    public void signedInAppRunsThePushServiceWhichShowsAndAcknowledgesAPush() throws Exception {
        PushServer push = PushServer.start();
        // Set before signIn, since the push service reads it when created.
        System.setProperty("musictherapy.push", push.address());
        try {
            // the signed-in main screen starts it; the system then creates it
            signIn(MEMBER, PASSWORD);
            Intent started = null;
            // Scans every started service and keeps the last one naming MeteorPushService.
            for (Intent i : shadowOf(app()).getAllStartedServices()) {
                if (MeteorPushService.class.getName().equals(i.getComponent().getClassName())) started = i;
            }
            assertTrue("the push service was not started", started != null);
            // The system would create and start the service from that intent; here create and
            // startCommand with flags 0 and start id 1 do it.
            ServiceController<MeteorPushService> service = Robolectric.buildService(MeteorPushService.class, started)
                    .create().startCommand(0, 1);
            waitFor("the connect frame", () -> push.received().stream().anyMatch(s -> s.contains("\"cmd\":\"connect\"")));
            String deviceid = service.get().deviceid;
            // The first frame the server received carries the service's deviceid.
            assertTrue(push.received().get(0).contains(deviceid));

            // The third argument is the message id; the ack checked below must echo m1.
            push.push("今天记得做治疗", "2", "m1");
            NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
            waitFor("the pushed message's notification", () -> shadowOf(nm).getAllNotifications().stream()
                    .anyMatch(n -> "今天记得做治疗".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))));
            waitFor("the ack", () -> push.received().stream().anyMatch(s -> s.contains("\"cmd\":\"ack\"")
                    && s.contains("\"msgid\":\"m1\"")));

            // keep-alive: a 60 s repeating alarm whose broadcast sends checklive on the same link
            ShadowAlarmManager am = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
            ShadowAlarmManager.ScheduledAlarm live = null;
            for (ShadowAlarmManager.ScheduledAlarm s : am.getScheduledAlarms()) {
                // Matches by the broadcast's action; if no alarm matches, live stays null and the
                // next line fails.
                if ("android.alarm.tianads.checklive.action".equals(shadowOf(s.operation).getSavedIntent().getAction())) live = s;
            }
            assertEquals(60_000, live.getIntervalMs());
            // Firing the alarm delivers its broadcast, which must send checklive over the already
            // open connection.
            am.fireAlarm(live);
            waitFor("the checklive frame", () -> push.received().stream().anyMatch(s -> s.contains("\"cmd\":\"checklive\"")));
        } finally {
            // Cleared so later tests do not connect to a stopped server.
            System.clearProperty("musictherapy.push");
            push.stop();
        }
    }

    @Test
    public void pushesWithoutAnIdOrWithAPartOfAnEarlierIdAreShown() throws Exception {
        PushServer push = PushServer.start();
        System.setProperty("musictherapy.push", push.address());
        try {
            // Only create is called: connecting starts without any startCommand.
            Robolectric.buildService(MeteorPushService.class).create();
            waitFor("the connect frame", () -> push.received().stream().anyMatch(s -> s.contains("\"cmd\":\"connect\"")));
            NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
            // Order matters: m12 comes before m1, and m1 is a prefix of it. Each push, including
            // the one with an empty id, must give its own notification.
            String[][] pushes = {{"没有编号的推送", ""}, {"编号m12的推送", "m12"}, {"编号m1的推送", "m1"}};
            for (String[] p : pushes) {
                push.push(p[0], "2", p[1]);
                waitFor(p[0], () -> shadowOf(nm).getAllNotifications().stream()
                        .anyMatch(n -> p[0].equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))));
            }
        } finally {
            System.clearProperty("musictherapy.push");
            push.stop();
        }
    }

    @Test
    public void pushServiceStopsRetryingAnUnreachablePushServerAfterItsRetries() throws Exception {
        // Port 0 picks a free loopback port; closing the socket right after reading it leaves an
        // address with no listener.
        java.net.ServerSocket closed = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress());
        System.setProperty("musictherapy.push", "127.0.0.1:" + closed.getLocalPort());
        closed.close(); // nothing listens there now: each connect is refused at once
        try {
            Robolectric.buildService(MeteorPushService.class).create();
            // Each connect attempt logs a line starting with the given prefix under this tag, so
            // counting those lines counts tries.
            java.util.function.LongSupplier connects = () -> org.robolectric.shadows.ShadowLog.getLogsForTag("musictherapy_push")
                    .stream().filter(l -> l.msg.startsWith("创建sock")).count();
            // All eleven tries must fit inside waitFor's 15 s limit.
            waitFor("the retries", () -> connects.getAsLong() >= 11);
            // A real second with no looper work shows whether a twelfth try follows.
            Thread.sleep(1000);
            assertEquals(11, connects.getAsLong()); // the first try and maxRetries (10) more
        } finally {
            System.clearProperty("musictherapy.push");
        }
    }
}
