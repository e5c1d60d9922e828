/*
 * Holds one application-wide listener for connectivity broadcasts, created by init and fetched
 * with getInstance. startListening records the current state and registers a receiver that
 * compares every broadcast with it. The receiver posts an event only when the state changes.
 * stopListening unregisters that receiver, so listening can be started again.
 */
package com.dalralio.musictherapy.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import org.greenrobot.eventbus.EventBus;

import eventbus.MainEvent_Network;

/**
 * 监听网络连接变化：连接断开或恢复时发出 EventBus 事件 MainEvent_Network(是否连接)。
 */
public class NetworkStatusManager {

    private static NetworkStatusManager instance;

    private Context context;
    private BroadcastReceiver receiver;
    /** 上一次的连接状态，只有状态改变时才发事件 */
    private boolean connected;

    private NetworkStatusManager(Context context) {
        // The application context is kept so that registering and unregistering use the same
        // context and no activity is held.
        this.context = context.getApplicationContext();
    }

    /**
     * Called once from the Application's onCreate.
     */
    public static void init(Context context) {
        instance = new NetworkStatusManager(context);
    }

    /**
     * init之前为null
     */
    public static NetworkStatusManager getInstance() {
        return instance;
    }

    public void startListening(Context context) {
        // Only one receiver is registered at a time; a second call while listening does nothing.
        if (receiver != null) {
            return;
        }
        // Seeding the state here means a broadcast that only repeats the current state posts
        // nothing.
        connected = NetWorkUtils.isNetworkConnected(context);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                boolean now = NetWorkUtils.isNetworkConnected(ctx);
                if (now != connected) {
                    connected = now;
                    EventBus.getDefault().post(new MainEvent_Network(now));
                }
            }
        };
        this.context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void stopListening() {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }
}
