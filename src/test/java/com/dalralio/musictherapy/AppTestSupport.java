package com.dalralio.musictherapy;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * What the tests share: the stand-in server (started once, its address in the
 * musictherapy.server setting before the app's classes read it), waiting on the main looper while
 * real HTTP replies come in, the activity a screen started, the texts on screen, and screenshots.
 */
public abstract class AppTestSupport {
    public static final String MEMBER = "13800000001";
    public static final String PASSWORD = "123456";

    protected static StubServer server;

    static {
        try {
            server = StubServer.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("musictherapy.server", server.baseUrl());
    }

    /**
     * Between tests the app's process would end: no player, download list, subscriber, main
     * screen or HTTP client of this test may act in the next one (a stale main screen would take a
     * late sign-out as its own and exit; a late reply or a pooled connection would reach the next
     * test's screens).
     */
    @After
    public void endTheProcess() throws Exception {
        java.lang.reflect.Field player = com.dalralio.musictherapy.utils.player.AudioPlayer.class.getDeclaredField("instance");
        player.setAccessible(true);
        if (player.get(null) != null) {
            com.dalralio.musictherapy.utils.player.AudioPlayer.getInstance().release();
            player.set(null, null);
        }
        java.lang.reflect.Field downloads = download.DownloadManager.class.getDeclaredField("instance");
        downloads.setAccessible(true);
        downloads.set(null, null);
        com.dalralio.musictherapy.activity.MainActivity.mainActivity = null;
        java.lang.reflect.Field http = com.dalralio.musictherapy.business.ClientApi.class.getDeclaredField("client");
        http.setAccessible(true);
        com.loopj.android.http.AsyncHttpClient client = (com.loopj.android.http.AsyncHttpClient) http.get(null);
        if (client != null) {
            client.cancelAllRequests(true);
            client.getHttpClient().getConnectionManager().shutdown();
            http.set(null, null);
        }
        org.greenrobot.eventbus.EventBus bus = org.greenrobot.eventbus.EventBus.getDefault();
        java.lang.reflect.Field subscribers = bus.getClass().getDeclaredField("typesBySubscriber");
        subscribers.setAccessible(true);
        for (Object subscriber : new ArrayList<>(((java.util.Map<?, ?>) subscribers.get(bus)).keySet())) {
            bus.unregister(subscriber);
        }
    }

    /** Makes a stand-in member paid for 30 days (test code alone does that). */
    protected static stubserver.Member makePaid(stubserver.Member m) {
        m.vip_status = 1;
        m.vip_time = System.currentTimeMillis() + 30L * 86400000L;
        return m;
    }

    protected static Application app() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        return app;
    }

    /** Runs the main looper (and its delayed tasks) until the condition holds, or fails. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 15_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for " + what + " (last toast: " + lastToast() + ")");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets time pass on the main looper (Robolectric's clock), running what falls due. */
    protected static void passTime(long millis) {
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** A click as a person makes it: xUtils' @Event drops a second click within 300 ms. */
    protected static void click(View v) {
        try {
            Thread.sleep(310);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        if (!v.performClick()) {
            throw new AssertionError("nothing handled the click on " + v);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the visible view whose text is exactly the given one (a button with that word). */
    protected static void clickText(View root, String text) {
        View v = find(root, text);
        if (v == null) {
            throw new AssertionError("no \"" + text + "\" in " + texts(root));
        }
        click(v);
    }

    protected static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()))) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = find(g.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The window of the dialog on screen now. */
    protected static View dialogView() {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing()) {
            throw new AssertionError("no dialog showing");
        }
        return d.getWindow().getDecorView();
    }

    /** Builds, starts and shows the activity the intent names, and runs what it posted. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T open(Intent intent) {
        if (intent == null || intent.getComponent() == null) {
            throw new AssertionError("no activity was started");
        }
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            T a = Robolectric.buildActivity(cls, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            return a;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Opens what the activity started last (the screen a tap on it opened). */
    protected static <T extends Activity> T openStarted(Activity from) {
        return open(started(from));
    }

    /**
     * Signs in on the login screen as a person does and returns the main screen it opens (the
     * credentials are stored, so later starts sign in by themselves).
     */
    protected static com.dalralio.musictherapy.activity.MainActivity signIn(String phone, String password) {
        app();
        constants.Constants.SET_SPU_NOT_FIRST(RuntimeEnvironment.getApplication(), true);
        Activity login = open(new Intent(RuntimeEnvironment.getApplication(),
                com.dalralio.musictherapy.activity.LoginActivity.class));
        ((android.widget.EditText) login.findViewById(R.id.ed_user)).setText(phone);
        ((android.widget.EditText) login.findViewById(R.id.ed_pwd)).setText(password);
        click(login.findViewById(R.id.textview_login));
        Intent[] next = new Intent[1];
        waitFor("the main screen", () -> (next[0] = started(login)) != null);
        return open(next[0]);
    }

    /** The next activity the given one started, or null. */
    protected static Intent started(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Every visible text under the view, in layout order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) {
                out.add(t.toString());
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    /** Draws the view into target/screenshots/NAME.png and returns the file. */
    public static File screenshot(View root, String name) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screenshots/" + name + ".png");
        out.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        return out;
    }
}
