/*
 * Lets the user pick one of four built-in tones for the list screen, plays a preview of each
 * tapped tone, and reports the choice back when the screen is left. onCreate settles the starting
 * address from the "type" extra or the saved preference, then setData builds the rows and marks
 * the matching one as checked. Tapping a row plays its preview and moves the check mark and the
 * address. Leaving by the back icon or the back key saves the address to preferences and sets
 * result code 22 with a type. A finished recording from the record screen instead returns type 4
 * with the file path.
 */
package com.dalralio.musictherapy.activity;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalralio.musictherapy.ActivityJumpManager;
import com.dalralio.musictherapy.R;
import com.dalralio.musictherapy.adapter.SelectVoiceAdapter;
import com.dalralio.musictherapy.widget.TopBarView;

import constants.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SelectVoiceActivity extends BaseActivity {
	private ImageView iv_top_left;
	private TopBarView top_bar;
	private ListView lv_voice;
	private TextView tv_record;
	private LinearLayout ll_recording;
	// 铃声播放相关
	private int currentSelectedIndex = 0;

	private SelectVoiceAdapter adapter;
	private ArrayList<Map<String, String>> dataList;
	/**
	 * Holds either one entry of voiceStrs or the custom marker "自定义"; whatever it holds when the
	 * screen is left is written to preferences.
	 */
	private String voiceAddress = "";
	/**
	 * voiceNameStrs, voiceStrs and voiceid are read by the same index, so all three must keep the
	 * same order and length.
	 */
	private String[] voiceNameStrs = new String[] { "默认", "竖琴", "钟琴", "风铃" };
	private String[] voiceStrs = new String[] { "2131492866", "2131492867",
			"2131492868", "2131492869" };
	public int[] voiceid = new int[] { R.raw.internalringtone_1000,
			R.raw.internalringtone_1001, R.raw.internalringtone_1002,
			R.raw.internalringtone_1003 };

	/**
	 * The current preview player; each Play call replaces it, and onDestroy releases the last one.
	 */
	private MediaPlayer mediaPlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selectvoice_activity);
		findview();
		// -1 means no extra was sent, 4 means a custom recording, and any other value is used
		// directly as an index into voiceStrs, so it must be 0 to 3; for example type 2 selects
		// voiceStrs[2].
		int type = getIntent().getIntExtra("type", -1);
		if (type != -1) {
			if (type == 4) {
				voiceAddress = "自定义";
				tv_record.setText(getIntent().getStringExtra("name"));
			} else {
				voiceAddress = voiceStrs[type];
			}
		} else {
			// 第一次先显示上一次的铃声
			voiceAddress = Constants.GET_SPU_VOICE(this);
		}
		// A null or empty address falls back to the first built-in tone, so setData checks row 0.
		if (voiceAddress == null || voiceAddress.equals("")) {
			// 如果以前没有设置过则给默认地址
			voiceAddress = voiceStrs[0];
		}
		// setData compares every address with voiceAddress, so it must run only after voiceAddress
		// is final.
		setData();
		adapter = new SelectVoiceAdapter(this, dataList);
		lv_voice.setAdapter(adapter);
		lv_voice.setOnItemClickListener(itemClick);
	}

	// 处理控件
	private void findview() {
		top_bar = (TopBarView) findViewById(R.id.top_bar);
		top_bar.setTitle(getString(R.string.selectvoice_string));
		iv_top_left = top_bar.getIv_left();
		iv_top_left.setImageResource(R.drawable.back);
		iv_top_left.setVisibility(View.VISIBLE);
		iv_top_left.setOnClickListener(viewOnClickListener);

		lv_voice = (ListView) findViewById(R.id.lv_voice);
		tv_record = (TextView) findViewById(R.id.tv_record);
		ll_recording = (LinearLayout) findViewById(R.id.ll_recording);
		ll_recording.setOnClickListener(viewOnClickListener);

	}

	private View.OnClickListener viewOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == top_bar.getIv_left().getId()) {
				// While the custom marker is kept, type 4 is returned; otherwise the checked row's
				// index goes back as the type, together with its address.
				if (voiceAddress.equals("自定义")) {// 自定义则默认
					Constants.SET_SPU_VOICE(SelectVoiceActivity.this, "自定义");
					save_type(4);
				} else {
					Constants.SET_SPU_VOICE(SelectVoiceActivity.this,
							voiceAddress);
					save_type(currentSelectedIndex);
				}
				finishActivity();
			} else if (v.getId() == ll_recording.getId()) {
				// Opened for a result; the answer arrives in onActivityResult under the same
				// request code.
				ActivityJumpManager.toRecordMusicActivity(
						SelectVoiceActivity.this, ActivityJumpManager.requestCode_to_record);
			}
		}
	};

	private AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// Order matters: the old row is unchecked before the new one is checked, and only then
			// does the index move. For example, with row 0 checked and row 2 tapped, row 0 becomes
			// "false", row 2 becomes "true", the index becomes 2 and the address becomes
			// voiceStrs[2].
			Play(position);
			// The row maps are changed in place, and set() stores the same map object back.
			Map<String, String> tempMap = dataList.get(currentSelectedIndex);
			tempMap.put("checked", "false");
			dataList.set(currentSelectedIndex, tempMap);

			Map<String, String> map = dataList.get(position);
			map.put("checked", "true");
			dataList.set(position, map);
			currentSelectedIndex = position;
			// Tapping any row replaces the custom marker with a built-in address, so leaving
			// afterwards reports that row's index instead of 4.
			voiceAddress = dataList.get(currentSelectedIndex).get("address");
			adapter.notifyDataSetChanged();
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 自定义铃声回传
		if (requestCode == ActivityJumpManager.requestCode_to_record && data != null) {
			boolean ischoose = data.getBooleanExtra("ischoose", false);
			if (ischoose) {
				String file_path = data.getStringExtra("record_uri");
				Intent newIntent = new Intent();
				newIntent.putExtra("type", 4);
				newIntent.putExtra("record_uri", file_path);
				newIntent.putExtra("ischoose", true);
				// Uses the same result code 22 as save_type, but sends type 4 with the recording
				// path so the caller can use the new file.
				setResult(22, newIntent);
				finishActivity();
			}
		}
	}

	/**
	 * 传递参数回列表界面
	 * 
	 * @param type
	 */
	protected void save_type(int type) {
		// Only sets the result; each caller finishes the screen right after.
		Intent intent = new Intent();
		intent.putExtra("type", type);
		setResult(22, intent);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back is handled on ACTION_DOWN and consumed by returning true, so the default back
		// handling does not also run; the branch matches the back icon's.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				if (voiceAddress.equals("自定义")) {// 自定义则默认
					Constants.SET_SPU_VOICE(SelectVoiceActivity.this, "自定义");
					save_type(4);
				} else {
					Constants.SET_SPU_VOICE(SelectVoiceActivity.this,
							voiceAddress);
					save_type(currentSelectedIndex);
				}
				finishActivity();
				return true;
			default:
				break;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The last preview is freed with the screen.
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	/**
	 * 设置listview数据源list
	 */
	private void setData() {
		// Each row map carries the keys "name", "address" and "checked", with "checked" stored as
		// the string "true" or "false".
		dataList = new ArrayList<Map<String, String>>();
		for (int i = 0; i < voiceStrs.length; i++) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("name", voiceNameStrs[i]);
			map.put("address", voiceStrs[i]);
			// 默认铃声选中
			if (voiceAddress.equals(voiceStrs[i])) {
				currentSelectedIndex = i;
				map.put("checked", "true");
			} else {
				map.put("checked", "false");
			}
			dataList.add(map);
		}
	}

	private void Play(int i) {
		// Stops and frees any sound that is still playing before the next one starts.
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
		}
		int voiceCount = voiceid.length;

		if (i <= voiceCount && i >= 0) {
			try {
				// create returns a player that is already prepared, so start can follow at once.
				mediaPlayer = MediaPlayer.create(this, voiceid[i]);
				mediaPlayer.start();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
	}

	/*------------------------系统默认提示音-----------------------------*/
	private Uri mUri = null;

	/**
	 * 播放系统默认提示音
	 */
	private void startAlarm() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}

		// The default notification tone is looked up once and cached in mUri; if the system has
		// none it stays null, nothing plays, and the lookup runs again on the next call.
		if (mUri == null) {
			mUri = getSystemDefultRingtoneUri();
		}
		try {
			if (mUri != null) {
				MediaPlayer.create(this, mUri).start();
			}

		} catch (IllegalStateException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 获取系统默认通知铃声
	 * 
	 * @return
	 */
	private Uri getSystemDefultRingtoneUri() {
		return RingtoneManager.getActualDefaultRingtoneUri(this,
				RingtoneManager.TYPE_NOTIFICATION);
	}

	public Uri getSaveVoice(Context context) {
		// Null, empty and the literal text "null" all count as unset and give null; otherwise the
		// saved string is placed as the path after the package name in an android.resource URI.
		String voiceaddress = Constants.GET_SPU_VOICE(SelectVoiceActivity.this);
		if (voiceaddress != null && !voiceaddress.equals("")
				&& !voiceaddress.equals("null")) {
			String uriString = Uri.parse("android.resource://"
					+ context.getPackageName() + "/" + voiceaddress).toString();// 转化成uri
			return Uri.parse(uriString);

		} else {
			return null;
		}
	}

}
