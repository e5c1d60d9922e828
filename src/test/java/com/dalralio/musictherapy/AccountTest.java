/*
 * Robolectric tests that drive the account screens end to end against the stub server in server,
 * then read its member records to check what was stored. Screens are opened by tapping their entry
 * rows (tap, openStarted), text goes in through type, and waitFor polls until a toast or a server
 * value shows that a network reply arrived. Members needed beforehand are made through the
 * server's own HTTP calls in newMember and post, skipping the screens. Each test uses its own
 * phone number, so records from different tests do not collide.
 */
package com.dalralio.musictherapy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.dalralio.musictherapy.activity.AddressActivity;
import com.dalralio.musictherapy.activity.EarInputDataActivity;
import com.dalralio.musictherapy.activity.IndexMyFragment;
import com.dalralio.musictherapy.activity.LoginActivity;
import com.dalralio.musictherapy.activity.MainActivity;
import com.dalralio.musictherapy.activity.MyDataActivity;
import com.dalralio.musictherapy.activity.RegisteredAccountActivity;
import com.dalralio.musictherapy.activity.SeekPasswordActivity;
import com.vondear.rxtool.RxPhotoTool;
import com.yalantis.ucrop.UCrop;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import constants.Constants;
import stubserver.Member;

/**
 * Account jobs (issue 3): register and forgot password from the login screen, change password and
 * my data (nick, sex, birthday, address, play mode, add a test) from the me tab.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTestSupport {

    @Test
    public void registerFromLoginThenSignIn() {
        Activity reg = openStarted(tap(loginScreen(), R.id.textview_register));
        assertTrue(reg instanceof RegisteredAccountActivity);
        type(reg, R.id.edittext_user, "小林");
        type(reg, R.id.edittext_phone, "13301010001");
        type(reg, R.id.edittext_password, "abc123");
        // This view both asks for the code and then shows the countdown.
        TextView send = reg.findViewById(R.id.textview_send_again);
        click(send);
        waitFor("the code", () -> "验证码发送成功!".equals(lastToast()));
        assertFalse(send.isEnabled());
        assertTrue(send.getText().toString().endsWith("秒"));
        // The code is read back from the server, since no phone receives it.
        type(reg, R.id.edittext_verification_code, server.lastSmsCode("13301010001"));

        click(reg.findViewById(R.id.textview_sex));
        clickText(dialogView(), "女");
        click(reg.findViewById(R.id.textview_birthday));
        pickDate(1995, 5, 2);
        // Shown unpadded on screen, while the server stores 1995-05-02.
        assertEquals("1995-5-2", text(reg, R.id.textview_birthday));
        click(reg.findViewById(R.id.relativeLayout_finish));
        waitFor("the reply", () -> reg.isFinishing());
        assertEquals("注册成功!", lastToast());

        Member m = server.member("13301010001");
        assertEquals("小林", m.nick);
        assertEquals(2, m.sex);
        assertEquals("1995-05-02", m.birthday);
        // After the 60-second countdown the button shows send_again again.
        passTime(60_000);
        assertEquals(reg.getString(R.string.send_again), send.getText().toString());
        assertTrue(signIn("13301010001", "abc123") != null);
    }

    /**
     * The screen checks in a fixed order: phone before sending; on finish, nickname, then code,
     * then password, where five characters are refused and six pass.
     */
    @Test
    public void registerMistakesShowToasts() {
        Activity reg = openStarted(tap(loginScreen(), R.id.textview_register));
        click(reg.findViewById(R.id.textview_send_again));
        assertEquals("手机号码不能为空!", lastToast());
        click(reg.findViewById(R.id.relativeLayout_finish));
        assertEquals(reg.getString(R.string.nickname), lastToast());
        type(reg, R.id.edittext_user, "小林");
        type(reg, R.id.edittext_phone, "13301010002");
        click(reg.findViewById(R.id.relativeLayout_finish));
        assertEquals("验证码不能为空", lastToast());
        // 0000 fills the code field but was never sent, so only the server refuses it.
        type(reg, R.id.edittext_verification_code, "0000");
        type(reg, R.id.edittext_password, "12345");
        click(reg.findViewById(R.id.relativeLayout_finish));
        assertEquals(reg.getString(R.string.psw_tip), lastToast());
        // a code the server never sent: its message, and no member
        type(reg, R.id.edittext_password, "123456");
        click(reg.findViewById(R.id.relativeLayout_finish));
        waitFor("the reply", () -> "验证码错误或已过期".equals(lastToast()));
        assertEquals(null, server.member("13301010002"));
        // a phone already registered cannot get a register code
        type(reg, R.id.edittext_phone, MEMBER);
        click(reg.findViewById(R.id.textview_send_again));
        waitFor("the reply", () -> "该手机号已注册!".equals(lastToast()));
    }

    @Test
    public void forgotPasswordFromLogin() {
        newMember("13301010003", "oldpw1", "忘记");
        Activity seek = openStarted(tap(loginScreen(), R.id.textview_forgetpass));
        assertEquals("找回密码", text(seek, R.id.textview_name));
        resetPassword(seek, "13301010003", "newpw1");
        assertEquals("密码错误!", failedSignIn("13301010003", "oldpw1"));
        assertTrue(signIn("13301010003", "newpw1") != null);
    }

    @Test
    public void wrongCodeIsRefused() {
        newMember("13301010004", "oldpw1", "错码");
        Activity seek = openStarted(tap(loginScreen(), R.id.textview_forgetpass));
        type(seek, R.id.ed_phone, "13301010004");
        click(seek.findViewById(R.id.send_again));
        waitFor("the code", () -> "验证码发送成功!".equals(lastToast()));
        // Prefixing 9 makes a longer string, so it can never equal the sent code.
        type(seek, R.id.ed_verification_code, "9" + server.lastSmsCode("13301010004"));
        click(seek.findViewById(R.id.next));
        waitFor("the check", () -> "验证失败!".equals(lastToast()));
        // A failed check leaves the phone step showing and the stored password untouched.
        assertEquals(View.VISIBLE, seek.findViewById(R.id.linearLayout_phone).getVisibility());
        assertEquals("oldpw1", server.member("13301010004").password);
    }

    @Test
    public void changePasswordFromMyData() {
        newMember("13301010005", "oldpw1", "改密");
        Activity data = myData(signIn("13301010005", "oldpw1"));
        // My data opens the same SeekPasswordActivity, titled 修改密码 instead of 找回密码.
        Activity seek = openStarted(tap(data, R.id.linearLayout_modifypass));
        assertEquals("修改密码", text(seek, R.id.textview_name));
        resetPassword(seek, "13301010005", "newpw2");
        assertEquals("newpw2", server.member("13301010005").password);
        assertEquals("密码错误!", failedSignIn("13301010005", "oldpw1"));
    }

    @Test
    public void myDataEditsNickSexBirthdayAddressAndPlayMode() {
        newMember("13301010006", "pw1234", "旧名");
        Activity data = myData(signIn("13301010006", "pw1234"));
        assertEquals("13301010006", text(data, R.id.textview_phone));
        assertEquals("旧名", text(data, R.id.textview_name));

        click(data.findViewById(R.id.linearLayout_xingming));
        EditText nick = find(dialogView(), EditText.class);
        nick.setText("新名");
        clickText(dialogView(), "确定");
        waitFor("the redraw", () -> "新名".equals(text(data, R.id.textview_name)));
        click(data.findViewById(R.id.linearLayout_sex));
        clickText(dialogView(), "女");
        waitFor("sex stored", () -> server.member("13301010006").sex == 2);
        click(data.findViewById(R.id.linearLayout_birthday));
        pickDate(1985, 11, 30);
        waitFor("the birthday", () -> "1985-11-30".equals(server.member("13301010006").birthday));
        waitFor("the redraw", () -> "女".equals(text(data, R.id.textview_sex))
                && "1985-11-30".equals(text(data, R.id.textview_birthday)));

        Activity addr = openStarted(tap(data, R.id.linearLayout_address));
        // Saving with empty fields is refused and the screen stays open.
        click(addr.findViewById(R.id.textview_save));
        assertEquals("请填写完整的收货信息!", lastToast());
        type(addr, R.id.edittext_addrName, "林先生");
        type(addr, R.id.edittext_addrMt, "13301010006");
        type(addr, R.id.edittext_addr, "北京市海淀区一号");
        click(addr.findViewById(R.id.textview_save));
        assertTrue(addr.isFinishing());
        // Robolectric does not hand a finished activity's result back by itself, so it is passed
        // to my data by hand.
        shadowOf(data).receiveResult(new Intent(data, AddressActivity.class),
                shadowOf(addr).getResultCode(), shadowOf(addr).getResultIntent());
        waitFor("the save", () -> "林先生".equals(server.member("13301010006").addrName));
        Member m = server.member("13301010006");
        // Address, name and phone are joined with |, so one assertion compares all three.
        assertEquals("北京市海淀区一号|林先生|13301010006", m.addr + "|" + m.addrName + "|" + m.addrMt);

        // Checked against the mode it started with, so the test holds whatever the saved default
        // is.
        boolean mode = Constants.IS_SPU_PLAY_MODE(data);
        click(data.findViewById(R.id.switch_button));
        assertEquals(!mode, Constants.IS_SPU_PLAY_MODE(data));
    }

    @Test
    public void aPickedPictureIsCroppedSquareForTheAvatar() throws Exception {
        Activity data = myData(signIn(MEMBER, PASSWORD));
        java.io.File picked = new java.io.File(data.getCacheDir(), "picked.png");
        try (java.io.FileOutputStream os = new java.io.FileOutputStream(picked)) {
            // Wider than tall, so the crop has to cut a square and scale it down.
            Bitmap.createBitmap(2400, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        click(data.findViewById(R.id.linearLayout_head)); // the chooser
        clickText(dialogView(), "从相册选择");
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(data).getNextStartedActivityForResult();
        assertEquals(RxPhotoTool.GET_IMAGE_FROM_PHONE, pick.requestCode);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Returns the file as the picked picture; my data then starts the crop.
        shadowOf(data).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(data).getNextStartedActivityForResult().intent;
        Activity cropper = open(crop); // MyDataActivity's own request: 1:1, at most 1000 x 1000, into its cache
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        Uri out = UCrop.getOutput(shadowOf(cropper).getResultIntent());
        assertTrue(out.getPath(), out.getPath().startsWith(data.getCacheDir().getPath()) && out.getPath().endsWith(".jpeg"));
        Bitmap avatar = BitmapFactory.decodeFile(out.getPath());
        // Whatever square is cut from the 2400 x 1200 picture, the output is held to 1000 x 1000.
        assertEquals("1000x1000", avatar.getWidth() + "x" + avatar.getHeight());
        shadowOf(data).receiveResult(crop, Activity.RESULT_OK, shadowOf(cropper).getResultIntent()); // shown and kept
        assertEquals(out.toString(), data.getSharedPreferences("config", 0).getString("AVATAR", null));
    }

    @Test
    public void blankNickIsRefused() {
        newMember("13301010007", "pw1234", "留名");
        Activity data = myData(signIn("13301010007", "pw1234"));
        click(data.findViewById(R.id.linearLayout_xingming));
        // Spaces alone count as blank, and the server's nick stays as it was.
        find(dialogView(), EditText.class).setText("  ");
        clickText(dialogView(), "确定");
        assertEquals("姓名不能为空!", lastToast());
        assertEquals("留名", server.member("13301010007").nick);
    }

    @Test
    public void addTestGoesToTheTestLogs() {
        newMember("13301010008", "pw1234", "测听");
        Activity data = myData(signIn("13301010008", "pw1234"));
        Activity input = openStarted(tap(data, R.id.linearLayout_addtestresult));
        assertTrue(input instanceof EarInputDataActivity);
        TextView save = ((com.dalralio.musictherapy.widget.TopBarView) input.findViewById(R.id.top_view)).getTv_right();
        type(input, R.id.edittext_left_250hz, "20");
        // Only one field is filled, so the entry is refused as incomplete.
        click(save);
        assertEquals("请填入正确数值!", lastToast());
        String[] hz = {"250", "500", "1000", "2000", "4000", "8000"};
        for (int i = 0; i < hz.length; i++) {
            // Left thresholds 20 to 25 and right 30 to 35, one for each frequency from 250 to
            // 8000.
            type(input, id("edittext_left_" + hz[i] + "hz"), "" + (20 + i));
            type(input, id("edittext_right_" + hz[i] + "hz"), "" + (30 + i));
        }
        String[] ear = {"db", "av", "hz"};
        String[] val = {"40", "35", "4000"};
        for (int i = 0; i < 3; i++) {
            type(input, id("edittext_left_erming_" + ear[i]), val[i]);
            type(input, id("edittext_right_erming_" + ear[i]), val[i]);
        }
        // 20000 is outside 1-16000, so nothing reaches the server.
        type(input, R.id.edittext_right_erming_hz, "20000");
        click(save);
        assertEquals("频率范围为1-16000", lastToast());
        assertTrue(server.testLogs("13301010008").isEmpty());
        type(input, R.id.edittext_right_erming_hz, "4000");
        click(save);
        waitFor("the save", () -> "添加测试成功!".equals(lastToast()));
        stubserver.Model.TestLog t = server.testLogs("13301010008").get(0);
        // The exact string also fixes the key order, from 8000 down to 250.
        assertEquals("{\"8000\":25,\"4000\":24,\"2000\":23,\"1000\":22,\"500\":21,\"250\":20}", t.left_ear);
        assertEquals(35, (int) t.right_ear_avg);
        assertEquals(4000, t.right_frequency);
        String list = post("/api/testLog/list", "vipId", server.member("13301010008").vipId,
                "vipToken", server.member("13301010008").token);
        // 40 was typed only into the db fields, so the list reply must carry it as right_volume.
        assertTrue(list, list.contains("\"right_volume\":40"));
    }

    // ---------------------------------------------------------------- helpers

    private static Activity loginScreen() {
        app();
        // The not-first flag is set before LoginActivity is opened.
        Constants.SET_SPU_NOT_FIRST(RuntimeEnvironment.getApplication(), true);
        return open(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
    }

    /** The me tab's profile row opens my data. */
    static Activity myData(MainActivity main) {
        click(main.findViewById(R.id.view_index_user));
        // The profile row lives in the fragment's view, found by IndexMyFragment.TAG after the me
        // tab is clicked.
        IndexMyFragment me = (IndexMyFragment) main.getSupportFragmentManager().findFragmentByTag(IndexMyFragment.TAG);
        Activity data = openStarted(tap(main, me.getView().findViewById(R.id.linearLayout_userinfo)));
        assertTrue(data instanceof MyDataActivity);
        return data;
    }

    /** The code, its check, then the new password on SeekPasswordActivity. */
    private static void resetPassword(Activity seek, String phone, String password) {
        type(seek, R.id.ed_phone, phone);
        click(seek.findViewById(R.id.send_again));
        waitFor("the code", () -> "验证码发送成功!".equals(lastToast()));
        type(seek, R.id.ed_verification_code, server.lastSmsCode(phone));
        click(seek.findViewById(R.id.next));
        waitFor("the check", () -> "验证成功!".equals(lastToast()));
        // A passed check hides the phone step, and the same next button then submits the new
        // password.
        assertEquals(View.GONE, seek.findViewById(R.id.linearLayout_phone).getVisibility());
        assertEquals("完成修改", text(seek, R.id.next));
        type(seek, R.id.edittext_password, password);
        click(seek.findViewById(R.id.next));
        waitFor("the reset", () -> seek.isFinishing());
        assertEquals("重设密码成功!", lastToast());
    }

    /** Signs in on the login screen with credentials that should fail; returns the toast. */
    private static String failedSignIn(String phone, String password) {
        Activity login = loginScreen();
        type(login, R.id.ed_user, phone);
        type(login, R.id.ed_pwd, password);
        // Clears older toasts so the wait below stops only on this sign-in's reply.
        org.robolectric.shadows.ShadowToast.reset();
        click(login.findViewById(R.id.textview_login));
        waitFor("the refusal", () -> lastToast() != null);
        // No screen started means the sign-in was refused.
        assertEquals(null, started(login));
        return lastToast();
    }

    /** A member registered through the server's own calls (send_sms, then reg). */
    static void newMember(String mobile, String password, String nick) {
        // Asks the server for a code so lastSmsCode has one to pass to reg.
        post("/api/etc/send_sms", "mobile", mobile, "type", "2");
        String r = post("/api/vip/reg", "mobile", mobile, "smsYzm", server.lastSmsCode(mobile), "nick", nick,
                "password", password, "sex", "1", "birthday", "", "invitecode", "");
        // Fails with the whole reply text if the server did not report 200.
        assertTrue(r, r.contains("\"statusCode\":200"));
    }

    /**
     * kv holds name and value pairs; e.g. post("/p", "a", "1 2") sends a=1+2. An odd count, a
     * failed connection or an error status all end as an AssertionError.
     */
    static String post(String path, String... kv) {
        try {
            StringBuilder body = new StringBuilder();
            for (int i = 0; i < kv.length; i += 2) {
                body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
            }
            HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream os = c.getOutputStream()) {
                os.write(body.toString().getBytes("UTF-8"));
            }
            try (Scanner s = new Scanner(c.getInputStream(), "UTF-8")) {
                // The \A delimiter makes next() return the whole body.
                return s.useDelimiter("\\A").next();
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Clicks the view with this id and returns the screen, to follow what it started. */
    static Activity tap(Activity a, int id) {
        // Returns the same screen so openStarted can read what the click started.
        return tap(a, a.findViewById(id));
    }

    static Activity tap(Activity a, View v) {
        click(v);
        return a;
    }

    /** Turns the wheels of the date dialog on screen and confirms. */
    private static void pickDate(int year, int month, int day) {
        View d = dialogView();
        // Pickers are taken depth-first as year, month and day; a dialog without exactly three
        // pickers throws, either from the array bound or from a null entry.
        NumberPicker[] w = new NumberPicker[3];
        // n is a one-element array so the recursive calls share one counter.
        collectPickers(d, w, new int[1]);
        w[0].setValue(year);
        w[1].setValue(month);
        w[2].setValue(day);
        clickText(d, "确定");
    }

    private static void collectPickers(View v, NumberPicker[] out, int[] n) {
        if (v instanceof NumberPicker) {
            out[n[0]++] = (NumberPicker) v;
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collectPickers(((ViewGroup) v).getChildAt(i), out, n);
            }
        }
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T find(View v, Class<T> cls) {
        // Depth-first, the view itself first; null when nothing matches.
        if (cls.isInstance(v)) {
            return (T) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static int id(String name) {
        // Looks up ids built from strings; an unknown name gives 0, and type then fails on the
        // missing view.
        return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id",
                RuntimeEnvironment.getApplication().getPackageName());
    }

    /**
     * Throws ClassCastException if the view with this id is not an EditText.
     */
    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
