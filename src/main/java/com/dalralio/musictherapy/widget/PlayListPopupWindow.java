/*
 * The view tree is built in code: a title row, a one-pixel divider and a ListView that takes the
 * remaining height. The adapter is built on the data list, and setData refills that same list from
 * MusicService and sets the highlighted name, so calling it again refreshes the popup. With no
 * service the list stays empty and taps do nothing.
 */
package com.dalralio.musictherapy.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalralio.musictherapy.MyApplication;
import com.dalralio.musictherapy.adapter.PopMusicAdapter;
import com.dalralio.musictherapy.service.MusicService;

import java.util.ArrayList;
import java.util.List;

import Bean.MusicVo_Entity;

/**
 * 播放列表弹窗: the player's current playlist over the lower half of the screen, with the playing
 * song highlighted. Tapping a row plays that song. A touch outside or Back closes it.
 */
public class PlayListPopupWindow extends PopupWindow {

	private TextView tv_title;
	/**
	 * setData clears and refills this list instead of assigning a new one, since the adapter was
	 * given this instance.
	 */
	private List<MusicVo_Entity> data = new ArrayList<MusicVo_Entity>();
	private PopMusicAdapter adapter;

	public PlayListPopupWindow(Activity activity) {
		super(activity);
		float density = activity.getResources().getDisplayMetrics().density;

		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.parseColor("#E6222222"));

		tv_title = new TextView(activity);
		tv_title.setTextColor(Color.WHITE);
		tv_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		tv_title.setGravity(Gravity.CENTER_VERTICAL);
		tv_title.setPadding((int) (16 * density), 0, (int) (16 * density), 0);
		// 48 dp in pixels: at density 3 the title row is 144 px tall.
		layout.addView(tv_title, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, (int) (48 * density)));

		View line = new View(activity);
		line.setBackgroundColor(Color.parseColor("#44FFFFFF"));
		layout.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

		ListView listView = new ListView(activity);
		adapter = new PopMusicAdapter(activity, data);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MusicService service = MyApplication.getInstance().getplayService();
				if (service == null) {
					return;
				}
				// position indexes data directly, as the rows come from that list.
				service.PlaycurPosition(position, false);
				adapter.setnowplay(data.get(position).getName());
				adapter.notifyDataSetChanged();
			}
		});
		// Height 0 with weight 1 gives the list whatever height the title and divider leave.
		layout.addView(listView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

		setContentView(layout);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// Half the screen height read at construction, e.g. 1920 px gives 960 px.
		setHeight(activity.getResources().getDisplayMetrics().heightPixels / 2);
		// Focusable so Back and the list's taps go to the popup rather than the screen behind.
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setAnimationStyle(android.R.style.Animation_InputMethod);

		// Must stay last: setData uses tv_title and adapter, both created above.
		setData();
	}

	/** Reloads the rows from the music service's playlist and marks the playing song. */
	@SuppressWarnings("unchecked")
	public void setData() {
		data.clear();
		// Stays empty when nothing is playing, so setData never passes null to the adapter.
		String nowplay = "";
		MusicService service = MyApplication.getInstance().getplayService();
		if (service != null) {
			// Raw list: addAll takes its elements as MusicVo_Entity unchecked.
			List list = service.Getplaylist();
			if (list != null) {
				data.addAll(list);
			}
			if (service.Getthisplay_songname() != null) {
				nowplay = service.Getthisplay_songname();
			}
		}
		tv_title.setText("播放列表(" + data.size() + ")");
		adapter.setnowplay(nowplay);
		adapter.notifyDataSetChanged();
	}
}
