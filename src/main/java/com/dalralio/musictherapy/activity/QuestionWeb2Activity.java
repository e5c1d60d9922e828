package com.dalralio.musictherapy.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.dalralio.musictherapy.ActivityJumpManager;
import com.dalralio.musictherapy.MyApplication;
import com.dalralio.musictherapy.R;
import com.dalralio.musictherapy.widget.TopBarView;

import constants.Constants;

/**
 * 耳鸣评估: the questionnaire web page (Constants.BASE_URL_H5) for the signed-in member, who is
 * named to the page by vipId and vipToken. Started for a result (request 10); closing it returns
 * ActivityJumpManager.resultCode_ok (100), as the callers of the older native questionnaire
 * expect once it was answered.
 */
public class QuestionWeb2Activity extends BaseActivity {

    private TopBarView top_view;
    private ProgressBar load_progress;
    private WebView myWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.question_web2_activity);
        findview();
        myWebView.loadUrl(Constants.BASE_URL_H5 + "?vipId=" + MyApplication.getInstance().getVipId()
                + "&vipToken=" + MyApplication.getInstance().getToken());
    }

    private void findview() {
        top_view = (TopBarView) findViewById(R.id.top_view);
        top_view.setTitle("耳鸣评估");
        top_view.getIv_left().setImageResource(R.drawable.back);
        top_view.getIv_left().setVisibility(View.VISIBLE);
        top_view.setLeftImgVListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });

        load_progress = (ProgressBar) findViewById(R.id.load_progress);
        myWebView = (WebView) findViewById(R.id.question_webview);
        WebPages.setUp(myWebView, load_progress);
    }

    private void close() {
        setResult(ActivityJumpManager.resultCode_ok);
        finishActivity();
    }

    // 监听返回按钮: back within the questionnaire's pages first, then close
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (myWebView.canGoBack()) {
                myWebView.goBack();
            } else {
                close();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        myWebView.clearCache(true);
        super.onDestroy();
    }
}
