/*
 * Builds both tab fragments once in initview, and the pager adapter hands out those same instances
 * rather than making new ones. The tab indicator then moves the pager to the page requested in the
 * intent. A receiver registered after the view setup and removed in onDestroy forwards download
 * broadcasts to the in-progress fragment, passing true for the completion action and false for
 * progress.
 */
package com.dalralio.musictherapy.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.dalralio.musictherapy.R;
import com.dalralio.musictherapy.widget.TopBarView;
import com.viewpagerindicator.TabPageIndicator;

/***
 * @说明 治疗进度: two tabs, the downloads in progress (DowningFragment) and the downloaded
 * lists (DownOverFragment), opening on the extra "currentItem" (0 after songs were queued for
 * download, 1 from the cure tab). The download service's broadcasts refresh the first tab.
 */
public class TherapeuticSchedule extends FragmentActivity implements View.OnClickListener {

	private TopBarView top_view;
	// 标签切换栏目
	private static final String[] CONTENT = new String[] { "正在下载", "已下载" };

	/**
	 * Held here rather than only inside the pager, so DownloadReceiver can reach the in-progress
	 * fragment directly.
	 */
	private DowningFragment downingFragment;
	private DownOverFragment downOverFragment;
	private DownloadReceiver downloadReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.therapeutic_schedule);
		initview();
		setBroadcastReceiver();
	}

	private void initview() {
		top_view = (TopBarView) findViewById(R.id.top_bar);
		top_view.setTitle("治疗进度");
		top_view.getIv_left().setImageResource(R.drawable.back);
		top_view.getIv_left().setVisibility(View.VISIBLE);
		top_view.getIv_left().setOnClickListener(this);

		downingFragment = new DowningFragment();
		// Unlike the other tab, this fragment is constructed with the activity.
		downOverFragment = new DownOverFragment(this);

		ViewPager pager = (ViewPager) findViewById(R.id.schedule_pager);
		pager.setAdapter(new ScheduleAdapter(getSupportFragmentManager()));

		TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.schedule_indicator);
		indicator.setViewPager(pager);
		// Defaults to the first tab when the extra is absent; the indicator moves the pager it is
		// bound to.
		indicator.setCurrentItem(getIntent().getIntExtra("currentItem", 0));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == top_view.getIv_left().getId()) {
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		}
	}

	class ScheduleAdapter extends FragmentPagerAdapter {
		public ScheduleAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Every position other than 0 yields downOverFragment; getCount limits positions to 0
			// and 1.
			return position == 0 ? downingFragment : downOverFragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps the index within the two titles.
			return CONTENT[position % CONTENT.length];
		}

		@Override
		public int getCount() {
			return CONTENT.length;
		}
	}

	private void setBroadcastReceiver() {
		downloadReceiver = new DownloadReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("musictherapy_musicDounloadAction");
		intentFilter.addAction("musictherapy_download_progress");
		// Registered after initview, so downingFragment already exists when the first broadcast
		// arrives.
		registerReceiver(downloadReceiver, intentFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Guards against onDestroy running without setBroadcastReceiver having registered
		// anything.
		if (downloadReceiver != null) {
			unregisterReceiver(downloadReceiver);
		}
	}

	/*** 下载完成(或失败)立即刷新, 下载进度按间隔刷新 */
	private class DownloadReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The list exists only once the page's view was made.
			if (downingFragment.getView() == null) return;
			// Only the completion action passes true; any other received action, which under this
			// filter means progress, passes false.
			if ("musictherapy_musicDounloadAction".equals(intent.getAction())) {
				downingFragment.updateData(true);
			} else {
				downingFragment.updateData(false);
			}
		}
	}
}
