/*
 * Collects a shipping address in three text fields and hands it to the calling screen through
 * setResult, sending nothing to the server itself. The layout and fields are bound by
 * BaseActivity's xUtils injection from the annotations here, and the save button reaches
 * onSaveClick through @Event. The back arrow only calls finishActivity, with no setResult, so no
 * address is handed back that way.
 */
package com.dalralio.musictherapy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.dalralio.musictherapy.R;
import com.dalralio.musictherapy.utils.StringUtils;
import com.dalralio.musictherapy.widget.TopBarView;
import com.vondear.rxtool.view.RxToast;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 收货地址: the member's address as vip/edit_info takes it, the three fields together: addrName
 * (收货人), addrMt (联系电话) and addr (详细地址). Saving hands them back to MyDataActivity, whose
 * RequestEditInfo sends them.
 */
@ContentView(R.layout.address_activity)
public class AddressActivity extends BaseActivity {

    public static final int REQUEST_ADDRESS = 40;

    @ViewInject(R.id.top_view)
    private TopBarView top_view;

    @ViewInject(R.id.edittext_addrName)
    private EditText edittext_addrName;

    @ViewInject(R.id.edittext_addrMt)
    private EditText edittext_addrMt;

    @ViewInject(R.id.edittext_addr)
    private EditText edittext_addr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initview runs after super.onCreate, whose injection sets the layout and fills top_view;
        // called before it, top_view would still be null.
        initview();
    }

    private void initview() {
        top_view.setTitle("收货地址");
        top_view.getIv_left().setImageResource(R.drawable.back);
        top_view.getIv_left().setVisibility(View.VISIBLE);
        top_view.getIv_left().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });
    }

    @Event(type = View.OnClickListener.class, value = R.id.textview_save)
    private void onSaveClick(View view) {
        // Each value is trimmed, so input of only spaces counts as blank below, and what is
        // returned has no leading or trailing spaces.
        String addr = edittext_addr.getText().toString().trim();
        String addrName = edittext_addrName.getText().toString().trim();
        String addrMt = edittext_addrMt.getText().toString().trim();
        // The server takes the address only as a set of three.
        if (StringUtils.isBlank(addr) || StringUtils.isBlank(addrName) || StringUtils.isBlank(addrMt)) {
            RxToast.warning(AddressActivity.this, "请填写完整的收货信息!", Toast.LENGTH_SHORT, true).show();
            return;
        }
        // The three extras go back together with RESULT_OK only after all three are non-blank, so
        // a caller never receives part of an address from here.
        Intent result = new Intent();
        result.putExtra("addr", addr);
        result.putExtra("addrName", addrName);
        result.putExtra("addrMt", addrMt);
        setResult(RESULT_OK, result);
        finishActivity();
    }
}
