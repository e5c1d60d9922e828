/*
 * Draws a seven-column chart of the daily treatment time for today and the six days before it,
 * with the weekly total in a text line. onCreateView fills list with one empty entry per day
 * through init_week, shows the loading tip and posts the request. The listener passes a matching
 * reply to setData. setData gives the prefilled map to ParseJsonUtil.parsetrendpicList and draws
 * the map it returns with generateData. list has to be filled before the reply arrives, because
 * the parser starts from it.
 */
package com.dalralio.musictherapy.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.loopj.android.http.RequestParams;
import com.dalralio.musictherapy.MyApplication;
import com.dalralio.musictherapy.R;
import com.dalralio.musictherapy.business.ClientApi;
import com.dalralio.musictherapy.business.HttpEventListener;
import com.dalralio.musictherapy.business.NetWorkException;
import com.dalralio.musictherapy.model.Trenditem;
import com.dalralio.musictherapy.utils.AppUtils;
import com.dalralio.musictherapy.utils.DateTimeUtil;
import com.dalralio.musictherapy.utils.ParseJsonUtil;
import com.dalralio.musictherapy.widget.LoadTipView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.SubcolumnValue;
import lecho.lib.hellocharts.view.ColumnChartView;

/**
 * 显示本周治疗时长柱状图的页面: the weekly twin of PlaceholderFragment (TrendActivity's first
 * tab). The last 7 days, today first, from the same daily treatment-time request with queryday 7;
 * ParseJsonUtil.parsetrendpicList(.., 1) puts the sum into UserInfo.trend_week.
 */
public class PlaceholderFragment_week extends Fragment {

	private ColumnChartView chart;
	private TextView tv_time;
	/** 日期 -> 当天的趋势数据 */
	private LinkedHashMap<String, Trenditem> list = new LinkedHashMap<String, Trenditem>();
	private LoadTipView loadView;
	/**
	 * The key of today's entry, used by generateData to draw today's column apart from the others.
	 */
	private String todayKey;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_preview_column_chart,
				container, false);
		chart = (ColumnChartView) rootView.findViewById(R.id.chart);
		tv_time = (TextView) rootView.findViewById(R.id.tv_time);
		// Stays at 0 minutes until a reply gives a non-null map.
		tv_time.setText("您本周累计治疗时长：0分钟");
		// 一周只有7根柱子，不需要预览条
		rootView.findViewById(R.id.chart_preview).setVisibility(View.GONE);
		loadView = (LoadTipView) rootView.findViewById(R.id.loadView);
		loadView.setCanLoadAgain(false);
		loadView.setEmptyCanPullRefresh(true);
		loadView.setRelevanceView(chart);
		// init_week runs before set_list, so the day keys exist when the reply is parsed.
		init_week();
		loadView.showLoading();
		set_list();
		return rootView;
	}

	/**
	 * 初始化一周的日期
	 */
	private void init_week() {
		list.clear();
		// i = 0 is today and i = 6 is six days back; LinkedHashMap keeps that order, so today is
		// the first column.
		for (int i = 0; i < 7; i++) {
			Calendar c = Calendar.getInstance();
			c.add(Calendar.DAY_OF_MONTH, -i);
			Trenditem trenditem = new Trenditem();
			// Calendar.MONTH counts from 0, so 1 is added to give the calendar month.
			trenditem.setMonth(c.get(Calendar.MONTH) + 1);
			trenditem.setDay(c.get(Calendar.DAY_OF_MONTH));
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
		// queryday 7 asks for seven days of data.
		params.put("queryday", 7);
		String url = ClientApi.Geturl("Trendpic");
		ClientApi.httpPostRequest(url, ClientApi.Trendpic_num, params, httpListener);
	}

	private ColumnChartData generateData(LinkedHashMap<String, Trenditem> newlist) {
		List<Column> columns = new ArrayList<Column>();
		List<AxisValue> mAxisValues = new ArrayList<AxisValue>();
		// Column index, also used as the x value of the axis label under that column.
		int num = 0;
		for (Map.Entry<String, Trenditem> entry : newlist.entrySet()) {
			Trenditem val = entry.getValue();
			List<SubcolumnValue> values = new ArrayList<SubcolumnValue>();
			// Today's column gets no axis label, so labels exist only for indexes 1 to 6.
			if (entry.getKey().equals(todayKey)) {
				// 当天的柱子透明且不显示X轴标签, as on the month page
				values.add(new SubcolumnValue(200, 0));
			} else {
				// A day with time 0 gets color 0, so its column is not seen.
				values.add(new SubcolumnValue(val.getTime(), val.getTime() != 0 ? Color.parseColor("#00b7f3") : 0));
				mAxisValues.add(new AxisValue(num).setLabel(val.getMonth() + "—" + val.getDay()));
			}
			columns.add(new Column(values));
			num++;
		}
		ColumnChartData data = new ColumnChartData(columns);
		Axis axisX = new Axis();
		axisX.setValues(mAxisValues);
		data.setAxisXBottom(axisX.setTextColor(Color.parseColor("#747474")));
		// Y axis labels run from 0 to 180 in steps of 20.
		data.setAxisYLeft(Axis.generateAxisFromRange(0, 180, 20)
				.setHasLines(true).setTextColor(Color.parseColor("#747474")));
		return data;
	}

	protected void setData(String reponse) {
		// The third argument, 1, is the mode in which the parser writes the sum into
		// UserInfo.trend_week.
		LinkedHashMap<String, Trenditem> newlist = ParseJsonUtil.parsetrendpicList(reponse, list, 1);
		// The loading tip is hidden even when parsing yields null; the chart is then left without
		// data.
		loadView.hide();
		if (newlist != null) {
			chart.setColumnChartData(generateData(newlist));
			chart.setZoomEnabled(false);
			chart.setScrollEnabled(false);
			tv_time.setText("您本周累计治疗时长：" + MyApplication.getInstance().getUserInfo().getTrend_week() + "分钟");
		}
	}

	private HttpEventListener httpListener = new HttpEventListener() {

		@Override
		public void onComplete(String reponse, int reqindex) {
			if (reqindex == ClientApi.Trendpic_num) {
				setData(reponse);
			}
		}

		@Override
		public void onError(Exception exception, int reqindex) {
			// Only this request's failure shows the fail tip, but any error shows a toast while
			// the fragment is attached.
			if (reqindex == ClientApi.Trendpic_num)
				loadView.showLoadFail();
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
