/*
 * Shows two paged lists for one member, the test logs and the play logs, under two tabs that share
 * one pull-to-refresh list view. The member comes from the intent extra; when its vipId differs
 * from the signed-in one, isSelf turns false and every request also carries childId. Page numbers
 * and loading flags are held per tab in arrays indexed by TAB_TEST and TAB_PLAY, and each tab has
 * its own list and adapter. selectTab swaps the adapter and loads page 1 on a tab's first visit.
 * RequestList posts to the tab's URL and parses the reply with org.json into Record objects or
 * string maps. It touches the load tip view only when the reply's tab is still the visible one.
 */
package com.dalralio.musictherapy.activity;

import Bean.VipVo_Entity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dalralio.musictherapy.ActivityJumpManager;
import com.dalralio.musictherapy.MyApplication;
import com.dalralio.musictherapy.R;
import com.dalralio.musictherapy.adapter.RecordAdapter;
import com.dalralio.musictherapy.model.HZandDBInfo;
import com.dalralio.musictherapy.model.Record;
import com.dalralio.musictherapy.utils.StringUtils;
import com.dalralio.musictherapy.widget.LoadTipView;
import com.dalralio.musictherapy.widget.TopBarView;
import com.vondear.rxtool.view.RxToast;

import constants.Constants;
import constants.MACRO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 我的记录: the hearing test logs (testLog/list) and the play logs (playLog/list) of the member
 * passed under MACRO.NORMAL_OBJ (the signed-in member from the me tab, or a patient from the
 * doctor's patient list). A test log opens its results, without uploading them again.
 */
public class MyRecordActivity extends BaseActivity {

    /**
     * These values also index tables, lines, curPageIndex and curPageLoading, so they must stay 0
     * and 1.
     */
    private static final int TAB_TEST = 0;
    private static final int TAB_PLAY = 1;

    private TopBarView top_view;
    private TextView[] tables = new TextView[2];
    private View[] lines = new View[2];
    private PullToRefreshListView listView;
    private LoadTipView loadView;

    /**
     * Null when the intent has no extra; isSelf then stays true and this field is never read.
     */
    private VipVo_Entity vipVo_entity;
    // true when the records are the signed-in member's own
    private boolean isSelf = true;

    private int curTab = TAB_TEST;
    /**
     * Page number per tab, both starting at 1; each tab pages on its own.
     */
    private int[] curPageIndex = {1, 1};
    /**
     * Per-tab request guard, set in RequestList and cleared in onFinished.
     */
    private boolean[] curPageLoading = {false, false};

    private List<Record> testList = new ArrayList<Record>();
    private RecordAdapter testAdapter;
    /**
     * Each row holds the keys "date" and "minutes", which playAdapter binds to tv_date and
     * tv_minutes.
     */
    private List<Map<String, String>> playList = new ArrayList<Map<String, String>>();
    private SimpleAdapter playAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_record_activity);
        vipVo_entity = (VipVo_Entity) getIntent().getSerializableExtra(MACRO.NORMAL_OBJ);
        // isSelf turns false only when a vipId is given and it is not the signed-in member's own.
        // A missing vipId counts as self.
        if (vipVo_entity != null && vipVo_entity.getVipId() != null
                && !vipVo_entity.getVipId().equals(MyApplication.getInstance().getVipId())) {
            isSelf = false;
        }
        initView();
        // Runs after initView, because selectTab uses the tab views, the list view and the
        // adapters built there.
        selectTab(TAB_TEST);
    }

    private void initView() {
        top_view = (TopBarView) findViewById(R.id.top_view);
        // The nick is read only when isSelf is false, which needs vipVo_entity to be non-null, so
        // it cannot throw here.
        top_view.setTitle(isSelf ? "我的记录" : StringUtils.getStringValueEx(vipVo_entity.getNick()) + "的记录");
        top_view.getIv_left().setImageResource(R.drawable.back);
        top_view.getIv_left().setVisibility(View.VISIBLE);
        top_view.getIv_left().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });

        tables[0] = (TextView) findViewById(R.id.table_1);
        tables[1] = (TextView) findViewById(R.id.table_2);
        lines[0] = findViewById(R.id.table_line_1);
        lines[1] = findViewById(R.id.table_line_2);
        findViewById(R.id.view_table_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(TAB_TEST);
            }
        });
        findViewById(R.id.view_table_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(TAB_PLAY);
            }
        });

        listView = (PullToRefreshListView) findViewById(R.id.pull_lv);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(orderOnRefresh);
        listView.setOnItemClickListener(itemClick);
        testAdapter = new RecordAdapter(this, testList);
        playAdapter = new SimpleAdapter(this, playList, R.layout.play_record_item,
                new String[]{"date", "minutes"}, new int[]{R.id.tv_date, R.id.tv_minutes});

        loadView = (LoadTipView) findViewById(R.id.loadView);
        loadView.setCanLoadAgain(false);
        loadView.setEmptyCanPullRefresh(true);
        loadView.setRelevanceView(listView);
    }

    /**
     * Highlights the chosen tab and hides the other tab's underline. The shared list view then
     * gets that tab's adapter.
     */
    private void selectTab(int tab) {
        curTab = tab;
        for (int i = 0; i < 2; i++) {
            tables[i].setTextColor(i == tab ? 0xFF20A090 : 0xFF333333);
            lines[i].setVisibility(i == tab ? View.VISIBLE : View.INVISIBLE);
        }
        listView.setAdapter(tab == TAB_TEST ? testAdapter : playAdapter);
        int count = tab == TAB_TEST ? testList.size() : playList.size();
        // Only an empty tab loads page 1. Switching back to a tab that already has rows shows them
        // again without asking the server.
        if (count == 0) {
            loadView.showLoading();
            curPageIndex[tab] = 1;
            RequestList(tab, true);
        } else {
            loadView.hide();
        }
    }

    private AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Only test logs open a page. The list's header row is position 0.
            if (curTab != TAB_TEST || position < 1 || position > testList.size()) return;
            // Passes the Record and false to the results screen, with requestCode_to_testResults
            // as the request code.
            ActivityJumpManager.toTestResultsActivity(MyRecordActivity.this, ActivityJumpManager.requestCode_to_testResults,
                    testList.get(position - 1), false);
        }
    };

    private PullToRefreshBase.OnRefreshListener2 orderOnRefresh = new PullToRefreshBase.OnRefreshListener2() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase refreshView) {
            // The pull acts on whichever tab is visible at the time of the pull.
            curPageIndex[curTab] = 1;
            RequestList(curTab, true);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase refreshView) {
            // Example: on page 2 of the play tab, a pull-up asks for page 3.
            curPageIndex[curTab]++;
            RequestList(curTab, false);
        }
    };

    private void RequestList(final int tab, final boolean isRefreshDown) {
        if (MyApplication.getInstance() == null) return;
        // One request per list at a time; a pull made meanwhile is dropped.
        if (curPageLoading[tab]) {
            // With curPageIndex at 2, a pull-up raises it to 3 and, if dropped here, puts it back
            // to 2. A dropped pull-down needs no rollback.
            listView.onRefreshComplete();
            if (!isRefreshDown) curPageIndex[tab]--;
            return;
        }
        curPageLoading[tab] = true;

        // The tab picks the endpoint; both endpoints take the same paging parameters.
        String url = Constants.BASE_URL + (tab == TAB_TEST ? Constants.TESTLOG_LIST : Constants.PLAYLOG_LIST);
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("vipId", "" + MyApplication.getInstance().getVipId());
        params.addBodyParameter("vipToken", "" + MyApplication.getInstance().getToken());
        // A patient's records are asked for under the doctor's own session.
        if (!isSelf) {
            // childId is added only when isSelf is false, which needs vipVo_entity to be non-null.
            params.addBodyParameter("childId", vipVo_entity.getVipId());
        }
        params.addBodyParameter("pageSize", "20");
        params.addBodyParameter("page", "" + curPageIndex[tab]);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Called before the early returns, so the indicator stops on every outcome.
                listView.onRefreshComplete();
                JSONObject json = null;
                try {
                    // Text that is not JSON leaves json null and is shown as a load failure.
                    json = new JSONObject(result);
                } catch (Exception e) {
                }
                if (json == null) {
                    // The user may have switched tabs while the reply was on its way; the load tip
                    // belongs to the visible tab, so it is left alone for the other one.
                    if (tab == curTab) loadView.showEmpty("加载失败!");
                    return;
                }
                // Status 403 hands off to beforeExitCurApp, whichever tab the reply belongs to.
                if (json.optInt("statusCode") == 403) {
                    MyApplication.getInstance().beforeExitCurApp(MyRecordActivity.this);
                    return;
                }
                JSONObject page = json.optJSONObject("result");
                if (json.optInt("statusCode") != 200 || page == null) {
                    if (tab == curTab) loadView.showEmpty("加载失败! " + json.optString("message"));
                    return;
                }
                JSONArray items = page.optJSONArray("items");
                // A missing "items" array counts as zero items.
                int n = items == null ? 0 : items.length();
                // Clearing comes after the status checks, so a failed reply keeps the rows already
                // shown.
                if (isRefreshDown) {
                    if (tab == TAB_TEST) testList.clear();
                    else playList.clear();
                }
                for (int i = 0; i < n; i++) {
                    JSONObject item = items.optJSONObject(i);
                    // Entries that are not JSON objects are skipped, so n can be larger than the
                    // number of rows added.
                    if (item == null) continue;
                    if (tab == TAB_TEST) testList.add(toRecord(item));
                    else playList.add(toPlayRow(item));
                }
                // An empty page on pull-up undoes the increment, so the next pull-up asks for the
                // same page again.
                if (n == 0 && !isRefreshDown) {
                    curPageIndex[tab]--;
                    RxToast.success(MyRecordActivity.this, getString(R.string.l_no_more_data), Toast.LENGTH_SHORT, true).show();
                }
                // Both adapters are notified, so the adapter now attached is refreshed whichever
                // tab the reply was for.
                testAdapter.notifyDataSetChanged();
                playAdapter.notifyDataSetChanged();
                // The list has been updated, but the empty or hidden tip below is set only for the
                // visible tab.
                if (tab != curTab) return;
                int count = tab == TAB_TEST ? testList.size() : playList.size();
                if (count == 0) {
                    loadView.showEmpty(getString(R.string.no_detail));
                } else {
                    loadView.hide();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                listView.onRefreshComplete();
                // A failed pull-down empties that tab's list. A failed pull-up keeps the rows and
                // undoes the page increment.
                if (isRefreshDown) {
                    if (tab == TAB_TEST) testList.clear();
                    else playList.clear();
                    testAdapter.notifyDataSetChanged();
                    playAdapter.notifyDataSetChanged();
                    if (tab == curTab) loadView.showLoadFail();
                } else {
                    curPageIndex[tab]--;
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // xUtils calls this on every path, so the tab's guard is always released.
                curPageLoading[tab] = false;
            }
        });
    }

    /**
     * One test log as the results screen reads it: left_ear/right_ear are JSON texts
     * {"250":dB,...,"8000":dB}; left/right_volume and _frequency the tinnitus dB and Hz.
     */
    private Record toRecord(JSONObject item) {
        // optString gives "" and optDouble gives 0 for missing keys, so a sparse log still yields
        // a Record.
        Record record = new Record();
        record.setTime(item.optString("create_time"));
        record.setLeftRecord(toHZandDBList(item.optString("left_ear")));
        record.setRightRecord(toHZandDBList(item.optString("right_ear")));
        // HZandDBInfo is built with frequency first and level second, as in toHZandDBList.
        record.setTinnitusLeftInfo(new HZandDBInfo(item.optDouble("left_frequency", 0), item.optDouble("left_volume", 0)));
        record.setTinnitusRightInfo(new HZandDBInfo(item.optDouble("right_frequency", 0), item.optDouble("right_volume", 0)));
        return record;
    }

    /**
     * Points are taken in this order, whatever the key order in the ear's JSON.
     */
    private static final int[] FREQUENCIES = {250, 500, 1000, 2000, 4000, 8000};

    /**
     * Example: {"250":20,"1000":35,"3000":40} yields (250,20) and (1000,35); 3000 is not in
     * FREQUENCIES and is ignored. Text that is not JSON yields an empty list.
     */
    private ArrayList<HZandDBInfo> toHZandDBList(String earJson) {
        ArrayList<HZandDBInfo> list = new ArrayList<HZandDBInfo>();
        if (StringUtils.isNull(earJson)) return list;
        try {
            JSONObject points = new JSONObject(earJson);
            for (int hz : FREQUENCIES) {
                if (points.has("" + hz)) {
                    list.add(new HZandDBInfo(hz, points.optDouble("" + hz, 0)));
                }
            }
        } catch (Exception e) {
        }
        return list;
    }

    /**
     * One day of play: the day and the minutes played.
     */
    private Map<String, String> toPlayRow(JSONObject item) {
        Map<String, String> row = new HashMap<String, String>();
        row.put("date", item.optString("day"));
        // The minutes come from "play_minuteEx" and are 0 when that key is missing.
        row.put("minutes", "治疗时长:" + item.optInt("play_minuteEx") + "分钟");
        return row;
    }
}
