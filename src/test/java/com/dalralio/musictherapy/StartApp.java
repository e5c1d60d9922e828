package com.dalralio.musictherapy;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a new user does (README: the start command): the stand-in server, the
 * manifest's launcher activity through the real Application, the privacy dialog, the intro, the
 * sign-in with -Dphone / -Dpassword (a seed member by default), the main screen and its discover tab. Prints what
 * each screen shows and saves target/screenshots/start-*.png. Not a test: surefire runs it only
 * when named with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestSupport {

    @Test
    public void start() throws Exception {
        System.out.println("stand-in server: " + server.baseUrl());
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Activity splash = show("splash", launch);
        System.out.println("[privacy dialog] " + texts(dialogView()));
        clickText(dialogView(), "同意并继续");

        Activity intro = show("intro", started(splash));
        click(intro.findViewById(R.id.iv_to_mainac));

        Activity login = show("login", started(intro));
        ((EditText) login.findViewById(R.id.ed_user)).setText(System.getProperty("phone", MEMBER));
        ((EditText) login.findViewById(R.id.ed_pwd)).setText(System.getProperty("password", PASSWORD));
        click(login.findViewById(R.id.textview_login));
        Intent[] next = new Intent[1];
        waitFor("the main screen or a message", () -> (next[0] = started(login)) != null || lastToast() != null);
        if (next[0] == null) {
            System.out.println("[login] " + lastToast());
            return;
        }
        Activity main = show("main", next[0]);
        settle("the home tab's data and pictures");
        System.out.println("[main] " + texts(main.getWindow().getDecorView()));
        System.out.println("screenshot: " + screenshot(main.getWindow().getDecorView(), "start-main"));
        click(main.findViewById(R.id.view_index_article));
        settle("the discover tab's articles and pictures");
        System.out.println("[discover] " + texts(main.getWindow().getDecorView()));
        System.out.println("screenshot: " + screenshot(main.getWindow().getDecorView(), "start-discover"));
    }

    /** Lets replies and pictures come in for a few seconds. */
    private static void settle(String what) {
        passTime(1000);
        long until = System.currentTimeMillis() + 3000;
        waitFor(what, () -> System.currentTimeMillis() > until);
    }

    private Activity show(String name, Intent intent) throws Exception {
        if (intent == null) {
            throw new AssertionError("nothing was started before " + name);
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls =
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity a = Robolectric.buildActivity(cls, intent).setup().get();
        waitFor(name, () -> true);
        System.out.println("[" + name + ": " + cls.getSimpleName() + "] " + texts(a.getWindow().getDecorView()));
        screenshot(a.getWindow().getDecorView(), "start-" + name);
        return a;
    }
}
