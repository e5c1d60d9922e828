/*
 * Lets the user choose a category for a batch of music passed in as the parcelable "listMusic"
 * extra, and then queues the downloads. Categories come from DbSqlHelper for the current user's
 * uid, and a default category named after the uid is created when it is missing. A row tap marks
 * exactly one category as selected. The top-right text adds a category, and the download view
 * starts a ten-second progress dialog driven by Handler messages. When the dialog ends, every song
 * gets the chosen category id and each http song is handed to the load service. The activity then
 * opens the therapy schedule, sets an OK result and finishes.
 */
package com.dalralio.musictherapy.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalralio.musictherapy.ActivityJumpManager;
import com.dalralio.musictherapy.AppConst;
import com.dalralio.musictherapy.MyApplication;
import com.dalralio.musictherapy.R;
import com.dalralio.musictherapy.adapter.SelectClassifyAdapter;
import com.dalralio.musictherapy.db.DbSqlHelper;
import com.dalralio.musictherapy.model.DownloadFileInfo;
import com.dalralio.musictherapy.model.Localmusicmodel;
import com.dalralio.musictherapy.model.MusicClassifyInfo;
import com.dalralio.musictherapy.utils.AppUtils;
import com.dalralio.musictherapy.utils.DialogUtil;
import com.dalralio.musictherapy.widget.LoadTipView;
import com.dalralio.musictherapy.widget.TopBarView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The activity must be started with the "listMusic" extra, and it reports completion to its caller
 * through setResult.
 */
public class SelectClassify extends BaseActivity {
    private TopBarView top_bar;
    private ImageView iv_top_left;
    private TextView tv_top_right;
    private ListView localListView;
    /**
     * The adapter keeps a reference to this list, so setData refills it in place with clear/addAll
     * rather than replacing it.
     */
    private List<MusicClassifyInfo> list = new ArrayList<MusicClassifyInfo>();//分类列表
    private SelectClassifyAdapter adapter;
    private LoadTipView loadView;

    private Dialog myDialog;

