package com.dalralio.musictherapy.activity;

import Bean.Base_Entity;
import Bean.VipVo_Entity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dalralio.musictherapy.MyApplication;
import com.dalralio.musictherapy.R;
import com.dalralio.musictherapy.utils.StringUtils;
import com.dalralio.musictherapy.widget.TopBarView;
import com.vondear.rxtool.view.RxToast;

import constants.Constants;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 收货地址: edits the member's address as vip/edit_info takes it, the three fields together:
 * addrName (收货人), addrMt (联系电话) and addr (详细地址). Saving sends them and closes the
 * screen; the member's info is then read again.
 */
public class AddressActivity extends BaseActivity {

    private TopBarView top_view;
    private EditText edittext_addrName;
    private EditText edittext_addrMt;
    private EditText edittext_addr;
    private TextView textview_save;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.address_activity);
        initview();
    }

    private void initview() {
        top_view = (TopBarView) findViewById(R.id.top_view);
        top_view.setTitle("收货地址");
        top_view.getIv_left().setImageResource(R.drawable.back);
        top_view.getIv_left().setVisibility(View.VISIBLE);
        top_view.getIv_left().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });

        edittext_addrName = (EditText) findViewById(R.id.edittext_addrName);
        edittext_addrMt = (EditText) findViewById(R.id.edittext_addrMt);
        edittext_addr = (EditText) findViewById(R.id.edittext_addr);
        textview_save = (TextView) findViewById(R.id.textview_save);
        textview_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String addr = edittext_addr.getText().toString().trim();
                String addrName = edittext_addrName.getText().toString().trim();
                String addrMt = edittext_addrMt.getText().toString().trim();
                // The server takes the address only as a set of three.
                if (StringUtils.isBlank(addr) || StringUtils.isBlank(addrName) || StringUtils.isBlank(addrMt)) {
                    RxToast.warning(AddressActivity.this, "请填写完整的收货信息!", Toast.LENGTH_SHORT, true).show();
                    return;
                }
                RequestEditInfo(addr, addrName, addrMt);
            }
        });
    }

    private void RequestEditInfo(String addr, String addrName, String addrMt) {
        if (MyApplication.getInstance() == null) return;
        final VipVo_Entity vipVo_me = MyApplication.getInstance().getVipVo_entity();
        if (vipVo_me == null) return;

        RequestParams params = new RequestParams(Constants.BASE_URL + Constants.VIP_EDIT_INFO);
        params.addBodyParameter("vipId", vipVo_me.getVipId());
        params.addBodyParameter("vipToken", vipVo_me.getToken());
        params.addBodyParameter("addr", addr);
        params.addBodyParameter("addrName", addrName);
        params.addBodyParameter("addrMt", addrMt);

        showProgress();
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
                Base_Entity base_Entity = null;
                try {
                    base_Entity = gson.fromJson(result, Base_Entity.class);
                } catch (Exception e) {
                }
                if (base_Entity == null) {
                    RxToast.error(AddressActivity.this, "用户信息修改失败!", Toast.LENGTH_SHORT, true).show();
                    return;
                }
                if (base_Entity.getStatusCode() == 403) {
                    MyApplication.getInstance().beforeExitCurApp(AddressActivity.this);
                    return;
                }
                if (base_Entity.getStatusCode() != 200) {
                    RxToast.error(AddressActivity.this, base_Entity.getMessage() + "", Toast.LENGTH_SHORT, true).show();
                    return;
                }
                RxToast.success(AddressActivity.this, "用户信息修改成功!", Toast.LENGTH_SHORT, true).show();
                MyApplication.getInstance().RequestVipInfo(null);
                finishActivity();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                RxToast.error(AddressActivity.this, "用户信息修改失败!", Toast.LENGTH_SHORT, true).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
                hideProgress();
            }
        });
    }
}
