package com.dalralio.musictherapy;

import android.app.Service;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

/**
 * The real Application, with one thing Robolectric's host leaves out: binding a service creates it
 * and hands its binder to the connection, as the system does (Robolectric would hand a null
 * binder). Named in src/test/resources/robolectric.properties.
 */
public class TestMyApplication extends MyApplication {
    @Override
    public boolean bindService(Intent service, ServiceConnection conn, int flags) {
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Service> cls =
                        (Class<? extends Service>) Class.forName(service.getComponent().getClassName());
                ServiceController<? extends Service> controller = Robolectric.buildService(cls, service).create();
                conn.onServiceConnected(service.getComponent(), controller.get().onBind(service));
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        });
        return true;
    }
}
