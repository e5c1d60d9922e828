/*
 * Robolectric tests that drive the older account screens against the stub server reached through
 * `server`: first launch and consent, registration with an image captcha and an SMS code, password
 * reset, phone sign-in, account bindings, settings with feedback and logout, and the invite-code
 * QR. `newMember` and `post` create members over HTTP, so each test starts from a fresh account.
 * `oldSignIn` then opens `BaseLoginActivity` and waits until the application singleton's session
 * carries that member's uid. `OldDoctorTest` reuses all three helpers. Tests share the
 * `MyApplication` session and the stub server's `Member` records, and some tests edit those
 * records directly to set up a state.
 */
package com.dalralio.musictherapy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalralio.musictherapy.activity.BaseLoginActivity;
import com.dalralio.musictherapy.activity.BingdingActivity;
import com.dalralio.musictherapy.activity.FeedbackActivity;
import com.dalralio.musictherapy.activity.LookCodeActivity;
import com.dalralio.musictherapy.activity.PhoneBindActivity;
import com.dalralio.musictherapy.activity.PrivilegePrivacyActivity;
import com.dalralio.musictherapy.activity.RegisterActivity;
import com.dalralio.musictherapy.activity.RegisteredAccountActivity;
import com.dalralio.musictherapy.activity.ResetPwdActivity;
import com.dalralio.musictherapy.activity.SettingActivity;
import com.dalralio.musictherapy.activity.StartActivityBack;
import com.dalralio.musictherapy.utils.AppUtils;
import com.dalralio.musictherapy.utils.SharedPreferencesUtil;
import com.jauker.widget.Yanzhengma_dialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.Member;

/** The older account and settings screens (issue 9), each started by an explicit intent. */
@RunWith(RobolectricTestRunner.class)
public class OldAccountTest extends AppTestSupport {
    /**
     * Added to the time-derived number so that two members created in the same microsecond still
     * get different mobiles; its current value also becomes the nickname suffix.
     */
    private static final AtomicInteger SEQ = new AtomicInteger();

    /** A new member registered on the server through its own API; returns the mobile. */
    static String newMember(String password) throws Exception {
        // The mobile is "136" plus eight zero-padded digits taken from (nanoTime / 1000 + counter)
        // modulo 100000000. For example, 123456789012 gives 56789012 and so 13656789012, which
        // keeps these numbers apart from the 135 and 137 prefixes the other tests use.
        String mobile = "136" + String.format("%08d", (System.nanoTime() / 1000 + SEQ.incrementAndGet()) % 100000000L);
        // Asks for an SMS of type 2 first, so the stub server holds a code for this mobile that
        // the registration below can read back through `lastSmsCode`.
        post("/api/etc/send_sms", "mobile=" + mobile + "&type=2");
        // The nickname is URL-encoded because it holds non-ASCII characters, while birthday and
        // invitecode are sent empty. The counter is read again here, not incremented.
        post("/api/vip/reg", "mobile=" + mobile + "&smsYzm=" + server.lastSmsCode(mobile) + "&nick="
                + URLEncoder.encode("老用户" + SEQ.get(), "UTF-8") + "&password=" + password + "&sex=1&birthday=&invitecode=");
        // `post` does not check the reply, so this assertion is what shows the registration went
        // through.
        assertNotNull(server.member(mobile));
        return mobile;
    }