    private LinearLayout view_download;
    /**
     * The user id also serves as the name of the default category and as the last folder of the
     * download path.
     */
    private String uid = "";//用户id（默认的分类名称）
    private String fileSavePath = "";
    private List<Localmusicmodel> listMusic = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_classify);
        // Without the extra, the activity shows an error toast and closes before any views are
        // bound or data is loaded.
        listMusic = getIntent().getParcelableArrayListExtra("listMusic");
        if (listMusic == null) {
            AppUtils.ShowToast(this, getString(R.string.message_error));
            finish();
        } else {
            uid = MyApplication.getInstance().getUserInfo().getUid();
            // For a uid of "42", files go to AppConst.musicDir + "/42".
            fileSavePath = AppConst.musicDir + "/" + uid;
            findview();
            loadView.showLoading();
            setData();
        }
    }

    private void findview() {
        top_bar = (TopBarView) findViewById(R.id.top_bar);
        top_bar.setTitle(getString(R.string.select_classify));
        iv_top_left = top_bar.getIv_left();
        iv_top_left.setImageResource(R.drawable.back);
        iv_top_left.setVisibility(View.VISIBLE);
        iv_top_left.setOnClickListener(viewOnClickListener);
        tv_top_right = top_bar.getTv_right();
        tv_top_right.setText(getText(R.string.app_classify));
        tv_top_right.setVisibility(View.VISIBLE);
        tv_top_right.setOnClickListener(viewOnClickListener);
        localListView = (ListView) findViewById(R.id.locallist);
        adapter = new SelectClassifyAdapter(this, list);
        localListView.setAdapter(adapter);
        localListView.setOnItemClickListener(itemClickListener);
        loadView = (LoadTipView) findViewById(R.id.loadView);
        // Reloading and pull-to-refresh on empty are turned off, so the list only changes through
        // setData.
        loadView.setCanLoadAgain(false);
        loadView.setEmptyCanPullRefresh(false);
        loadView.setRelevanceView(localListView);
        view_download = (LinearLayout) findViewById(R.id.view_download);
        view_download.setOnClickListener(viewOnClickListener);
    }

    /**
     * Reads the user's categories and makes sure the default one exists. Only the first row is
     * checked with isDefaultClassify, so the default category has to come first in the DbSqlHelper
     * result. After a successful insert the list is read again so the new row appears.
     */
    private void setData() {
        DbSqlHelper dbHelper = DbSqlHelper.getInstance(SelectClassify.this);
        List<MusicClassifyInfo> tsList = dbHelper.getMusicClassifyList(uid);
        boolean haveDefaultClassify = false;
        if (tsList != null && tsList.size() > 0) {
            if (tsList.get(0).isDefaultClassify(uid)) {
                haveDefaultClassify = true;
            }
        }
        if (!haveDefaultClassify) {
            String defaultClassifyName = uid;
            boolean isAddSuccess = dbHelper.addMusicClassify(uid, defaultClassifyName);
            if (isAddSuccess) {
                tsList = dbHelper.getMusicClassifyList(uid);
            }
        }
        // All items are replaced, so any earlier selection flags are lost after a category is
        // added.
        list.clear();
        list.addAll(tsList);
        if (list.size() != 0) {
            loadView.hide();
        } else {
            loadView.showEmpty(getString(R.string.classify_emply));
        }
        adapter.notifyDataSetChanged();
    }


    private View.OnClickListener viewOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == top_bar.getIv_left().getId()) {
                finishActivity();
            } else if (v.getId() == tv_top_right.getId()) {
                showDialogAdd();
            } else if (v.getId() == R.id.view_download) {
                toDnowloadList();
            }
        }
    };
    /**
     * Clears every selected flag before setting one, so at most one category is selected at a
     * time.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            AppUtils.printLog_d("TestA", "" + id);
            for (int i = 0; i < list.size(); i++) {
                list.get(i).setSelected(false);
            }
            // The clicked row's id, not its position argument, is used as the index into list.
            list.get((int)id).setSelected(true);
            adapter.notifyDataSetChanged();
        }
    };
    /**
     * -2 is the sentinel for "nothing selected". It is reset at the start of every toDnowloadList
     * call, and the Handler reads it when it assigns categories.
     */
    private int theClassifyId = -2;

    private void toDnowloadList() {
        theClassifyId = -2;
        // The first selected item wins; the click listener keeps only one selected.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).isSelected()) {
                theClassifyId = list.get(i).getId();
                break;
            }
        }
        // With no selection the user only gets a toast; otherwise the ten-second progress sequence
        // starts.
        if (theClassifyId == -2) {
            AppUtils.ShowToast(this, getString(R.string.no_select_classify));
        } else {
            showTipProgress();
        }
    }

    /**
     * Only songs whose path starts with "http" are queued; others return false. For example,
     * "/sdcard/a.mp3" is skipped. The file name is the local title plus "." + suffix, saved under
     * fileSavePath, and the song's keys travel with the download in extraData.
     */
    private boolean toDnowload(Localmusicmodel info) {
        if (!info.Getpath().startsWith("http")) {
            return false;
        }
        DownloadFileInfo downInfo = new DownloadFileInfo(info.getMkey(), info.Getpath(), info.Getlocaltitle(), "." + info.getSuffix());
        downInfo.setFileDir(fileSavePath);
        HashMap<String, Object> extraData = new HashMap<String, Object>();
        extraData.put("musicKey", info.getMkey());
        extraData.put("uid", info.getUid());
        extraData.put("musicId", info.getId());
        extraData.put("classifyId", info.getClassifyId());
        extraData.put("musicName", info.Getlocaltitle());
        extraData.put("musicSinger", info.Getartist());
        downInfo.setExtraData(extraData);
        MyApplication.getInstance().getLoadService().startLoadMp3(downInfo);
        return true;
    }

    /**
     * Any open add dialog is closed first. An empty name shows a tip and leaves the dialog open.
     * Otherwise the new category is inserted and setData reloads the list.
     */
    private void showDialogAdd() {
        if (myDialog != null && myDialog.isShowing()) {
            myDialog.dismiss();
        }
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_input, null);
        final EditText et_input = (EditText) view.findViewById(R.id.et_input);
        myDialog = DialogUtil.createOkCancleDialog1(view, this, true, getString(R.string.app_classify2), false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String classifyName = et_input.getText().toString().trim();
                if (classifyName.equals("")) {
                    AppUtils.ShowToast(SelectClassify.this, getString(R.string.app_classify_tip));
                } else {
                    myDialog.dismiss();
                    // This local uid shadows the field but is read from the same source,
                    // MyApplication's user info.
                    String uid = MyApplication.getInstance().getUserInfo().getUid();
                    DbSqlHelper.getInstance(SelectClassify.this).addMusicClassify(uid, classifyName);
                    setData();
                }
            }
        });
        myDialog.show();
    }

    private Dialog tipdialog;
    private ProgressBar load_progress = null;
    /**
     * 显示加载框
     */
    private void showTipProgress() {
        // Closes any earlier progress dialog first, so only one is ever shown.
        dismissTipProgress();
        View parentView = LayoutInflater.from(this).inflate(R.layout.gen_scheme_tip, null);
        load_progress = (ProgressBar) parentView.findViewById(R.id.load_progress);
        // A maximum of 10 matches the Handler, which moves one step per message and stops at arg1
        // == 10.
        load_progress.setMax(10);
        tipdialog = new Dialog(this, R.style.loading_dialog);
        tipdialog.setCancelable(false);
        tipdialog.setContentView(parentView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        // Together with setCancelable(false), swallowing Back on key-down keeps the dialog up
        // until the Handler ends the sequence.
        tipdialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getAction() == KeyEvent.ACTION_DOWN) {
                    return true;
                }
                return false;
            }
        });
        if (!tipdialog.isShowing()) {
            AppUtils.setScreenDark(this);
            tipdialog.show();
        }

        // The first tick carries arg1 = 1 and fires after one second.
        Message theMsg = new Message();
        theMsg.what = 1;
        theMsg.arg1 = 1;
        myHandler.sendMessageDelayed(theMsg, 1000);
    }
    /**
     * Each what == 1 message sets progress to arg1 and schedules arg1 + 1 one second later.
     * Messages therefore arrive with values 1 through 10 at about 1 through 10 seconds. The
     * message with value 10 closes the dialog, tags and queues the songs, and leaves the screen.
     */
    private Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {

                if (msg.arg1 == 10) {
                    if (load_progress != null) {
                        load_progress.setProgress(msg.arg1);
                    }
                    dismissTipProgress();
                    Localmusicmodel info = null;
                    for (int i = 0; i < listMusic.size(); i++) {
                        info = listMusic.get(i);
                        // Every song gets the chosen id before toDnowload, so the classifyId in
                        // each download's extraData is the selected category.
                        info.setClassifyId(theClassifyId);
                        toDnowload(info);
                    }
                    // The screen switches right after the downloads are queued, without waiting
                    // for them; the result is set before finish so the caller sees OK.
                    ActivityJumpManager.toTherapeuticSchedule(SelectClassify.this, 0, IndexFirstFragment.is_past);
                    setResult(ActivityJumpManager.resultCode_ok);
                    finish();
                } else {
                    if (load_progress != null) {
                        load_progress.setProgress(msg.arg1);
                    }
                    Message theMsg = new Message();
                    theMsg.what = 1;
                    theMsg.arg1 = msg.arg1 + 1;
                    myHandler.sendMessageDelayed(theMsg, 1000);
                }
            }
        }
    };

    /**
     * Any exception thrown while dismissing is swallowed, so calling this when the window is
     * already gone does not crash.
     */
    public void dismissTipProgress() {
        try {
            if (tipdialog != null && tipdialog.isShowing()) {
                tipdialog.dismiss();
            }
        } catch (Exception e) {
        }
    }
}
