/*
 * Login screen: it fills the phone and password fields from stored preferences, and its footer
 * links open registration, password recovery or the two policy web pages. Tapping login first asks
 * for the storage permission group. Only after that permission is granted are the trimmed inputs
 * checked and sent to the application's login request. On success the credentials are saved and
 * the main screen opens. On failure a toast shows the server message or a generic one.
 */
package com.dalralio.musictherapy.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dalralio.musictherapy.ActivityJumpManager;
import com.dalralio.musictherapy.MyApplication;
import com.dalralio.musictherapy.R;
import com.dalralio.musictherapy.utils.StringUtils;
import com.vondear.rxtool.RxDataTool;
import com.vondear.rxtool.view.RxToast;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.runtime.Permission;

import constants.Constants;

import org.xutils.view.annotation.ContentView;

/**
 * @description: 登录
 */

@ContentView(R.layout.login)
public class LoginActivity extends BaseActivity {

    private Context context;
    private EditText ed_user,ed_pwd;
    private TextView textview_login,textview_register,tv_shiyongzhengce,tv_yinsizhengce,textview_forgetpass;

    /**
     * Filled by cheakEditText and read again by the success callback, so validation must run
     * before RequestVipLogin is called.
     */
    String loginPhone, loginPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Views are looked up only after super.onCreate, which must already have the layout in
        // place; otherwise every findViewById here returns null.
        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void initView() {
        ed_user= findViewById(R.id.ed_user);
        ed_pwd= findViewById(R.id.ed_pwd);

        textview_login = findViewById(R.id.textview_login);
        textview_register = findViewById(R.id.textview_register);
        tv_shiyongzhengce = findViewById(R.id.tv_shiyongzhengce);
        tv_yinsizhengce = findViewById(R.id.tv_yinsizhengce);
        textview_forgetpass = findViewById(R.id.textview_forgetpass);

        textview_register.setOnClickListener(viewOnClickListener);
        textview_login.setOnClickListener(viewOnClickListener);
        tv_shiyongzhengce.setOnClickListener(viewOnClickListener);
        tv_yinsizhengce.setOnClickListener(viewOnClickListener);
        textview_forgetpass.setOnClickListener(viewOnClickListener);

        // These are the values saved after the last successful login, so a returning user sees
        // both fields already filled.
        String phone = Constants.GET_SPU_PHONE(this);
        String password = Constants.GET_SPU_PASSWORD(this);

        ed_user.setText(phone);
        ed_pwd.setText(password);
    }

    /**
     * 操作点击
     */
    private View.OnClickListener viewOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A single listener serves all five text views and branches on the clicked view's id.
            switch (v.getId()) {
                case R.id.textview_register:
                    ActivityJumpManager.toRegisterActivity(LoginActivity.this);
                    break;
                case R.id.textview_login:
                    login();
                    break;
                case R.id.textview_forgetpass:
                    // Opens password recovery and passes the SeekPasswordActivity.pwd_formfind
                    // constant as its mode argument.
                    ActivityJumpManager.toSeekPasswordActivity(LoginActivity.this, SeekPasswordActivity.pwd_formfind);
                    break;
                case R.id.tv_yinsizhengce:
                    // Each policy link opens the in-app web screen with a page address and a title
                    // string.
                    ActivityJumpManager.toMyWebActivity(LoginActivity.this, "http://www.app.example/h5/article/read?articleId=yinshi", "隐私政策", 0);
                    break;
                case R.id.tv_shiyongzhengce:
                    ActivityJumpManager.toMyWebActivity(LoginActivity.this, "http://www.app.example/h5/article/read?articleId=fuwu", "用户协议", 0);
                    break;
            }
        }
    };

    /**
     * @description: 判断输入合法性
     */
    private boolean cheakEditText() {
        // Trimming makes whitespace-only input count as empty.
        loginPhone = ed_user.getText().toString().trim();
        loginPassword = ed_pwd.getText().toString().trim();
        // The phone is checked first, so with both fields empty only the phone toast appears;
        // there is no format or length check.
        if (StringUtils.isNull(loginPhone)) {
            RxToast.error(this, "请输入手机号码!", Toast.LENGTH_SHORT, true).show();
            return false;
        }
        if (StringUtils.isNull(loginPassword)) {
            RxToast.error(this, "请输入你的密码!", Toast.LENGTH_SHORT, true).show();
            return false;
        }
        return true;
    }

    /**
     * @description: 登录操作
     */
    private void login() {
        // Validation and the request run only inside onGranted, so a denied permission shows a
        // toast without ever reading the inputs.
        AndPermission.with(this)
                .runtime()
                .permission(Permission.Group.STORAGE)
                .onGranted((permissions) -> {
                    if (cheakEditText()) {
                        // Callbacks reference LoginActivity.this explicitly, because inside the
                        // anonymous class a bare this would be the callback object.
                        MyApplication.getInstance().RequestVipLogin(this, loginPhone, loginPassword,new MyApplication.LoginCallBack() {
                            @Override
                            public void loginSuccess() {
                                //登录成功，保存账号与密码
                                Constants.SET_SPU_PHONE(getApplicationContext(), loginPhone);
                                // Credentials are stored only after success, so a failed attempt
                                // never overwrites the values that initView and
                                // MainActivity.onResume read back.
                                Constants.SET_SPU_PASSWORD(getApplicationContext(), loginPassword);
                                //跳转到首页
                                ActivityJumpManager.toAppMainActivity(LoginActivity.this);
                            }
                            @Override
                            public void loginFail(String message) {
                                // A null or empty message falls back to the generic text;
                                // otherwise "!" is appended, e.g. "密码错误" becomes "密码错误!".
                                if (RxDataTool.isNullString(message)) {
                                    RxToast.error(LoginActivity.this, "登录失败!", Toast.LENGTH_SHORT, true).show();
                                } else {
                                    RxToast.error(LoginActivity.this, message + "!", Toast.LENGTH_SHORT, true).show();
                                }
                            }
                        });
                    }
                })
                .onDenied((permissions) -> {
                    // Denial leaves the screen as it was; the user must tap login again to be
                    // asked once more.
                    RxToast.error(this, "拒绝该权限将无法完成登录!", Toast.LENGTH_SHORT, true).show();
                })
                .start();
    }
}