    /**
     * Sends a form-urlencoded POST to the stub server and returns the reply body. Callers must
     * URL-encode their own values, because the body is written as given, in UTF-8. An HTTP error
     * status makes `getInputStream` throw, which fails the calling test.
     */
    static String post(String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        // Enabling output turns the `HttpURLConnection` request into a POST.
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream os = c.getOutputStream()) {
            os.write(body.getBytes("UTF-8"));
        }
        StringBuilder sb = new StringBuilder();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(c.getInputStream(), "UTF-8"))) {
            // `readLine` drops line terminators, so a multi-line reply comes back joined with no
            // separators. That is enough for the callers, which only search the text or parse it
            // as JSON.
            for (String l; (l = r.readLine()) != null; ) sb.append(l);
        }
        return sb.toString();
    }

    /** The old sign-in (user_login.php) through BaseLoginActivity, which fills getUserInfo(). */
    static BaseLoginActivity oldSignIn(String phone, String password) {
        app();
        BaseLoginActivity login = open(new Intent(app(), BaseLoginActivity.class));
        // The reply arrives later, which is why the method waits below instead of returning at
        // once.
        login.startUserLogin(phone, password);
        // The uid comes from the server's record so the wait can insist that the session is this
        // member's. `getIsLogin` on its own may still be true from an earlier sign-in.
        String uid = server.member(phone).uid;
        waitFor("the old sign-in", () -> MyApplication.getInstance().getIsLogin()
                && uid.equals(MyApplication.getInstance().getUserInfo().getUid()));
        return login;
    }

    @Test
    public void startBackShowsConsentFirstThenSignsInByItself() {
        app();
        // Clearing the not-first flag makes the start screen treat this as a first launch, which
        // takes it to the privacy consent screen.
        constants.Constants.SET_SPU_NOT_FIRST(app(), false);
        Activity start = open(new Intent(app(), StartActivityBack.class));
        PrivilegePrivacyActivity privacy = openStarted(start);
        assertTrue(start.isFinishing());
        // The failure message lists every text on the screen, so a wrong version line can be seen
        // in the test report.
        assertTrue(texts(privacy.getWindow().getDecorView()).toString(),
                ((TextView) privacy.findViewById(R.id.tv_version)).getText().toString().startsWith("音乐治疗师\t"));
        // The policy link starts a screen whose "title" extra is checked, without opening that
        // screen.
        click(privacy.findViewById(R.id.tv_yinsizhengce));
        assertEquals("隐私政策", started(privacy).getStringExtra("title"));
        // Declining only shows a toast; the consent screen stays open.
        click(privacy.findViewById(R.id.textview_butongyi));
        assertEquals("拒绝将无法使用程序!", lastToast());
        assertFalse(privacy.isFinishing());
        click(privacy.findViewById(R.id.textview_tongyi));
        // The regex removes everything up to the last dot, so a class name such as
        // "x.y.IntroduceActivity" compares as "IntroduceActivity".
        assertEquals("IntroduceActivity", started(privacy).getComponent().getShortClassName().replaceAll(".*\\.", ""));
        assertTrue(privacy.isFinishing());

        // For the second launch the flag says not-first and the base class's stored credentials
        // are saved, so the start screen signs in by itself and goes on to the main screen.
        constants.Constants.SET_SPU_NOT_FIRST(app(), true);
        constants.Constants.SET_SPU_PHONE(app(), MEMBER);
        constants.Constants.SET_SPU_PASSWORD(app(), PASSWORD);
        Activity later = open(new Intent(app(), StartActivityBack.class));
        // Moves the clock 2.6 s forward so that any delayed step of the start screen runs before
        // the wait.
        passTime(2600);
        // A one-element array lets the lambda keep the started intent, since a lambda can only
        // assign into an effectively final holder.
        Intent[] next = new Intent[1];
        waitFor("the main screen", () -> (next[0] = started(later)) != null);
        assertTrue(next[0].getComponent().getClassName().endsWith("MainActivity"));
    }

    @Test
    public void registerWithImageCaptchaThenSmsCode() throws Exception {
        // This phone is "135" plus the last eight digits of `nanoTime`, so it is not expected to
        // exist on the server yet.
        String phone = "135" + String.format("%08d", System.nanoTime() % 100000000L);
        RegisterActivity reg = open(new Intent(app(), RegisterActivity.class));
        // With the phone box still empty, tapping send is refused locally with `seek_pwd_tips`.
        click(reg.findViewById(R.id.send_again));
        assertEquals(reg.getString(R.string.seek_pwd_tips), lastToast());
        ((EditText) reg.findViewById(R.id.ed_phone)).setText(phone);
        click(reg.findViewById(R.id.send_again));
        // A valid phone opens the captcha dialog. The stub server records the captcha it issued
        // for that phone, which lets the test type it later.
        waitFor("the captcha image", () -> server.lastCaptcha(phone) != null);
        ((EditText) first(dialogView(), EditText.class)).setText("0000");
        // `first` finds the dialog's first `Button`, searching depth-first, and that button
        // submits the typed captcha.
        click(first(dialogView(), android.widget.Button.class));
        waitFor("the refusal", () -> "图形验证码错误".equals(lastToast()));
        assertFalse(reg.findViewById(R.id.send_again).hasOnClickListeners()); // the 60 s countdown
        // Waiting 61 s is just past the countdown, which gives the send button its listener back.
        passTime(61_000);
        // The refused captcha is kept so the next wait can tell when a fresh one has been issued.
        String old = server.lastCaptcha(phone);
        click(reg.findViewById(R.id.send_again));
        waitFor("a new captcha image", () -> !old.equals(server.lastCaptcha(phone)));
        ((EditText) first(dialogView(), EditText.class)).setText(server.lastCaptcha(phone));
        click(first(dialogView(), android.widget.Button.class));
        waitFor("the SMS", () -> "验证码已发送".equals(lastToast()));
        // Tapping next before any SMS code is typed is refused with `input_verification_code`.
        click(reg.findViewById(R.id.next));
        assertEquals(reg.getString(R.string.input_verification_code), lastToast());
        ((EditText) reg.findViewById(R.id.ed_verification_code)).setText(server.lastSmsCode(phone));
        click(reg.findViewById(R.id.next));
        Intent[] next = new Intent[1];
        // After the right code, the next screen is started with the phone in its "phone" extra,
        // and that screen prefills the phone box from it.
        waitFor("the account details", () -> (next[0] = started(reg)) != null);
        assertTrue(next[0].getComponent().getClassName().endsWith("RegisteredAccountActivity"));
        assertEquals(phone, next[0].getStringExtra("phone"));
        RegisteredAccountActivity account = open(next[0]);
        assertEquals(phone, ((EditText) account.findViewById(R.id.edittext_phone)).getText().toString());
    }

    /**
     * Searches depth-first, in pre-order, for the first view that is an instance of `type`,
     * starting with `v` itself and visiting children in index order; it returns null when none
     * matches. For example, a dialog root that holds a `TextView` and then an `EditText` yields
     * the `EditText` when asked for `EditText.class`.
     */
    static android.view.View first(android.view.View v, Class<?> type) {
        if (type.isInstance(v)) return v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                android.view.View f = first(g.getChildAt(i), type);
                if (f != null) return f;
            }
        }
        return null;
    }

    @Test
    public void resetPasswordTwice() throws Exception {
        String phone = newMember("abcdef");
        // The reset screen takes the account from its "phone" extra, not from a session.
        ResetPwdActivity reset = open(new Intent(app(), ResetPwdActivity.class).putExtra("phone", phone));
        // With both boxes empty, submitting is refused with `et_input_paw`.
        click(reset.findViewById(R.id.post));
        assertEquals(reset.getString(R.string.et_input_paw), lastToast());
        ((EditText) reset.findViewById(R.id.ed_pwd)).setText("newpass1");
        ((EditText) reset.findViewById(R.id.ed_pwd_agin)).setText("newpass2");
        // Two different passwords are refused locally with `input_pwd_different`, before any
        // request is sent.
        click(reset.findViewById(R.id.post));
        assertEquals(reset.getString(R.string.input_pwd_different), lastToast());
        ((EditText) reset.findViewById(R.id.ed_pwd_agin)).setText("newpass1");
        click(reset.findViewById(R.id.post));
        // On success the screen finishes itself, and the stub record then holds the new password.
        waitFor("the reset", reset::isFinishing);
        assertEquals(reset.getString(R.string.resetpaw_success), lastToast());
        assertEquals("newpass1", server.member(phone).password);
        // Signing in with the new password proves the server accepts it, not just that the stored
        // value changed.
        BaseLoginActivity login = open(new Intent(app(), BaseLoginActivity.class));
        login.startUserLogin(phone, "newpass1");
        waitFor("the sign-in with the new password", () -> MyApplication.getInstance().getIsLogin());
        // 13999999999 matches none of the prefixes the member helpers use, so the server finds no
        // member. The reset is refused with `resetpaw_fail` and the screen stays open.
        ResetPwdActivity stranger = open(new Intent(app(), ResetPwdActivity.class).putExtra("phone", "13999999999"));
        ((EditText) stranger.findViewById(R.id.ed_pwd)).setText("newpass3");
        ((EditText) stranger.findViewById(R.id.ed_pwd_agin)).setText("newpass3");
        click(stranger.findViewById(R.id.post));
        waitFor("the refusal", () -> stranger.getString(R.string.resetpaw_fail).equals(lastToast()));
        assertFalse(stranger.isFinishing());
    }

    @Test
    public void oldPhoneSignInFillsTheSessionAndRemembers() throws Exception {
        String phone = newMember("abcdef");
        BaseLoginActivity login = open(new Intent(app(), BaseLoginActivity.class));
        // A wrong password is refused, and the session stays signed out.
        login.startUserLogin(phone, "wrong1");
        waitFor("the refusal", () -> "密码错误".equals(lastToast()));
        assertFalse(MyApplication.getInstance().getIsLogin());
        login.startUserLogin(phone, "abcdef");
        waitFor("the old sign-in", () -> MyApplication.getInstance().getIsLogin());
        Member m = server.member(phone);
        // A successful sign-in copies the uid and the invite code from the reply into
        // `getUserInfo()`, and records the login type as "3".
        assertEquals(m.uid, MyApplication.getInstance().getUserInfo().getUid());
        assertEquals(m.code, MyApplication.getInstance().getUserInfo().getInvitecode());
        assertEquals("3", MyApplication.getInstance().getUserInfo().getLoginType());
        // This takes the last broadcast the application sent, which must be the login action with
        // "loginflag" set to true.
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(
                shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size() - 1);
        assertEquals(BaseLoginActivity.LoginAction, sent.getAction());
        assertTrue(sent.getBooleanExtra("loginflag", false));
        // Remembering the password stores the flag as the string "true". The phone is stored
        // encoded with `AppUtils.encryptBASE64`, not as plain text.
        BaseLoginActivity.setRemberPwd(login, true, phone, "abcdef");
        SharedPreferencesUtil spu = SharedPreferencesUtil.getInstance(login);
        assertEquals("true", spu.get("rember"));
        assertEquals(AppUtils.encryptBASE64(phone), spu.get("Phone_num"));
    }

    @Test
    public void bindingShowsAccountsUnbindsQqAndRefusesTheLoginAccount() throws Exception {
        String phone = newMember("abcdef");
        Member m = server.member(phone);
        // The stub record is edited directly so that the member already looks QQ-bound when the
        // binding screen loads.
        m.qq_accountid = "qq-" + phone;
        m.qq_nickname = "QQ小明";
        oldSignIn(phone, "abcdef");
        BingdingActivity b = open(new Intent(app(), BingdingActivity.class));
        // The bindings load after the screen opens, so the wait is on the QQ nickname appearing in
        // its row.
        waitFor("the bindings", () -> "QQ小明".equals(((TextView) b.findViewById(R.id.tv_qq_info)).getText().toString()));
        assertEquals(phone, ((TextView) b.findViewById(R.id.tv_phone_info)).getText().toString());
        assertEquals(b.getString(R.string.binding_no), ((TextView) b.findViewById(R.id.tv_wx_info)).getText().toString());
        click(b.findViewById(R.id.rl_phone_binding)); // signed in by phone: can't unbind it
        assertTrue(texts(dialogView()).contains(b.getString(R.string.unbinding_no)));
        click(b.findViewById(R.id.rl_wx_binding)); // no WeChat here
        assertEquals("请先安装微信!", lastToast());
        click(b.findViewById(R.id.rl_qq_binding));
        // Tapping the bound QQ row offers to unbind it. The failure message lists the dialog's
        // texts.
        assertTrue(texts(dialogView()).toString(), texts(dialogView()).contains(b.getString(R.string.unbinding_yes)));
        clickText(dialogView(), "确定");
        // The stub server marks an unbound QQ account by setting its account id to "none".
        waitFor("the unbinding", () -> "none".equals(m.qq_accountid));
        waitFor("the row", () -> b.getString(R.string.binding_no).equals(((TextView) b.findViewById(R.id.tv_qq_info)).getText().toString()));
        click(b.findViewById(R.id.rl_qq_binding)); // unbound: QQ's authorisation, but QQ is not here
        waitFor("the failure", () -> b.getString(R.string.binding_fail).equals(lastToast()));
    }

    @Test
    public void qqMemberBindsAPhone() throws Exception {
        String qq = "qq-" + System.nanoTime();
        BaseLoginActivity login = open(new Intent(app(), BaseLoginActivity.class));
        // Signs in with a new QQ id only, so the member has no phone yet and the phone row shows
        // `binding_no`.
        login.startQQLoginById(qq);
        waitFor("the QQ sign-in", () -> MyApplication.getInstance().getIsLogin());
        BingdingActivity b = open(new Intent(app(), BingdingActivity.class));
        waitFor("the bindings", () -> b.getString(R.string.binding_no).equals(((TextView) b.findViewById(R.id.tv_phone_info)).getText().toString()));
        click(b.findViewById(R.id.rl_phone_binding));
        // The intent is kept so that the bind screen's result can be handed back to this screen at
        // the end.
        Intent toBind = started(b);
        PhoneBindActivity bind = open(toBind);
        String phone = "137" + String.format("%08d", System.nanoTime() % 100000000L);
        ((EditText) bind.findViewById(R.id.ed_phone)).setText("12345");
        click(bind.findViewById(R.id.send_again));
        assertEquals(bind.getString(R.string.seek_pwd_tips3), lastToast());
        ((EditText) bind.findViewById(R.id.ed_phone)).setText(phone);
        click(bind.findViewById(R.id.send_again));
        waitFor("the code", () -> bind.getString(R.string.code_ok).equals(lastToast()));
        ((EditText) bind.findViewById(R.id.ed_verification_code)).setText(server.lastSmsCode(phone));
        ((EditText) bind.findViewById(R.id.ed_pwd)).setText("pass123");
        ((EditText) bind.findViewById(R.id.ed_pwd_agin)).setText("pass124");
        // Different passwords are refused with `input_pwd_different` before anything is sent.
        click(bind.findViewById(R.id.next));
        assertEquals(bind.getString(R.string.input_pwd_different), lastToast());
        ((EditText) bind.findViewById(R.id.ed_pwd_agin)).setText("pass123");
        click(bind.findViewById(R.id.next));
        waitFor("the binding", bind::isFinishing);
        // A successful bind finishes the screen with result code 100, and the phone's member
        // record gets the password typed here.
        assertEquals(100, shadowOf(bind).getResultCode());
        assertEquals("pass123", server.member(phone).password);
        assertTrue(post("/mosjoyapi/audiocure/user_update_bindinfo.php", "uid=" + server.member(phone).uid + "&type=1&mobile="
                + phone + "&password=other1").contains("FAIL")); // the code's check is used up
        // The result is delivered by hand, as if the bind screen had returned it; after that the
        // phone row shows the new number.
        shadowOf(b).receiveResult(toBind, 100, null);
        assertEquals(phone, ((TextView) b.findViewById(R.id.tv_phone_info)).getText().toString());
    }

    @Test
    public void settingsFeedbackAndLogout() throws Exception {
        String phone = newMember("abcdef");
        oldSignIn(phone, "abcdef");
        SettingActivity set = open(new Intent(app(), SettingActivity.class));
        click(set.findViewById(R.id.tv_about));
        assertTrue(started(set).getComponent().getClassName().endsWith("AboutUs"));
        click(set.findViewById(R.id.tv_psw));
        // The password row starts its screen with int extra "form" set to 2. The default of 0
        // would show up if the extra were missing.
        assertEquals(2, started(set).getIntExtra("form", 0));
        click(set.findViewById(R.id.tv_suggestion));
        FeedbackActivity fb = openStarted(set);
        // Sending empty feedback is refused with `feedback_input_nodata`.
        click(fb.findViewById(R.id.post));
        assertEquals(fb.getString(R.string.feedback_input_nodata), lastToast());
        ((EditText) fb.findViewById(R.id.edit)).setText("音乐很好听");
        click(fb.findViewById(R.id.post));
        // Sending feedback finishes the feedback screen, and it toasts `feedback_success`.
        waitFor("the feedback", fb::isFinishing);
        assertEquals(fb.getString(R.string.feedback_success), lastToast());
        // The confirm button is found by its label inside the latest dialog.
        click(set.findViewById(R.id.tv_clear));
        clickText(dialogView(), "确定");
        // Confirming logout finishes the settings screen, signs the session out and stores the
        // remember flag as "false".
        click(set.findViewById(R.id.login_out));
        clickText(dialogView(), "确定");
        assertTrue(set.isFinishing());
        assertFalse(MyApplication.getInstance().getIsLogin());
        assertEquals("false", SharedPreferencesUtil.getInstance(set).get("rember"));
        // A settings screen opened after logout hides the logout row, and its feedback row sends
        // the user to a login screen instead.
        SettingActivity signedOut = open(new Intent(app(), SettingActivity.class));
        assertFalse(signedOut.findViewById(R.id.login_out).isShown());
        click(signedOut.findViewById(R.id.tv_suggestion));
        assertTrue(started(signedOut).getComponent().getClassName().endsWith("LoginActivity"));
    }

    @Test
    public void lookCodeShowsInviteCodeAndQr() throws Exception {
        String phone = newMember("abcdef");
        oldSignIn(phone, "abcdef");
        LookCodeActivity look = open(new Intent(app(), LookCodeActivity.class));
        assertEquals(server.member(phone).code, ((TextView) look.findViewById(R.id.tv_code)).getText().toString());
        // Reads the drawn QR bitmap straight from the `ImageView`, which only works while it holds
        // a `BitmapDrawable`.
        Bitmap qr = ((BitmapDrawable) ((ImageView) look.findViewById(R.id.imageView2)).getDrawable()).getBitmap();
        assertTrue(qr.getWidth() > 0);
        // The pixel array holds width × height ARGB ints, in the layout that `RGBLuminanceSource`
        // expects.
        int[] px = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(px, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // ZXing binarizes the pixels and decodes them. If no QR code is found, `decode` throws and
        // the test fails.
        com.google.zxing.Result r = new com.google.zxing.qrcode.QRCodeReader().decode(new com.google.zxing.BinaryBitmap(
                new com.google.zxing.common.HybridBinarizer(new com.google.zxing.RGBLuminanceSource(qr.getWidth(), qr.getHeight(), px))));
        // The QR code must hold the registration page link that carries this member's invite code.
        assertTrue(r.getText(), r.getText().endsWith("/api/static/reg.html?invitation_code=" + server.member(phone).code));
    }

    /** The old sign-in reply without points, and an empty user-info reply, are read without a crash. */
    @Test
    public void oldRepliesWithoutPointsOrBodyAreRead() {
        // A login reply with only "return" and "uid" must still parse as a success and fill the
        // uid. An empty user-info reply must report failure instead of throwing.
        com.dalralio.musictherapy.model.UserInfo info = new com.dalralio.musictherapy.model.UserInfo();
        assertTrue(com.dalralio.musictherapy.utils.ParseJsonUtil.parseLoginUserData("{\"return\":\"SUCCESS\",\"uid\":\"7\"}", info).isSuccess());
        assertEquals("7", info.getUid());
        assertFalse(com.dalralio.musictherapy.utils.ParseJsonUtil.parseUserData("", info).isSuccess());
    }
}
