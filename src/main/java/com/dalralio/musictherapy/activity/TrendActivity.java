/*
 * Shows a two-tab screen where a header of two tappable tabs, each with an underline, drives a
 * paging view holding two fragments. The top bar's left icon is set up as a back button. Tapping a
 * tab moves the pager to the matching page, and every page change, whether from a tap or a swipe,
 * moves the underline. This keeps the underline in step with the page either way.
 */
package com.dalralio.musictherapy.activity;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalralio.musictherapy.R;
import com.dalralio.musictherapy.adapter.ViewPagerFragmentAdapter;
import com.dalralio.musictherapy.widget.CustomViewPager;
import com.dalralio.musictherapy.widget.TopBarView;

import java.util.ArrayList;
import java.util.List;

public class TrendActivity extends BaseFragmentActivity {
	private TopBarView top_bar;
	private ImageView iv_top_left;

	/**
	 * The three arrays share one index: entry 0 belongs to the first page and entry 1 to the
	 * second.
	 */
	private RelativeLayout[] view_tables = new RelativeLayout[2];
	private TextView[] tables = new TextView[2];
	private View[] lines = new View[2];
	private List<Fragment> fragments = new ArrayList<Fragment>();// 声明一个fragment集合用于放多个fragment
	private ViewPagerFragmentAdapter mViewPagerFragmentAdapter;
	private CustomViewPager computer_viewpager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trend_activity);
		findview();
	}

	private void findview() {
		top_bar = (TopBarView) findViewById(R.id.top_bar);
		top_bar.setTitle(getString(R.string.top_trend));
		iv_top_left = top_bar.getIv_left();
		iv_top_left.setImageResource(R.drawable.back);
		iv_top_left.setVisibility(View.VISIBLE);
		iv_top_left.setOnClickListener(viewOnClickListener);

		tables[0] = (TextView) findViewById(R.id.table_1);
		tables[1] = (TextView) findViewById(R.id.table_2);

		lines[0] = this.findViewById(R.id.table_line_1);
		lines[1] = this.findViewById(R.id.table_line_2);

		view_tables[0] = (RelativeLayout) this
				.findViewById(R.id.view_table_1);
		view_tables[1] = (RelativeLayout) this
				.findViewById(R.id.view_table_2);

		view_tables[0].setOnClickListener(tableOnClickListener);
		view_tables[1].setOnClickListener(tableOnClickListener);

		// Shows the first underline by hand so the header matches page 0, which the pager opens on
		// before any page change is reported.
		init_choose();

		// The order of adds sets the page index, so the week fragment is page 0 and pairs with tab
		// 0.
		fragments.add(new PlaceholderFragment_week());
		fragments.add(new PlaceholderFragment());

		// 主页面滑动实现
		computer_viewpager = (CustomViewPager) findViewById(R.id.computer_viewpager);
		mViewPagerFragmentAdapter = new ViewPagerFragmentAdapter(
				this.getSupportFragmentManager(), fragments);
		computer_viewpager.setAdapter(mViewPagerFragmentAdapter);
		computer_viewpager.setOnPageChangeListener(pageChangeListener);

	}

	private void init_choose() {
		lines[0].setVisibility(View.VISIBLE);
		lines[1].setVisibility(View.INVISIBLE);
	}

	private View.OnClickListener viewOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Matches on the id of the top bar's left icon, so only that icon closes the screen.
			if (v.getId() == top_bar.getIv_left().getId()) {// 返回
				finishActivity();
			}
		}
	};

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		// 当滑动状态改变时调用
		public void onPageScrollStateChanged(int state) {
		}

		// 当前页面被滑动时调用
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		// 当新的页面被选中时调用
		public void onPageSelected(int position) {
			// 显示当前页面
			if ((position >= 0) && (position < tables.length)) {
				// Walks tables.length but toggles lines, so both arrays must keep the same length.
				for (int i = 0; i < tables.length; i++) {
					if (i == position) {
						lines[i].setVisibility(View.VISIBLE);
					} else {
						lines[i].setVisibility(View.INVISIBLE);
					}
				}
			}
		}
	};

	private View.OnClickListener tableOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			for (int i = 0; i < view_tables.length; i++) {
				// Finds which tab container was tapped by id. For example, tapping view_table_2
				// gives i = 1, and setCurrentItem(1) then reaches onPageSelected(1), which moves
				// the underline.
				if (v.getId() == view_tables[i].getId()) {
					computer_viewpager.setCurrentItem(i);
					break;
				}
			}
		}
	};
}
