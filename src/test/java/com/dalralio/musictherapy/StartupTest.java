/*
 * Robolectric tests for starting the app: the launcher path through the privacy dialog, the intro
 * and login, sign-in by hand and automatic sign-in, the main screen's four tabs, a silent
 * re-sign-in, and the network-loss toast. Sign-ins go to the server whose address comes from
 * server.baseUrl(). Whatever stored settings a test needs are written first through Constants,
 * with rememberMember storing the first-use flag, phone and password. Asynchronous answers are
 * awaited with waitFor, and a started activity is read back with started/openStarted. Two small
 * helpers post a form to the server directly and pull a string field out of its JSON reply.
 */
package com.dalralio.musictherapy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.dalralio.musictherapy.activity.IndexArticleFragment;
import com.dalralio.musictherapy.activity.IndexFirstFragment;
import com.dalralio.musictherapy.activity.IndexMusicStoreFragment;
import com.dalralio.musictherapy.activity.IndexMyFragment;
import com.dalralio.musictherapy.activity.IntroduceActivity;
import com.dalralio.musictherapy.activity.LoginActivity;
import com.dalralio.musictherapy.activity.MainActivity;
import com.dalralio.musictherapy.activity.MyWebActivity;
import com.dalralio.musictherapy.activity.StartActivity;

