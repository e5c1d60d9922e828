/*
 * Lists the patients of the logged-in VIP from the server, 20 per page, filtered by the search
 * text, in a pull-to-refresh list. Tapping a row opens MyRecordActivity with that entity. Each
 * edit of the search box, each pull-down and each click on the all/search label reloads page 1 and
 * replaces the rows, while a pull-up fetches the next page and appends it. The curPageLoading flag
 * keeps one request in flight at a time, and onFinished catches up on text typed in the meantime.
 * The activity also listens on EventBus and ends the app when an exit event arrives.
 */
package com.dalralio.musictherapy.activity;

import Bean.MusicVo_Entity;
import Bean.VipVo_Entity;
import Bean.VipVo_Entity_ResultP;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dalralio.musictherapy.MyApplication;
import com.dalralio.musictherapy.R;
import com.dalralio.musictherapy.utils.DateTimeUtil;
import com.dalralio.musictherapy.utils.StringUtils;
import com.dalralio.musictherapy.widget.LoadTipView;
import com.dalralio.musictherapy.widget.TopBarView;
import com.vondear.rxtool.view.RxToast;

import constants.Constants;
import constants.MACRO;

import eventbus.Event;
import eventbus.MainEvent_ExitApp;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class PatientsSearchActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Registration here is paired with unregister in onDestroy, so the bus stops delivering
		// events to a destroyed activity.
		EventBus.getDefault().register(this);
		setContentView(R.layout.patients_search_activity);

		initView();
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	private void initView() {
		edittext_search = (EditText) findViewById(R.id.edittext_search);
		// Every change to the text, including each keystroke, starts a page-1 request through the
		// watcher below.
		edittext_search.addTextChangedListener(watcher);

		textview_all = (TextView) findViewById(R.id.textview_all);

		{
			top_bar = (TopBarView) findViewById(R.id.top_view);
			top_bar.setTitle("我的患者");

			iv_top_left = top_bar.getIv_left();
			iv_top_left.setImageResource(R.drawable.back);
			iv_top_left.setVisibility(View.VISIBLE);

			iv_top_left.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}

		listView = (PullToRefreshListView) findViewById(R.id.pull_lv);
		// BOTH enables pull-down and pull-up, which map to the two callbacks of orderOnRefresh.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		adapter = new MyAdapter(PatientsSearchActivity.this, R.layout.patients_list_item);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(orderOnRefresh);
		listView.setOnItemClickListener(itemClick);
		loadView = (LoadTipView) findViewById(R.id.loadView);
		loadView.setCanLoadAgain(false);
		loadView.setEmptyCanPullRefresh(true);
		loadView.setRelevanceView(listView);
		// The adapter was just created, so this branch always runs, and the first load uses an
		// empty search string.
		if (adapter.getCount() == 0) {
			loadView.showLoading();
			RequestChildrenList(true, "");
		}

		textview_all.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Like a pull-down, this restarts at page 1 with whatever text is in the box.
				curPageIndex = 1;
				RequestChildrenList(true, edittext_search.getText().toString());
			}
		});
	}

	private AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
			// The pull-to-refresh list puts a header row before the data, so list position 1 is
			// adapter item 0.
			VipVo_Entity obj = adapter.getItem(position - 1);
			if (obj == null)
				return;

			{
				Intent intent = new Intent(PatientsSearchActivity.this, MyRecordActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable(MACRO.NORMAL_OBJ, obj);
				intent.putExtras(bundle);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		}
	};

	private PullToRefreshBase.OnRefreshListener2 orderOnRefresh = new PullToRefreshBase.OnRefreshListener2() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase baseView) {
			curPageIndex = 1;
			RequestChildrenList(true, edittext_search.getText().toString());
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase refreshView) {
			// curPageIndex is not changed here; the request asks for the following page and
			// onSuccess counts it only if rows come back.
			RequestChildrenList(false, edittext_search.getText().toString());
		}
	};

	/**
	 * Holds the loaded patient entities; rows are refilled from getItem on each getView call.
	 */
	public class MyAdapter extends ArrayAdapter<VipVo_Entity> {
		private int resourceId;
		Context mContext;
		LayoutInflater mLayoutInflater;

		public MyAdapter(Context context, int textViewResourceId) {
			super(context, textViewResourceId);
			resourceId = textViewResourceId;
			mContext = context;
			mLayoutInflater = LayoutInflater.from(mContext);
		}

		public void clearAllData() {
			this.clear();
		}

		public void deleteItem(MusicVo_Entity obj) {
			if (obj == null)
				return;
			for (int i = 0; i < getCount(); i++) {
			}

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			VipVo_Entity entity = getItem(position);
			// A row is inflated only when no recycled view is given; the image and all three texts
			// are set on every call, so a reused row never shows an earlier patient.
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(resourceId, parent, false);
			}

			display((ImageView) convertView.findViewById(R.id.imageview_head), entity.getIcon(), true);
			TextView textview_des1 = (TextView) convertView.findViewById(R.id.textview_des1);
			TextView textview_des2 = (TextView) convertView.findViewById(R.id.textview_des2);
			TextView textview_des3 = (TextView) convertView.findViewById(R.id.textview_des3);
			textview_des1.setText(StringUtils.getStringValueEx(entity.getNick()));
			textview_des2.setText("注册时间:"
					+ DateTimeUtil.GetDateStr(entity.getReg_time(), "yyyy-MM-dd HH:mm:ss"));
			textview_des3.setText("最后登录时间:" + DateTimeUtil.transferLongToDate(
					"yyyy-MM-dd HH:mm:ss", entity.getLast_login()));

			return convertView;
		}

		/**
		 * 根据网络地址显示头像
		 *
		 * @param imageView
		 * @param url
		 * @param isCircular
		 */
		private void display(ImageView imageView, String url, boolean isCircular) {
			// Shows the avatar cropped to fill the view, circular when asked, with the launcher
			// icon shown while loading and when loading fails.
			ImageOptions options = new ImageOptions.Builder()
					.setImageScaleType(ImageView.ScaleType.CENTER_CROP).setCircular(isCircular).setCrop(true)
					.setLoadingDrawableId(R.drawable.ic_launcher).setFailureDrawableId(R.drawable.ic_launcher).build();

			x.image().bind(imageView, url, options);
		}
	}

	@Subscribe
	public void onEventMainThread(Event event) {
		System.out.println("onEventMainThread() ..........");

		if (event == null)
			return;

		// finish closes this screen and System.exit then ends the whole process.
		if (event instanceof MainEvent_ExitApp) {
			finish();
			System.exit(0);
		}
	}

	private void RequestChildrenList(final boolean isRefreshDown, final String searchStr) {
		// Without an application instance there is no VIP id or token, so no request is sent.
		if (MyApplication.getInstance() == null)
			return;

		// A call made while a request is running is dropped; onFinished clears the flag and reruns
		// the search if the text changed in the meantime.
		if (curPageLoading)
			return;
		curPageLoading = true;

		String requrl = Constants.BASE_URL + Constants.VIP_CHILDREN;
		RequestParams params = new RequestParams(requrl);
		params.addBodyParameter("vipId", "" + MyApplication.getInstance().getVipId());
		params.addBodyParameter("vipToken", "" + MyApplication.getInstance().getToken());
		params.addBodyParameter("pageSize", "20");
		// a pull-up asks for the next page and counts it once its rows arrive
		params.addBodyParameter("page", "" + (isRefreshDown ? curPageIndex : curPageIndex + 1));
		// The same text is sent as mobile, nick and note, so the server can match on any of the
		// three.
		params.addBodyParameter("mobile", searchStr);
		params.addBodyParameter("nick", searchStr);
		params.addBodyParameter("note", searchStr);

		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				// The date format is only used when Gson parses date fields in the response.
				Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
				VipVo_Entity_ResultP response = null;
				// A parse failure leaves response null and is shown as a load failure below.
				try {
					response = gson.fromJson(result, VipVo_Entity_ResultP.class);
				} catch (Exception e) {
				}

				if (response == null) {
					loadView.showEmpty("加载失败!");
					return;
				}

				// 403 is passed to beforeExitCurApp and no list update is made.
				if (response.getStatusCode() == 403) {
					MyApplication.getInstance().beforeExitCurApp(PatientsSearchActivity.this);
					return;
				}

				if (response.getStatusCode() != 200) {
					loadView.showEmpty("加载失败! " + response.getMessage());
					return;
				}

				if (response.getResult() == null) {
					loadView.showEmpty("加载失败! " + response.getMessage());
					return;
				}

				if (response.getResult().getItems() == null) {
					loadView.showEmpty("暂无信息!");
					return;
				}

				// Old rows are cleared only once a usable page has arrived, so a bad response
				// keeps the current list.
				if (isRefreshDown) {
					adapter.clearAllData();
				}

				if (response.getResult().getItems().length > 0) {
					// For example, with curPageIndex 3 a pull-up asks for page 4; the index
					// becomes 4 only if that page has rows, so an empty page leaves it at 3 and
					// the next pull-up asks for page 4 again.
					if (!isRefreshDown)
						++curPageIndex;
					for (int i = 0; i < response.getResult().getItems().length; i++) {
						adapter.add(response.getResult().getItems()[i]);
					}

				} else {
					// An empty page on pull-up shows a no-more-data toast and leaves the list as
					// it is.
					if (!isRefreshDown) {
						RxToast.success(PatientsSearchActivity.this, getString(R.string.l_no_more_data), Toast.LENGTH_SHORT, true).show();
					}
				}
				adapter.notifyDataSetChanged();
				listView.onRefreshComplete();

				// Empty or not, the tip view is set from the final row count.
				if (adapter.getCount() == 0)
					loadView.showEmpty(getString(R.string.no_detail));
				else
					loadView.hide();
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// A failed refresh clears the list and shows the failure view; a failed pull-up
				// keeps the rows already shown.
				if (isRefreshDown) {
					adapter.clear();
					adapter.notifyDataSetChanged();
					loadView.showLoadFail();
				}

				listView.onRefreshComplete();
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {
			}

			@Override
			public void onFinished() {
				// onFinished runs after success, error or cancel, so the flag is always released
				// and the guard at the top of RequestChildrenList cannot stay stuck.
				curPageLoading = false;
				listView.onRefreshComplete();
				// text typed while a request ran is searched once it ends
				if (!searchStr.equals(edittext_search.getText().toString())) {
					curPageIndex = 1;
					RequestChildrenList(true, edittext_search.getText().toString());
				}
			}
		});
	}

	private TopBarView top_bar;
	private ImageView iv_top_left;
	private EditText edittext_search;
	private TextView textview_all;
	private MyAdapter adapter;
	private PullToRefreshListView listView;
	private LoadTipView loadView;
	/**
	 * Number of the last page whose rows are in the adapter; page 1 is the first.
	 */
	private int curPageIndex = 1;
	private boolean curPageLoading = false;

	private TextWatcher watcher = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable s) {

			// The label reads one text for a blank box and another once something is typed, since
			// a click then either lists everything or runs the search.
			if (StringUtils.isBlank(edittext_search.getText().toString())) {
				textview_all.setText("全部");
			}else {
				textview_all.setText("搜索");
			}
			curPageIndex = 1;
			RequestChildrenList(true, edittext_search.getText().toString());
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}
	};

}
