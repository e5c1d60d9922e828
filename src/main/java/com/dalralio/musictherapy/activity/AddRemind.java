/*
 * Screen for creating a new reminder or editing one passed in as the serializable "remindInfo"
 * extra. onCreate fills the views from that model, or from a fresh model set to the current
 * moment, and only then builds the date/time dialog around the chosen Date. The dialog callback
 * and the voice-selection result write straight into the shared RemindModel, while the content
 * text is copied into it on save. Saving checks content and time, then adds or alters the alarm
 * through RemindAlarmUtil, sets result 100 and closes.
 */
package com.dalralio.musictherapy.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalralio.musictherapy.ActivityJumpManager;
import com.dalralio.musictherapy.MyApplication;
import com.dalralio.musictherapy.R;
import com.dalralio.musictherapy.adapter.RecordMusicAdapter;
import com.dalralio.musictherapy.callback.SelectDateTimeCallback;
import com.dalralio.musictherapy.model.RemindModel;
import com.dalralio.musictherapy.utils.DateTimeUtil;
import com.dalralio.musictherapy.utils.DialogUtil;
import com.dalralio.musictherapy.utils.RemindAlarmUtil;
import com.dalralio.musictherapy.utils.SelectDateTimeDialog;
import com.dalralio.musictherapy.utils.StringUtils;
import com.dalralio.musictherapy.widget.TopBarView;
import com.vondear.rxtool.view.RxToast;

import java.util.Date;

public class AddRemind extends BaseActivity {

    private Context context;
    private LinearLayout layout_remind_date;
    private LinearLayout layout_remind_time;
    private TextView tv_remind_time;
    private TextView tv_remind_date;
    private EditText et_remindStr;
    private TextView tv_sing;
    private Button btn_ok;
    private SelectDateTimeDialog dateTimeDialog;

    private TopBarView top_bar;//标题
    private ImageView iv_top_left;

    /**
     * True when no remindInfo extra arrived; it chooses between addAlarm and alterAlarm in
     * complete().
     */
    private boolean isAddRemind = true;

    private RemindModel info;
    private Date currentData;

    private LinearLayout ll_sing;
    /**
     * Selected voice type: 0–3 are built-in tones labelled by set_type, and 4 means a recorded
     * clip labelled by the model's record name.
     */
    private int num = 0;
    /**
     * Set only from the voice-selection result; set_type labels type 4 only when this is true, and
     * complete() passes it to the alarm utility with record_uri.
     */
    private boolean recording = false;

    private String record_uri;

