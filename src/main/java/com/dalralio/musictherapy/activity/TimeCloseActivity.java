/*
 * Lets the user pick an auto-close delay and hands it back to the calling screen as a result. The
 * choice is one of four preset rows in a list, or a custom minute count picked on a wheel in a
 * dialog. The delay arrives in milliseconds under "current_model" as old_time. The user's pick is
 * kept in new_time, and the static setting flag marks whether the active choice is the custom one.
 * Leaving through back returns new_time only when it differs from old_time; the right-hand top
 * button returns -1 to switch the timer off.
 */
package com.dalralio.musictherapy.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalralio.musictherapy.ActivityJumpManager;
import com.dalralio.musictherapy.R;
import com.dalralio.musictherapy.adapter.TimeCloseAdapter;
import com.dalralio.musictherapy.model.TimeCloseModel;
import com.dalralio.musictherapy.widget.TopBarView;
import com.dalralio.musictherapy.widget.pickview.OnWheelScrollListener;
import com.dalralio.musictherapy.widget.pickview.StrericWheelAdapter;
import com.dalralio.musictherapy.widget.pickview.WheelView;

import java.util.ArrayList;
import java.util.List;

public class TimeCloseActivity extends BaseActivity implements View.OnClickListener{
	private TopBarView top_view;
	private ImageView iv_top_left;
	private TextView tv_off;
	
	private ListView lv_list;
	private TimeCloseAdapter adapter;
	private List<TimeCloseModel> listData;
	
	/**
	 * Both hold delays in milliseconds, and -1 means no value: old_time when the intent carried
	 * none, new_time until the user picks something on this screen.
	 */
	private long old_time = -1;
	private long new_time = -1;
	
	private ImageView iv_selected;
	private TextView tv_fen;
	
	private LinearLayout ll_setting;
	
	private Dialog dialog;
	private WheelView wheel_fen;
	/**
	 * Minute count shown on the wheel, as text; the wheel and setting_update() parse it with
	 * Integer.valueOf.
	 */
	private String choose_num = "150";
	
	private String[] fens;
	
