package com.dalralio.musictherapy.activity;

import android.widget.BaseAdapter;
import android.widget.SimpleAdapter;

import com.dalralio.musictherapy.R;
import com.dalralio.musictherapy.business.ClientApi;
import com.dalralio.musictherapy.utils.DateTimeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 治疗记录: one patient's treatment records (junior_play_info), for the doctor's patient page:
 * each row is a day (dateline, unix seconds) and the minutes treated that day (duration).
 * Page-based from 1; a pull-down reloads page 1, a pull-up asks for the next page.
 */
public final class TreatRecordFragment extends PatientRecordFragment<Map<String, String>> {

	public TreatRecordFragment() {
		super(R.layout.treat_record_fragment, 54);
	}

	public static TreatRecordFragment newInstance(String uid, String cuid) {
		return withArgs(new TreatRecordFragment(), uid, cuid);
	}

	@Override
	String url() {
		return ClientApi.new_TreatRecord;
	}

	@Override
	BaseAdapter newAdapter() {
		return new SimpleAdapter(mActivity, list, R.layout.play_record_item,
				new String[]{"date", "minutes"}, new int[]{R.id.tv_date, R.id.tv_minutes});
	}

	/**
	 * {err_code, data:[{dateline, duration}]}
	 */
	@Override
	List<Map<String, String>> parse(String jsonStr) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		try {
			JSONArray data = new JSONObject(jsonStr).optJSONArray("data");
			for (int i = 0; data != null && i < data.length(); i++) {
				JSONObject item = data.optJSONObject(i);
				if (item == null) continue;
				Map<String, String> row = new HashMap<String, String>();
				row.put("date", DateTimeUtil.timemFormate(item.optString("dateline")));
				row.put("minutes", "治疗时长:" + item.optString("duration", "0") + "分钟");
				rows.add(row);
			}
		} catch (Exception e) {
		}
		return rows;
	}
}
