/*
 * Sets a new password for the phone number passed in the "phone" intent extra. The activity closes
 * at once if that extra is missing or empty. Tapping post runs checkETInfo, and only when it
 * passes does ResetPaw send the mobile and password to the resetPaw endpoint. onComplete treats
 * any reply containing "SUCCESS" as done and closes the screen.
 */
package com.dalralio.musictherapy.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.dalralio.musictherapy.R;
import com.dalralio.musictherapy.business.ClientApi;
import com.dalralio.musictherapy.business.HttpEventListener;
import com.dalralio.musictherapy.business.NetWorkException;
import com.dalralio.musictherapy.utils.AppUtils;
import com.dalralio.musictherapy.utils.StringUtils;
import com.dalralio.musictherapy.widget.TopBarView;

/**
 * Reports back to ClientApi through onComplete/onError, and matches replies by ResetPaw_num.
 */
public class ResetPwdActivity extends BaseEditTextActivity implements HttpEventListener {
    private TopBarView top_bar;
    private EditText ed_pwd;
    private EditText ed_pwd_agin;
    private TextView next;
    private String phoneNum;
    private String paw;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reset_pwd);
        findview();
        // Runs after the views are bound. finish() here does not stop onCreate from returning; it
        // only closes the activity afterwards.
        GetIntent();
    }

    private void findview() {
        top_bar = (TopBarView) findViewById(R.id.top_bar);
        top_bar.setTitle(getString(R.string.reset_pwd_title));
        top_bar.getIv_left().setVisibility(View.VISIBLE);
        top_bar.getIv_left().setOnClickListener(viewOnClickListener);
        ed_pwd = (EditText) findViewById(R.id.ed_pwd);
        ed_pwd_agin = (EditText) findViewById(R.id.ed_pwd_agin);
        next = (TextView) findViewById(R.id.post);
        next.setOnClickListener(viewOnClickListener);
    }

    private void GetIntent() {
        phoneNum = getIntent().getStringExtra("phone");
        if (StringUtils.isNull(phoneNum)) {
            finish();
        }
    }

    private View.OnClickListener viewOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == top_bar.getIv_left().getId()) {
                finish();
            } else {
                switch (v.getId()) {
                    case R.id.post:
                        if (checkETInfo()) {
                            ResetPaw();
                        }
                        break;
                }
            }
        }
    };

    /**
     * Checks run in order and only the first failure shows its toast. For example, "12345" gives
     * psw_tip, and "abcdef" against "abcdeg" gives input_pwd_different. Both fields are trimmed,
     * so surrounding spaces do not count toward the six characters. As a side effect it stores the
     * password in paw, which ResetPaw reads.
     */
    private boolean checkETInfo() {
        boolean dataRight = false;
        paw = ed_pwd.getText().toString().trim();
        final String paw2 = ed_pwd_agin.getText().toString().trim();
        if (StringUtils.isNull(paw)) {
            AppUtils.ShowToast(this, getString(R.string.et_input_paw));
        } else if (paw.length() < 6) {
            AppUtils.ShowToast(this, getString(R.string.psw_tip));
        } else if (!paw.equals(paw2)) {
            AppUtils.ShowToast(this, getString(R.string.input_pwd_different));
        } else {
            dataRight = true;
        }
        return dataRight;
    }


    /**
     * Depends on checkETInfo having just set paw. The progress dialog it opens is closed in
     * onComplete or onError.
     */
    private void ResetPaw() {
        AppUtils.showProgress(this, getResources().getString(R.string.wait));
        RequestParams rps = new RequestParams();
        rps.put("mobile", phoneNum);
        rps.put("password", paw);

        ClientApi.httpPostRequest(ClientApi.Geturl("resetPaw"), ClientApi.ResetPaw_num, rps, this);
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onComplete(String reponse, int reqindex) {
        switch (reqindex) {
            case ClientApi.ResetPaw_num:

                AppUtils.dismissProgress();
                // A plain substring test: any reply body that contains "SUCCESS" anywhere counts
                // as success, and anything else is a failure.
                if (reponse.contains("SUCCESS")) {
                    AppUtils.ShowToast(this, getString(R.string.resetpaw_success));
                    finish();
                } else {

                    AppUtils.ShowToast(this, getString(R.string.resetpaw_fail));
                }
                break;
            default:
        }
    }

    @Override
    public void onError(Exception e, int i) {
        // Closes the progress dialog and picks the no-network text for NetWorkException, or the
        // link-failure text for anything else.
        AppUtils.dismissProgress();
        if (e instanceof NetWorkException) {
            AppUtils.ShowToast(this, getString(R.string.not_network));
        } else {
            AppUtils.ShowToast(this, getString(R.string.link_fall));
        }
    }
}
