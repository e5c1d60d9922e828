/*
 * Checks the me tab's own entries under Robolectric. Each test adds a member through AccountTest,
 * signs in, opens the tab with the local meTab helper and then reads or taps its views. Expected
 * values come from the member record on the test server, from files under Constants.SDCARD, from
 * the web view's last loaded URL and the page fetched from it, and from static flags on
 * WXEntryActivity.
 */
package com.dalralio.musictherapy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.dalralio.musictherapy.activity.AboutUs;
import com.dalralio.musictherapy.activity.IndexMyFragment;
import com.dalralio.musictherapy.activity.MainActivity;
import com.dalralio.musictherapy.activity.MyWebActivity;
import com.dalralio.musictherapy.wxapi.WXEntryActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import constants.Constants;
import stubserver.Member;

/** The me tab (issue 3): profile card, clear cache, agreement links, About, share invite, logout. */
@RunWith(RobolectricTestRunner.class)
public class MeTabTest extends AppTestSupport {

    /**
     * The record is made paid for 30 days with a retest due in 2 days, one day being 86,400,000
     * ms. The card must show both dates as yyyy-MM-dd, together with the name, the mobile and a
     * visible my-doctor entry.
     */
    @Test
    public void profileCardShowsTheMember() {
        AccountTest.newMember("13302020001", "pw1234", "卡片");
        Member m = server.member("13302020001");
        long day = 24L * 3600 * 1000;
        m.vip_status = 1;
        m.vip_time = System.currentTimeMillis() + 30 * day;
        m.test_time = System.currentTimeMillis() + 2 * day;
        MainActivity main = signIn("13302020001", "pw1234");
        // 25 minutes played today, counted after sign-in: only playLog/list can know them
        AccountTest.post("/api/playLog/update", "vipId", m.vipId, "vipToken", m.token, "type", "1", "sec", "1500");
        View me = meTab(main);
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        waitFor("today's minutes", () -> "25".equals(text(me, R.id.textView_benrizhiliaoshijian)));
        assertEquals("卡片", text(me, R.id.textview_name));
        assertEquals("13302020001", text(me, R.id.textview_phone));
        assertEquals(f.format(new Date(m.vip_time)), text(me, R.id.tv_huiyuan_time));
        assertEquals(f.format(new Date(m.test_time)), text(me, R.id.textview_chongceshijian));
        assertEquals(View.VISIBLE, me.findViewById(R.id.textView_wodeyisheng).getVisibility());
    }

    /**
     * A member that was never made paid gets the expired label in place of a date.
     */
    @Test
    public void unpaidMemberShowsExpired() {
        AccountTest.newMember("13302020002", "pw1234", "未付");
        View me = meTab(signIn("13302020002", "pw1234"));
        assertEquals("已过期", text(me, R.id.tv_huiyuan_time));
    }

    @Test
    public void clearCacheEmptiesTheCacheFolder() throws Exception {
        // createNewFile returns false when the file already exists, so a file left over from an
        // earlier run fails this test at once.
        File cached = new File(Constants.SDCARD + "/xUtils/old.tmp");
        cached.getParentFile().mkdirs();
        assertTrue(cached.createNewFile());
        AccountTest.newMember("13302020003", "pw1234", "清理");
        View me = meTab(signIn("13302020003", "pw1234"));
        click(me.findViewById(R.id.textView_clearcache));
        clickText(dialogView(), "确定");
        // The file is checked only after the clear has reported that it is done through its toast.
        waitFor("the clear", () -> "清空完毕!".equals(lastToast()));
        assertFalse(cached.exists());
    }

    /**
     * Both agreement entries, and About's own agreement link, must each open MyWebActivity with
     * the right title and an article URL on the test server. About must also show the app label,
     * then a tab, then the installed version name.
     */
    @Test
    public void agreementPrivacyAndAbout() {
        AccountTest.newMember("13302020004", "pw1234", "协议");
        MainActivity main = signIn("13302020004", "pw1234");
        View me = meTab(main);
        click(me.findViewById(R.id.textView_yonghuxieyi));
        assertPage(openStarted(main), "用户协议", "fuwu");
        click(me.findViewById(R.id.textView_yinsizhengce));
        assertPage(openStarted(main), "隐私政策", "yinshi");

        click(me.findViewById(R.id.textView_guanyuwomen));
        Activity about = openStarted(main);
        assertTrue(about instanceof AboutUs);
        assertTrue(texts(about.getWindow().getDecorView()).contains("音乐治疗师\t" + BuildInfo.versionName(about)));
        click(about.findViewById(R.id.tv_shiyongzhengce));
        assertPage(openStarted(about), "用户协议", "fuwu");
    }