	/**
	 * Static, so it outlives this activity: the next instance reads it in initview() to restore
	 * the custom-time display.
	 */
	public static boolean setting = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timeclose_activity);
		
		old_time = getIntent().getLongExtra("current_model", -1);
		
		initview();
	}

	private void initview() {
		top_view = (TopBarView) findViewById(R.id.top_view);
		top_view.setTitle(getString(R.string.top_timeclose));
		iv_top_left = top_view.getIv_left();
		iv_top_left.setImageResource(R.drawable.back);
		iv_top_left.setVisibility(View.VISIBLE);
		iv_top_left.setOnClickListener(this);
		
		tv_off = top_view.getTv_right();
		tv_off.setOnClickListener(this);
		tv_off.setVisibility(View.VISIBLE);
		tv_off.setText(getString(R.string.time_close_right_txt));
		
		iv_selected = (ImageView) findViewById(R.id.iv_selected);
		tv_fen = (TextView) findViewById(R.id.tv_fen);
		
		lv_list = (ListView) findViewById(R.id.lv_list);
		// A custom delay is shown on the setting row with a tick and its minutes, e.g. 2700000 ms
		// / 1000 / 60 = 45. Rows are then deselected, because setData() ticks any preset that
		// equals old_time.
		if(setting){
			setData(old_time);
			iv_selected.setImageResource(R.drawable.choice_tick);
			tv_fen.setText(old_time/1000/60+"分钟");
			for (int i = 0; i < listData.size(); i++) {
				listData.get(i).setSelected(false);
			}
		}else {
			setData(old_time);
		}
		adapter = new TimeCloseAdapter(this, listData);
		lv_list.setAdapter(adapter);
		lv_list.setOnItemClickListener(itemClick);
		
		ll_setting = (LinearLayout) findViewById(R.id.ll_setting);
		ll_setting.setOnClickListener(this);
	}

	/**
	 * Rebuilds the four presets of 30, 60, 90 and 120 minutes and ticks the one whose time equals
	 * old_time exactly. A value of -1 or any other value leaves every row unticked.
	 */
	private void setData(long old_time) {
		listData = new ArrayList<TimeCloseModel>();
		TimeCloseModel model = new TimeCloseModel();
		model.setTitle("30分钟");
		// 30 min × 60 s × 1000 ms = 1800000; the other presets follow the same rule.
		model.setTime(1800000L);
		if(old_time == model.getTime()){
			model.setSelected(true);
		}
		listData.add(model);
		
		model = new TimeCloseModel();
		model.setTitle("60分钟");
		model.setTime(3600000L);
		if(old_time == model.getTime()){
			model.setSelected(true);
		}
		listData.add(model);
		
		model = new TimeCloseModel();
		model.setTitle("90分钟");
		model.setTime(5400000L);
		if(old_time == model.getTime()){
			model.setSelected(true);
		}
		listData.add(model);
		
		model = new TimeCloseModel();
		model.setTitle("120分钟");
		model.setTime(7200000L);
		if(old_time == model.getTime()){
			model.setSelected(true);
		}
		listData.add(model);
	}

	@Override
	public void onClick(View v) {
		// Back keeps or returns the current choice, the right-hand text turns the timer off, and
		// the setting row opens the wheel dialog.
		if(v.getId() == iv_top_left.getId()){
			myFinish(false);
		}else if(v.getId() == tv_off.getId()){
			myFinish(true);
		}else if (v.getId() == ll_setting.getId()) {
			if(setting){
				// Opens the wheel at the active custom value: the one confirmed on this visit, else
				// the one passed in. Otherwise it keeps the last confirmed choice, or the default "150".
				choose_num = String.valueOf((new_time != -1 ? new_time : old_time)/1000/60);
			}
			creakDialog();
		}
	}
	
	//弹窗按钮点击
	private View.OnClickListener viewClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Confirm applies choose_num through setting_update() before closing. Cancel closes
			// without touching the selection, though choose_num keeps any value the wheel already
			// reported.
			case R.id.dialog_ensure_button_sure:
				fens = null;
				setting_update();
				dialog.dismiss();
				break;
			case R.id.dialog_ensure_button_cancel:
				fens = null;
				dialog.dismiss();
				break;
			}
		}
	};

	private void creakDialog() {
		// 获取控件
		View inflate = View.inflate(this, R.layout.timeclose_setting, null);
		initWheelView(inflate);
		// 创建弹窗
		dialog = new Dialog(this, R.style.custom_dialog);
		// 获取按钮的控件，添加单击事件，进行业务逻辑操作
		Button queding = (Button) inflate.findViewById(R.id.dialog_ensure_button_sure);
		queding.setOnClickListener(viewClick);
		Button quxiao = (Button) inflate.findViewById(R.id.dialog_ensure_button_cancel);
		quxiao.setOnClickListener(viewClick);
		// 弹窗不可取消
		dialog.setCancelable(false);
		// 获取屏幕的宽高
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// The dialog is four fifths of the screen width, e.g. 1080 px gives 1080 * 4 / 5 = 864 px.
		int width = metrics.widthPixels;
		// 4/5屏的宽度
		int dialogWidth = width * 4 / 5;
		// 布局参数
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dialogWidth, LinearLayout.LayoutParams.MATCH_PARENT);
		// 设置参数
		dialog.setContentView(inflate, layoutParams);
		// 展示弹窗
		dialog.show();
	
	}

	// 初始化视图数据操作
	private void initWheelView(View inflate) {
			// 获取控件
			wheel_fen = ( WheelView ) inflate.findViewById(R.id.wheel_fen);
			// 获取内容列表
			{
				// Wheel values run "1" to "300", so entry i-1 holds minute i.
				fens=new String[300];
				for(int i=1;i<=300;i++){
					fens[i-1]=String.valueOf(i);
				}
			}
			// 设置适配器
			wheel_fen.setAdapter(new StrericWheelAdapter(fens));
			// Index is the minute count less one, e.g. "150" selects entry 149.
			wheel_fen.setCurrentItem(Integer.valueOf(choose_num)-1);
			// 添加监听
			wheel_fen.addScrollingListener(new MinuteScrollListener());
	}

	// 滚轮的监听
	private class MinuteScrollListener implements OnWheelScrollListener {
		@Override
		public void onScrollingStarted(WheelView wheelView) {
		}

		@Override
		public void onScrollingFinished(WheelView wheelView) {
			// choose_num changes only when a scroll settles, so a dialog confirmed without
			// scrolling applies the value it opened with.
			choose_num=wheelView.getCurrentItemValue();
		}
	}
	
	//listview项目点击监听
	private AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Picking a preset ends custom mode: the setting row loses its tick and minutes, and
			// only the clicked row stays selected.
			setting = false;//listview有点击的时候，setting关闭
			iv_selected.setImageResource(R.drawable.right);
			tv_fen.setText("");
			for (int i = 0; i < listData.size(); i++) {
				// Matches the list index against the row id the adapter reports, then records that
				// row's time as new_time.
				if(i == (int)id){
					listData.get(i).setSelected(true);
					new_time = listData.get(i).getTime();
				}else {
					listData.get(i).setSelected(false);
				}
			}
			adapter.notifyDataSetChanged();
		}
	};
	
	//退出activity
	private void myFinish(boolean off) {
		// Switching off always sets a result with "time" = -1. The back path sets a result only
		// when the user picked something that differs from the incoming delay; otherwise no result
		// is set.
		if(off){
			setting = false;
			Intent intent = new Intent();
			intent.putExtra("time", -1);
			setResult(ActivityJumpManager.resultCode_ok, intent);
		}else {
			if(new_time != old_time && new_time != -1){
				Intent intent = new Intent();
				intent.putExtra("time", new_time);
				setResult(ActivityJumpManager.resultCode_ok, intent);
			}
		}
		finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back is handled on key-down only and consumed, so its key-up still goes to the default
		// dispatch.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				myFinish(false);
				return true;
			default:
				return super.dispatchKeyEvent(event);
			}
		} else {
			return super.dispatchKeyEvent(event);
		}
	}
	
	protected void setting_update() {
		iv_selected.setImageResource(R.drawable.choice_tick);
		tv_fen.setText(choose_num+"分钟");
		setting = true;
		// Minutes become milliseconds, e.g. "45" gives 45 * 60 * 1000 = 2700000. The largest wheel
		// value, 300, gives 18000000, which stays inside int range.
		new_time = Long.valueOf(Integer.valueOf(choose_num)*60*1000);
		for (int i = 0; i < listData.size(); i++) {
			listData.get(i).setSelected(false);
		}
		adapter.notifyDataSetChanged();
	}
	
}
