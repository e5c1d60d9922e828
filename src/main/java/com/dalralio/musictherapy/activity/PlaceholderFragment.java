/*
 * Shows a column chart of daily treatment time for today and the 31 days before it, with a preview
 * chart that picks the visible window. init_month fills list with 32 empty Trenditem entries keyed
 * "yyyy-MM-dd", starting with today. set_list requests the Trendpic data; httpListener keeps the
 * reply and passes it to setData. setData merges the reply into the day map through ParseJsonUtil,
 * builds the main and preview data in generateDefaultData, and sets the first window with
 * previewX. The monthly total label comes from the cached UserInfo.
 */
package com.dalralio.musictherapy.activity;

import android.graphics.Color;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.dalralio.musictherapy.MyApplication;
import com.dalralio.musictherapy.R;
import com.dalralio.musictherapy.business.ClientApi;
import com.dalralio.musictherapy.business.HttpEventListener;
import com.dalralio.musictherapy.business.NetWorkException;
import com.dalralio.musictherapy.model.Trenditem;
import com.dalralio.musictherapy.model.UserInfo;
import com.dalralio.musictherapy.utils.AppUtils;
import com.dalralio.musictherapy.utils.DateTimeUtil;
import com.dalralio.musictherapy.utils.ParseJsonUtil;
import com.dalralio.musictherapy.widget.LoadTipView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lecho.lib.hellocharts.gesture.ZoomType;
import lecho.lib.hellocharts.listener.ViewportChangeListener;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.SubcolumnValue;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.ColumnChartView;
import lecho.lib.hellocharts.view.PreviewColumnChartView;

/**
 * 显示近期治疗时长柱状图的页面
 */
public class PlaceholderFragment extends Fragment {

	private ColumnChartView chart;
	private ColumnChartData data;
	private PreviewColumnChartView previewChart;
	private ColumnChartData previewData;
	TextView tv_time;
	/** 日期 -> 当天的趋势数据 */
	private LinkedHashMap<String, Trenditem> list = new LinkedHashMap<String, Trenditem>();
	private LoadTipView loadView;
	/**
	 * Key of today's entry, the one generateDefaultData draws blank and leaves without an axis
	 * label.
	 */
	private String todayKey;
	/**
	 * Set to false after the first request, so the data is fetched once per fragment instance; a
	 * recreated view is filled from the kept reply.
	 */
	private boolean get_date = true;
	/**
	 * Last Trendpic reply, kept so a recreated view can redraw without a new request.
	 */
	private String reply;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		View rootView = inflater.inflate(R.layout.fragment_preview_column_chart,
				container, false);

