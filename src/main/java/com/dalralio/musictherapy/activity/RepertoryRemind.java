/*
 * Lists the stored reminders from RemindAlarmUtil in a ListView and shows tv_nodata when there are
 * none. The right top-bar button opens the add-reminder screen with no model, and tapping a row
 * opens it with that reminder. Both use one request code, and a matching OK result reloads the
 * list. The adapter's delete callback cancels the reminder's alarm and removes its row. The
 * adapter shares the data list, so every change edits the list in place and then calls
 * notifyDataSetChanged.
 */
package com.dalralio.musictherapy.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalralio.musictherapy.ActivityJumpManager;
import com.dalralio.musictherapy.MyApplication;
import com.dalralio.musictherapy.R;
import com.dalralio.musictherapy.adapter.RemindAdapter;
import com.dalralio.musictherapy.callback.RemindItemCallback;
import com.dalralio.musictherapy.model.RemindModel;
import com.dalralio.musictherapy.utils.RemindAlarmUtil;
import com.dalralio.musictherapy.widget.TopBarView;
import com.vondear.rxtool.view.RxToast;

import java.util.ArrayList;
import java.util.List;

public class RepertoryRemind extends BaseActivity{

    private TopBarView top_bar;
    private ImageView iv_top_left;
    private ListView lv_remind;
    private TextView tv_nodata;
    private RemindAdapter adapter;

    /**
     * This one instance is handed to the adapter. It must be cleared and refilled rather than
     * reassigned, or the adapter would keep showing the old list.
     */
    private List<RemindModel> data = new ArrayList<>();
    private RemindAlarmUtil remindAlarmUtil;

    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.repertory_remind);
        context = this;
        initView();

        // Created after initView has built the adapter around the still-empty list, and before the
        // first load needs it.
        remindAlarmUtil = new RemindAlarmUtil(MyApplication.getInstance());
        getAndSetData();
    }

    private void initView(){
        top_bar = (TopBarView)findViewById(R.id.top_bar);
        top_bar.setTitle(getString(R.string.remind_title));
        top_bar.setLeftImgVListener(viewClickListener);

        top_bar.getTv_right().setText(R.string.add_remind);
        top_bar.getTv_right().setVisibility(View.VISIBLE);
        top_bar.setRightTxtVListener(viewClickListener);

        iv_top_left = top_bar.getIv_left();
        iv_top_left.setImageResource(R.drawable.back);
        iv_top_left.setVisibility(View.VISIBLE);
        iv_top_left.setOnClickListener(viewClickListener);

        lv_remind = (ListView)findViewById(R.id.lv_remind);
        lv_remind.setOnItemClickListener(itemClickListener);
        adapter = new RemindAdapter(context , data , itemCallback);
        lv_remind.setAdapter(adapter);

        tv_nodata = (TextView)findViewById(R.id.tv_nodata);
    }

    /**
     * Replaces the list contents with whatever remindAlarmUtil.getAllRemind(null) returns, then
     * switches the empty-state text on for zero items and off for any items.
     */
    private void getAndSetData(){
        data.clear();
        data.addAll(remindAlarmUtil.getAllRemind(null));
        adapter.notifyDataSetChanged();
        if(data.size() <= 0){
            tv_nodata.setVisibility(View.VISIBLE);
        }else{
            tv_nodata.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads only when both the request code and resultCode_ok match; any other result leaves
        // the list as it is.
        if(requestCode == ActivityJumpManager.requestCode_to_AddRemind && resultCode == ActivityJumpManager.resultCode_ok){
            getAndSetData();
        }
    }

    private View.OnClickListener viewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getId() == iv_top_left.getId()){
                finish();
                // The slide-out animation is set right after finish so it applies to this screen's
                // exit.
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            }else if(v.getId() == top_bar.getTv_right().getId()){
                // Passes no model here, whereas a row tap passes the tapped reminder.
                ActivityJumpManager.toAddRemind(context , null , ActivityJumpManager.requestCode_to_AddRemind);
            }
        }
    };

    /**
     * position indexes the shared data list. The alarm is cancelled by the reminder's id before
     * the row is removed, and the empty-state text is updated afterwards, as in getAndSetData.
     */
    private RemindItemCallback itemCallback = new RemindItemCallback() {
        @Override
        public void deleteRemind(int position) {
            RemindModel remindModel = data.get(position);
            if(remindModel != null){
                remindAlarmUtil.cancelAlarm(remindModel.getRemindId());
                data.remove(position);
                adapter.notifyDataSetChanged();
                RxToast.error(context , "删除成功!" , Toast.LENGTH_SHORT ,true).show();
                if(data.size() <= 0){
                    tv_nodata.setVisibility(View.VISIBLE);
                }else{
                    tv_nodata.setVisibility(View.GONE);
                }
            }
        }
    };
    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Indexes data by the row id cast to int, not by position, so it relies on the
            // adapter's item ids matching list indexes.
            RemindModel remindModel = data.get((int)id);
            if(remindModel != null){
                ActivityJumpManager.toAddRemind(context ,remindModel,ActivityJumpManager.requestCode_to_AddRemind);
            }
        }
    };
}