    /**
     * The first share entry must fail with a toast and still leave a non-empty logo.png behind.
     * isShare is cleared first, so only the following tap can set it, and the next two taps set
     * the static scene flag to false and then true. onResp gets a default SendAuth.Resp while
     * scene is still true from the last tap; the callback screen must then show the matching toast
     * and finish.
     */
    @Test
    public void shareInviteThroughStandIns() {
        AccountTest.newMember("13302020005", "pw1234", "分享");
        MainActivity main = signIn("13302020005", "pw1234");
        View me = meTab(main);
        click(me.findViewById(R.id.imageView_share));
        View sheet = shadowOf(app()).getLatestPopupWindow().getContentView();
        click(sheet.findViewById(R.id.ll_qq));
        // this device has no QQ: ShareSDK's stand-in reports the missing client
        waitFor("the share result", () -> "分享失败".equals(lastToast()));
        assertTrue(new File(Constants.SDCARD + "/MusicTherapyProject/logo.png").length() > 0);

        WXEntryActivity.isShare = false;
        click(me.findViewById(R.id.imageView_share));
        click(shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_wechat));
        assertTrue(WXEntryActivity.isShare);
        assertFalse(WXEntryActivity.scene); // 微信 goes to a chat (WXSceneSession), 朋友圈 to moments
        click(me.findViewById(R.id.imageView_share));
        click(shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_friend));
        assertTrue(WXEntryActivity.scene);

        // WeChat's callback screen: it opens and answers the share result WeChat hands it
        WXEntryActivity entry = open(new android.content.Intent(app(), WXEntryActivity.class));
        com.tencent.mm.sdk.modelbase.BaseResp done = new com.tencent.mm.sdk.modelmsg.SendAuth.Resp();
        entry.onResp(done);
        assertEquals("分享到朋友圈成功", lastToast());
        assertTrue(entry.isFinishing());
    }

    /**
     * Logout must clear the four stored values. Expecting their concatenation to be "" needs each
     * one empty, and a null would show as "null" and fail. A next scheduled main-looper task time
     * above zero shows that a task is still queued.
     */
    @Test
    public void logoutClearsTheStoredMember() {
        AccountTest.newMember("13302020006", "pw1234", "退出");
        MainActivity main = signIn("13302020006", "pw1234");
        assertEquals("13302020006", Constants.GET_SPU_PHONE(main));
        View me = meTab(main);
        click(me.findViewById(R.id.textview_tuichudenglu));
        clickText(dialogView(), "确定");
        assertEquals("", Constants.GET_SPU_PHONE(main) + Constants.GET_SPU_PASSWORD(main)
                + Constants.GET_SPU_VIPID(main) + Constants.GET_SPU_VIPTOKEN(main));
        // the exit (System.exit after 1.5 s) is left pending: the clock is not moved on
        assertTrue(shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() > 0);
    }

    private static View meTab(MainActivity main) {
        // Tapping view_index_user shows the me fragment, which is then found by
        // IndexMyFragment.TAG.
        click(main.findViewById(R.id.view_index_user));
        return main.getSupportFragmentManager().findFragmentByTag(IndexMyFragment.TAG).getView();
    }

    private static void assertPage(Activity web, String title, String articleId) {
        assertTrue(web instanceof MyWebActivity);
        assertTrue(texts(web.getWindow().getDecorView()).contains(title));
        // The URL must be the server's article-read address for the given articleId. The page is
        // then fetched, and the \A delimiter makes Scanner return the whole body as one token,
        // which must contain "<html"; an IOException fails the test.
        String url = shadowOf((WebView) web.findViewById(R.id.mywebview)).getLastLoadedUrl();
        assertEquals(server.baseUrl() + "/h5/article/read?articleId=" + articleId, url);
        try (Scanner s = new Scanner(new java.net.URL(url).openStream(), "UTF-8")) {
            assertTrue(s.useDelimiter("\\A").next().contains("<html"));
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    private static String text(View root, int id) {
        // Throws ClassCastException if the view with this id is not a TextView.
        return ((android.widget.TextView) root.findViewById(id)).getText().toString();
    }

    private static final class BuildInfo {
        static String versionName(Activity a) {
            try {
                // Reads the versionName of the app's own package; any failure becomes an
                // AssertionError.
                return a.getPackageManager().getPackageInfo(a.getPackageName(), 0).versionName;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
    }
}