import constants.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Issue 2: from the launcher through first use and sign-in to the main screen and its tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest extends AppTestSupport {

    @Test
    public void firstUseShowsPrivacyThenIntroThenLogin() {
        // The launch intent is resolved from the manifest, so this checks which activity the
        // launcher really starts.
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        assertEquals(StartActivity.class.getName(), launch.getComponent().getClassName());
        Activity splash = open(launch);
        // On a first start the splash shows the user-agreement and privacy dialog before anything
        // else.
        assertTrue(texts(dialogView()).contains("用户协议和隐私政策提示"));

        // The agreement link opens a web page while the dialog stays showing, so the agree button
        // can still be clicked afterwards.
        clickText(dialogView(), "《用户协议》");
        Intent web = started(splash);
        assertEquals(MyWebActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(texts(open(web).getWindow().getDecorView()).contains("用户协议"));

        // Agreeing moves on from the splash to the intro screen.
        clickText(dialogView(), "同意并继续");
        Activity intro = openStarted(splash);
        assertTrue(intro instanceof IntroduceActivity);
        click(intro.findViewById(R.id.iv_to_mainac));
        assertTrue(openStarted(intro) instanceof LoginActivity);
        // The not-first flag is stored by the end of this flow, so a later start skips the privacy
        // dialog and the intro.
        assertTrue(Constants.IS_SPU_NOT_FIRST(app()));
    }

    @Test
    public void signInOpensMainAndStoresTheCredentials() {
        // signIn fills in and submits the login form and returns the main screen that results.
        MainActivity main = signIn(MEMBER, PASSWORD);
        assertNotNull(main);
        assertEquals(MEMBER, Constants.GET_SPU_PHONE(app()));
        assertEquals(PASSWORD, Constants.GET_SPU_PASSWORD(app()));
        // After sign-in the application object holds the member's data.
        assertNotNull(MyApplication.getInstance().getVipVo_entity());
        Fragment home = main.getSupportFragmentManager().findFragmentByTag(IndexFirstFragment.TAG);
        // The home tab is the one shown when the main screen first opens.
        assertTrue(home != null && home.isVisible());
    }

    @Test
    public void loginChecksItsFieldsAndShowsTheServersMessage() {
        // Skips the first-use flow, so the login screen opens as it does on a later start.
        Constants.SET_SPU_NOT_FIRST(app(), true);
        Activity login = open(new Intent(app(), LoginActivity.class));
        EditText phone = login.findViewById(R.id.ed_user);
        EditText pwd = login.findViewById(R.id.ed_pwd);
        // the login runs behind AndPermission's storage check, which answers from a background task
        click(login.findViewById(R.id.textview_login));
        waitFor("the empty-phone toast", () -> "请输入手机号码!".equals(lastToast()));
        phone.setText(MEMBER);
        click(login.findViewById(R.id.textview_login));
        waitFor("the empty-password toast", () -> "请输入你的密码!".equals(lastToast()));
        pwd.setText("wrong-password");
        click(login.findViewById(R.id.textview_login));
        // Waits only until the toast changes away from the password prompt, which shows that the
        // server has answered.
        waitFor("the server's answer", () -> !"请输入你的密码!".equals(lastToast()));
        assertTrue(lastToast(), lastToast().contains("密码"));
        // A refused login starts no other screen.
        assertNull(started(login));
    }

    @Test
    public void laterStartSignsInByItselfAfterTheSplash() {
        rememberMember(PASSWORD);
        Activity splash = open(new Intent(app(), StartActivity.class));
        // Two seconds in, the splash has not yet moved on.
        passTime(2000);
        assertNull(started(splash));
        // At 2.6 seconds in total it has, so the splash waits for a time between 2 and 2.6 seconds
        // before signing in by itself.
        passTime(600);
        // The array lets the waitFor lambda store the started intent, since a lambda can only
        // capture effectively final locals.
        Intent[] next = new Intent[1];
        waitFor("the automatic sign-in", () -> (next[0] = started(splash)) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
    }

    @Test
    public void laterStartWithARefusedPasswordOpensLogin() {
        // The stored password no longer works, so the automatic sign-in fails and the login screen
        // opens instead.
        rememberMember("no-longer-valid");
        Activity splash = open(new Intent(app(), StartActivity.class));
        passTime(2600);
        Intent[] next = new Intent[1];
        waitFor("the refused sign-in", () -> (next[0] = started(splash)) != null);
        assertEquals(LoginActivity.class.getName(), next[0].getComponent().getClassName());
    }

    @Test
    public void theFourTabsSwitch() {
        MainActivity main = signIn(MEMBER, PASSWORD);
        // The two arrays are parallel: clicking tabs[i] must show the fragment tagged tags[i]. The
        // order ends on the home tab, so switching back to it is checked too.
        int[] tabs = {R.id.view_index_cure, R.id.view_index_article, R.id.view_index_user, R.id.view_index_first};
        String[] tags = {IndexMusicStoreFragment.TAG, IndexArticleFragment.TAG, IndexMyFragment.TAG, IndexFirstFragment.TAG};
        for (int i = 0; i < tabs.length; i++) {
            click(main.findViewById(tabs[i]));
            Fragment shown = main.getSupportFragmentManager().findFragmentByTag(tags[i]);
            assertTrue(tags[i], shown != null && shown.isVisible() && shown.getView() != null);
        }
    }

    @Test
    public void mainSignsInAgainWhenItHasNoMember() throws Exception {
        rememberMember(PASSWORD);
        // what an earlier sign-in left stored (a main screen the system brings back after the
        // process ended has the stored member, not the signed-in one)
        String reply = post("/api/vip/login", "mobile=" + MEMBER + "&password=" + PASSWORD);
        Constants.SET_SPU_VIPID(app(), field(reply, "vipId"));
        Constants.SET_SPU_VIPTOKEN(app(), field(reply, "token"));
        // The application holds no member yet, which is the state the main screen must recover
        // from.
        assertNull(MyApplication.getInstance().getVipVo_entity());
        open(new Intent(app(), MainActivity.class));
        // Opening the main screen in that state signs in again without any screen being shown.
        waitFor("the silent sign-in", () -> MyApplication.getInstance().getVipVo_entity() != null);
    }

    @Test
    public void networkChangesAreToldOnTheMainScreen() {
        signIn(MEMBER, PASSWORD);
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports the active network as a disconnected Wi-Fi network.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        // The broadcast makes the main screen's receiver check that state again and show the
        // lost-connection toast.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor("the lost-connection toast", () -> "连接丢失,请检测网络!".equals(lastToast()));
    }

    /**
     * Posts a form body to the server and returns the whole reply body as UTF-8 text. setDoOutput
     * makes HttpURLConnection send a POST. A reply with an error status throws from
     * getInputStream.
     */
    private static String post(String path, String form) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(server.baseUrl() + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes("UTF-8"));
        return new String(c.getInputStream().readAllBytes(), "UTF-8");
    }

    /**
     * Returns the first string value of the JSON field with this name. For
     * {"vipId":"12","token":"ab"} and "vipId" it returns 12. Only quoted values match, so a
     * numeric field fails the assert, which prints the whole reply.
     */
    private static String field(String json, String name) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"" + name + "\":\"([^\"]*)\"").matcher(json);
        assertTrue(json, m.find());
        return m.group(1);
    }

    /**
     * Stores what a later start needs: the first-use flag, the seed member's phone, and the given
     * password, which may be one the server refuses.
     */
    private static void rememberMember(String password) {
        Constants.SET_SPU_NOT_FIRST(app(), true);
        Constants.SET_SPU_PHONE(app(), MEMBER);
        Constants.SET_SPU_PASSWORD(app(), password);
    }
}