    private Dialog myDialog;
    /**
     * Becomes true whenever a watched text view changes, and decides whether the back arrow shows
     * the give-up dialog.
     */
    private boolean isChangeUserInfo = false;
    private RemindAlarmUtil remindAlarmUtil;//通知提醒

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_remind);
        context = this;
        initView();
        remindAlarmUtil = new RemindAlarmUtil(MyApplication.getInstance());
        // Must run before the dialog is built, because it sets currentData, which the dialog
        // receives as its starting value.
        getIntentData();
        dateTimeDialog = new SelectDateTimeDialog(context, currentData, dateTimeCallback);

    }

    private void initView() {
        top_bar = findViewById(R.id.top_bar);
        top_bar.setTitle(getString(R.string.addremind_title));
        top_bar.setLeftImgVListener(viewClickListener);

        iv_top_left = top_bar.getIv_left();
        iv_top_left.setImageResource(R.drawable.back);
        iv_top_left.setVisibility(View.VISIBLE);
        iv_top_left.setOnClickListener(viewClickListener);

        layout_remind_date = findViewById(R.id.layout_remind_date);
        layout_remind_time = findViewById(R.id.layout_remind_time);
        tv_remind_time = findViewById(R.id.tv_remind_time);
        tv_remind_date = findViewById(R.id.tv_remind_date);
        tv_sing = findViewById(R.id.tv_sing);
        btn_ok = findViewById(R.id.btn_ok);
        et_remindStr = findViewById(R.id.et_remindStr);

        ll_sing = findViewById(R.id.ll_sing);
        ll_sing.setOnClickListener(viewClickListener);

        layout_remind_date.setOnClickListener(viewClickListener);
        layout_remind_time.setOnClickListener(viewClickListener);
        btn_ok.setOnClickListener(viewClickListener);

        tv_remind_time.addTextChangedListener(textWatcher);
        tv_remind_date.addTextChangedListener(textWatcher);
        tv_sing.addTextChangedListener(textWatcher);
        et_remindStr.addTextChangedListener(textWatcher);
        // This reset happens before getIntentData fills the watched views, and those setText calls
        // fire the watcher, so the flag is already true once onCreate finishes.
        isChangeUserInfo = false;
    }

    private TextWatcher textWatcher = new TextWatcher() {


        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            saveViewEnable();
        }
    };

    private void saveViewEnable() {

        isChangeUserInfo = true;
    }

    /**
     * Edit mode copies the stored time, voice and content into the views; add mode builds a model
     * for the current moment with an empty uid.
     */
    private void getIntentData() {

        info = (RemindModel) getIntent().getSerializableExtra("remindInfo");
        if (info == null) {
            isAddRemind = true;
            info = new RemindModel();
            // With an offset of 0 the appointment equals now, so now = 1000 ms gives appointTime =
            // 1000.
            long appointDate = 0;
            long now = System.currentTimeMillis();
            long appointTime = now + appointDate;
            currentData = new Date(appointTime);

            info.setLongTime(appointTime);
            info.setFullDateTime(DateTimeUtil.GetDateStr(currentData, "yyyy-MM-dd HH:mm:ss"));
            info.setUid("");
            setData(true);
        } else {
            currentData = new Date(info.getLongTime());
            isAddRemind = false;
            num = info.getVoice_num();

            // Type 4 skips set_type because recording is still false here, and set_type would then
            // leave the label unchanged; the stored record name is shown instead.
            if (num == 4) {
                tv_sing.setText(info.getRecord_name());
            } else {
                set_type(num);
            }
            et_remindStr.setText(info.getRemindContent());

            setData(false);
        }
    }

    /**
     * Formats the model's time as yyyy-MM-dd for the date view and HH:mm for the time view; the
     * default case writes only the date, prefixed with a default-today marker, and leaves the time
     * view as laid out.
     */
    private void setData(boolean isDefaultDate) {
        Date appointDate = new Date(info.getLongTime());
        /**
         * 获取显示的预约的日期时间：yyyy-MM-dd 周几
         */
        String appointDateStr = DateTimeUtil.GetDateStr(appointDate, "yyyy-MM-dd");
        DateTimeUtil.getWeekStr(appointDate);
        String appointTimeStr = DateTimeUtil.GetDateStr(appointDate, "HH:mm");

        if (isDefaultDate) {
            tv_remind_date.setText("(默认当天)" + appointDateStr);
        } else {
            tv_remind_time.setText(appointTimeStr);
            tv_remind_date.setText(appointDateStr);
        }

    }

    private View.OnClickListener viewClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Opens the voice picker with the current type and record name; its answer is handled
            // in onActivityResult when resultCode is 22.
            if (v.getId() == ll_sing.getId()) {
                String record_name = info.getRecord_name();
                ActivityJumpManager.toSelectVoiceActivity(context, 22, num, record_name);
     } else if (v.getId() == iv_top_left.getId()) {//返回
                // Unsaved edits bring up a confirmation dialog instead of closing directly.
                if (isChangeUserInfo) {
                    showGiveUpDailog();
                } else {
                    finishActivity();
                }
            } else if (v.getId() == top_bar.getIv_left().getId()) {//返回
                finishActivity();
            } else {
                switch (v.getId()) {
                    case R.id.btn_ok:
                        if (checkInfo())
                            complete();
                        break;
                    case R.id.layout_remind_date:
                        // Opened with 1 from the date row and 2 from the time row; both choices
                        // come back through dateTimeCallback.
                        dateTimeDialog.dialogShow(1);
                        break;
                    case R.id.layout_remind_time:
                        dateTimeDialog.dialogShow(2);
                        break;
                    default:
                        break;
                }

            }
        }
    };

    private SelectDateTimeCallback dateTimeCallback = new SelectDateTimeCallback() {

        // Writes the picked Date into both views and into the model's millisecond time and full
        // time string, then closes the dialog; the view updates also mark the form as changed
        // through the watcher.
        @Override
        public void selectedOk(Date date) {
            // 获取显示的时间：yyyy-MM-dd
            String dateStr = DateTimeUtil.GetDateStr(date, "yyyy-MM-dd");
            DateTimeUtil.getWeekStr(date);
            String timeStr = DateTimeUtil.GetDateStr(date, "HH:mm");
            tv_remind_time.setText(timeStr);

            tv_remind_date.setText(dateStr);
            info.setLongTime(date.getTime());
            info.setFullDateTime(DateTimeUtil.GetDateStr(date, "yyyy-MM-dd HH:mm:ss"));

            dateTimeDialog.dialogDimess();
        }
    };

    /**
     * 放弃填写的dialog
     */
    private void showGiveUpDailog() {
        // Dismisses any earlier instance so that repeated back presses do not stack dialogs.
        if (myDialog != null) {
            myDialog.dismiss();
        }
        View diaView = LayoutInflater.from(AddRemind.this).inflate(R.layout.dialog_tv, null);
        TextView tv_tishi = (TextView) diaView.findViewById(R.id.tv_tishi);
        tv_tishi.setText(getString(R.string.l_giveup_edit));
        // The first listener closes both the dialog and the screen; the second closes only the
        // dialog.
        myDialog = DialogUtil.createOkCancleDialog2(diaView, this, "提示", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                myDialog.dismiss();
                finishActivity();
            }
        }, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                myDialog.dismiss();
            }
        });
        myDialog.show();
    }

    /**
     * Copies the trimmed content into the model before checking it, so the model holds it even
     * when validation fails.
     */
    private boolean checkInfo() {

        info.setRemindContent(et_remindStr.getText().toString().trim());
        if (StringUtils.isNull(info.getRemindContent())) {
            RxToast.warning(getApplicationContext(), getString(R.string.remind_input_RemindContent),
                    Toast.LENGTH_SHORT, true).show();
            return false;
        }
        // Add mode never writes the time view, so this passes only once the dialog has set a time
        // or the layout's initial text differs from the placeholder.
        if (tv_remind_time.getText().toString().equals("请选择")) {
            RxToast.warning(getApplicationContext(), "请选择时间", Toast.LENGTH_SHORT, true).show();
            return false;
        }


        return true;
    }

    /**
     * Passes the model together with recording and record_uri; in edit mode without a new voice
     * choice, recording is false and record_uri is null.
     */
    private void complete() {
        if (isAddRemind) {
            remindAlarmUtil.addAlarm(info, recording, record_uri);
            RxToast.warning(getApplicationContext(), getString(R.string.add_remind_success),
                    Toast.LENGTH_SHORT, true).show();
        } else {
            remindAlarmUtil.alterAlarm(info, recording, record_uri);
            RxToast.warning(getApplicationContext(), getString(R.string.update_remind_success),
                    Toast.LENGTH_SHORT, true).show();
        }

        // Result 100 is set before finishing so that the calling screen receives it.
        setResult(100);
        finishActivity();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 20 && resultCode == 100) {
            if (null != data) {
                String key = data.getStringExtra("goods_name");
                String value = data.getStringExtra("goods_unit");
            }
        }
        // Only resultCode is tested here. A missing type extra yields -1, which leaves voice_num
        // and the label untouched; record_uri is replaced only when the picker reports a
        // recording.
        if (resultCode == 22) {//返回选择音频
            if (data == null) {
                return;
            }
            recording = data.getBooleanExtra("ischoose", false);
            num = data.getIntExtra("type", -1);
            if (num != -1) {
                info.setVoice_num(num);
                set_type(num);
            }
            if (recording) {
                record_uri = data.getStringExtra("record_uri");
                info.setRecord_uri(record_uri);
            }
        }
    }

    /**
     * Maps a type to its label. Type 4 is named after the adapter's static choose index plus one,
     * so choose 0 gives 音频1, and that name is also stored as the record name. Unknown types, or
     * type 4 without a recording, leave the label unchanged.
     */
    private void set_type(int type) {//显示选择的音频
        String content = null;
        switch (type) {
            case 0:
                content = "默认铃声";
                break;
            case 1:
                content = "竖琴";
                break;
            case 2:
                content = "钟琴";
                break;
            case 3:
                content = "风铃";
                break;
            case 4:
                if (recording) {
                    content = "音频" + (RecordMusicAdapter.choose + 1);
                    info.setRecord_name(content);
                }
                break;
        }
        if (content != null)
            tv_sing.setText(content);

    }


}
