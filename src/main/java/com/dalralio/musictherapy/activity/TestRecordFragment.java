package com.dalralio.musictherapy.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;

import com.dalralio.musictherapy.ActivityJumpManager;
import com.dalralio.musictherapy.R;
import com.dalralio.musictherapy.adapter.RecordAdapter;
import com.dalralio.musictherapy.business.ClientApi;
import com.dalralio.musictherapy.model.Record;
import com.dalralio.musictherapy.utils.ParseJsonUtil;

import java.util.List;

/**
 * 测试记录: one patient's hearing test records (junior_test_info), for the doctor's patient page.
 * Page-based from 1; a pull-down reloads page 1, a pull-up asks for the next page. A record
 * opens its results, without uploading them.
 */
public final class TestRecordFragment extends PatientRecordFragment<Record> {

	public TestRecordFragment() {
		super(R.layout.test_record_fragment, 15);
	}

	public static TestRecordFragment newInstance(String uid, String cuid) {
		return withArgs(new TestRecordFragment(), uid, cuid);
	}

	@Override
	String url() {
		return ClientApi.new_TestRecord;
	}

	@Override
	BaseAdapter newAdapter() {
		return new RecordAdapter(mActivity, list);
	}

	@Override
	List<Record> parse(String reponse) {
		return ParseJsonUtil.parseRecordfragment(reponse);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		pull_lv.setOnItemClickListener(itemClick);
		return view;
	}

	private OnItemClickListener itemClick = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
			// The pull-to-refresh list counts its header row as position 0.
			if (position < 1 || position > list.size()) return;
			ActivityJumpManager.toTestResultsActivity(mActivity, ActivityJumpManager.requestCode_to_testResults,
					list.get(position - 1), false);
		}
	};
}