		chart = (ColumnChartView) rootView.findViewById(R.id.chart);
		tv_time = (TextView) rootView.findViewById(R.id.tv_time);
		// Placeholder total shown until a reply arrives.
		tv_time.setText("您本月累计治疗时长：0分钟");
		previewChart = (PreviewColumnChartView) rootView
				.findViewById(R.id.chart_preview);
		// 0 is a fully transparent color.
		previewChart.setPreviewColor(0);
		loadView = (LoadTipView) rootView.findViewById(R.id.loadView);
		loadView.setCanLoadAgain(false);
		loadView.setEmptyCanPullRefresh(true);
		loadView.setRelevanceView(chart);
		// Runs on every view creation; LinkedHashMap.put on an existing date key replaces the
		// value but keeps its first position.
		init_month();
		if (get_date) {
			get_date = false;
			loadView.showLoading();
			set_list();
		} else if (reply != null) {
			setData(reply);
		}
		return rootView;
	}

	/**
	 * 初始化传参数据
	 */
	private void init_month() {
		for (int i = 0; i < 32; i++) {
			Calendar c = Calendar.getInstance();
			// A day at or below zero rolls back into the previous month because Calendar is
			// lenient. For example, on the 3rd, i = 3 gives day 0, which becomes the last day of
			// the previous month.
			int day = c.get(Calendar.DAY_OF_MONTH) - i;
			c.set(Calendar.DAY_OF_MONTH, day);
			// Calendar.MONTH counts from 0, so 1 is added for display.
			int month = c.get(Calendar.MONTH) + 1;
			int add_day = c.get(Calendar.DAY_OF_MONTH);
			Trenditem trenditem = new Trenditem();
			trenditem.setMonth(month);
			trenditem.setDay(add_day);
			String queryday = DateTimeUtil.GetDateStr(c.getTime(), "yyyy-MM-dd");
			if (i == 0)
				todayKey = queryday;
			list.put(queryday, trenditem);
		}
	}

	/**
	 * 向服务器请求数据
	 */
	private void set_list() {
		RequestParams params = new RequestParams();
		params.put("uid", MyApplication.getInstance().getUserInfo().getUid());
		// 32 matches the number of days built in init_month.
		params.put("queryday", 32);
		String url = ClientApi.Geturl("Trendpic");
		ClientApi.httpPostRequest(url, ClientApi.Trendpic_num, params, httpListener);
	}

	private void generateDefaultData(HashMap<String, Trenditem> newlist) {
		List<Column> columns = new ArrayList<Column>();
		List<SubcolumnValue> values;
		Iterator<Map.Entry<String, Trenditem>> iter = newlist.entrySet().iterator();
		List<AxisValue> mAxisValues = new ArrayList<AxisValue>();
		// num counts every column, today's included, so each AxisValue index matches its column's
		// position even though today has no label.
		int num = 0;
		while (iter.hasNext()) {
			Map.Entry<String, Trenditem> entry = iter.next();
			Trenditem val = entry.getValue();
			values = new ArrayList<SubcolumnValue>();
			if (entry.getKey().equals(todayKey)) {
				// 当天的柱子透明且不显示X轴标签
				values.add(new SubcolumnValue(200, 0));
			} else {
				// A day with no time gets a transparent bar, so it keeps its place on the axis but
				// draws nothing.
				if (val.getTime() != 0)
					values.add(new SubcolumnValue(val.getTime(), Color
							.parseColor("#00b7f3")));
				else
					values.add(new SubcolumnValue(val.getTime(), 0));

				mAxisValues.add(new AxisValue(num).setLabel(val.getMonth()
						+ "—" + val.getDay()));
			}
			columns.add(new Column(values));
			num++;
		}
		data = new ColumnChartData(columns);
		// ---设置X轴数据显示----
		Axis axisX = new Axis();
		axisX.setValues(mAxisValues);
		data.setAxisXBottom(axisX.setTextColor(Color.parseColor("#747474")));
		// Y axis labels run from 0 to 180 in steps of 20, giving 10 labels.
		data.setAxisYLeft(Axis.generateAxisFromRange(0, 180, 20)
				.setHasLines(true).setTextColor(Color.parseColor("#747474")));

		ColumnChartData data2 = new ColumnChartData(columns);
		// Line and text colors of 0 make both preview axes invisible.
		data2.setAxisXBottom(new Axis().setLineColor(0).setTextColor(0));
		data2.setAxisYLeft(new Axis().setHasLines(false).setLineColor(0)
				.setTextColor(0));
		// Prepare preview data, same as chart data but should have only one
		// color and no labels.

		previewData = new ColumnChartData(data2);
		// With every value colored 0 the preview bars are transparent, so the preview chart shows
		// only its selection window.
		for (Column column : previewData.getColumns()) {
			for (SubcolumnValue value : column.getValues()) {
				value.setColor(0);
			}
		}
		previewData.setValueLabelBackgroundColor(0);
		previewData.setValueLabelsTextColor(0);
	}

	protected void setData(String reponse) {
		// A null result only hides the loader and leaves the chart empty.
		LinkedHashMap<String, Trenditem> newlist = ParseJsonUtil.parsetrendpicList(
				reponse, list, 2);
		AppUtils.printLog_d("aaa", "-----HashMap");
		if (newlist != null) {
			loadView.hide();
			generateDefaultData(newlist);
			chart.setColumnChartData(data);
			// The main chart cannot be zoomed or scrolled directly; its viewport moves only
			// through the preview chart's ViewportListener.
			chart.setZoomEnabled(false);
			chart.setScrollEnabled(false);
			previewChart.setColumnChartData(previewData);
			previewChart.setViewportChangeListener(new ViewportListener());
			previewChart.setBackgroundColor(0);
			previewChart.setZoomEnabled(false);
			previewX(false);
			UserInfo info = MyApplication.getInstance().getUserInfo();
			// The total is read from the cached UserInfo, not summed from the days in newlist.
			tv_time.setText("您本月累计治疗时长："+info.getTrend_month()+"分钟");
		} else
			loadView.hide();
	}

	private class ViewportListener implements ViewportChangeListener {
		@Override
		public void onViewportChanged(Viewport newViewport) {
			// Copies each change of the preview window onto the main chart.
			chart.setCurrentViewport(newViewport);
		}
	}

	/**
	 * 预览区域在纵向上收缩为数据范围的一半。
	 */
	private void previewY() {
		Viewport tempViewport = new Viewport(chart.getMaximumViewport());
		// Example: with a maximum height of 180, dy is 45 and the window becomes 45 to 135.
		float dy = tempViewport.height() / 4;
		tempViewport.inset(0, dy);
		previewChart.setCurrentViewportWithAnimation(tempViewport);
		previewChart.setZoomType(ZoomType.VERTICAL);
	}

	/**
	 * 预览区域在横向上从左端开始，只显示部分数据。
	 */
	private void previewX(boolean animate) {
		Viewport tempViewport = new Viewport(chart.getMaximumViewport());
		// Example: for a maximum viewport from 0 to 32, the inset gives 8 to 24. The set() call
		// then moves left to 0 and right to 24 / 2 = 12, so the first window shows 0 to 12.
		float dx = tempViewport.width() / 4;
		tempViewport.inset(dx, 0);
		tempViewport.set(0, tempViewport.top, tempViewport.right / 2,
				tempViewport.bottom);
		if (animate) {
			previewChart.setCurrentViewportWithAnimation(tempViewport);
		} else {
			previewChart.setCurrentViewport(tempViewport);
		}

		// Only horizontal zoom is allowed on the preview, so the window can change width but not
		// height.
		previewChart.setZoomType(ZoomType.HORIZONTAL);
	}

	/**
	 * 预览区域在横向和纵向上都收缩为数据范围的一半。
	 */
	private void previewXY() {
		Viewport tempViewport = new Viewport(chart.getMaximumViewport());
		// Example: a 32 by 180 viewport is inset by 8 and 45 on each side, leaving a 16 by 90
		// window in the middle.
		float dx = tempViewport.width() / 4;
		float dy = tempViewport.height() / 4;
		tempViewport.inset(dx, dy);
		previewChart.setCurrentViewportWithAnimation(tempViewport);
	}

	private HttpEventListener httpListener = new HttpEventListener() {

		@Override
		public void onComplete(String reponse, int reqindex) {
			if (reqindex == ClientApi.Trendpic_num) {
				AppUtils.printLog_d("aaa", "-------Trendpic_num-");
				// The reply is stored before drawing so onCreateView can reuse it after the view
				// is recreated.
				reply = reponse;
				setData(reponse);
			}
		}

		@Override
		public void onError(Exception exception, int reqindex) {
			// The fail view is shown only for request 54, but the toast is shown for any error
			// while the fragment is attached.
			if (reqindex == ClientApi.Trendpic_num)
				loadView.showLoadFail();
			// Without an attached activity getString cannot be used, so the toast is skipped.
			if (getActivity() == null)
				return;
			if (exception instanceof NetWorkException) {
				AppUtils.ShowToast(getActivity(), getString(R.string.not_network));
			} else {
				AppUtils.ShowToast(getActivity(), getString(R.string.link_fall));
			}
		}

		@Override
		public void onCancel() {

		}

	};
}
