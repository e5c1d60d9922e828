/*
 * A feedback form that sends trimmed, non-blank text with the user's uid by HTTP POST while a
 * progress dialog shows. The activity is its own HTTP listener. It dismisses the progress on
 * completion or error. On success it toasts and finishes. On failure it shows the server's reason,
 * or a default message when that reason is empty. A network exception and any other error get
 * different toasts.
 */
package com.dalralio.musictherapy.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.dalralio.musictherapy.MyApplication;
import com.dalralio.musictherapy.R;
import com.dalralio.musictherapy.business.ClientApi;
import com.dalralio.musictherapy.business.HttpEventListener;
import com.dalralio.musictherapy.business.NetWorkException;
import com.dalralio.musictherapy.model.SimpleReturn;
import com.dalralio.musictherapy.utils.AppUtils;
import com.dalralio.musictherapy.utils.ParseJsonUtil;
import com.dalralio.musictherapy.utils.StringUtils;
import com.dalralio.musictherapy.widget.TopBarView;

public class FeedbackActivity extends BaseActivity implements HttpEventListener {
    private TopBarView topbar;
    private EditText ed;
    private TextView post;
    /**
     * Set by checkETInfo and read by toFeedback, so validation must run before the request is
     * built.
     */
    private String feedbackText = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback);
        initView();
    }

    private void initView() {
        topbar = (TopBarView) findViewById(R.id.top_bar);
        topbar.setTitle(getString(R.string.feedback));
        topbar.getIv_left().setVisibility(View.VISIBLE);
        // The back handler is registered on the top bar and again directly on its left image. Both
        // route to viewClick.
        topbar.setLeftImgVListener(viewClick);
        ed = (EditText) findViewById(R.id.edit);
        post = (TextView) findViewById(R.id.post);
        topbar.getIv_left().setOnClickListener(viewClick);
        post.setOnClickListener(viewClick);
    }

    private View.OnClickListener viewClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The back image is checked first, and other ids go to the switch. Only the post
            // button is handled there.
            if (v.getId() == topbar.getIv_left().getId()) {
                finishActivity();
            } else {
                switch (v.getId()) {

                    case R.id.post:
                        if (checkETInfo()) {
                            AppUtils.hiddenSoftInput(FeedbackActivity.this, ed);
                            toFeedback();
                        }
                        break;
                }
            }
        }
    };

    private boolean checkETInfo() {
        // The text is trimmed first, so input of only whitespace fails the StringUtils.isNull
        // check and shows the no-data toast.
        feedbackText = ed.getText().toString().trim();
        boolean check = true;
        if (StringUtils.isNull(feedbackText)) {
            check = false;
            AppUtils.ShowToast(this, getString(R.string.feedback_input_nodata));
        }
        return check;
    }

    private void toFeedback() {
        AppUtils.showProgress(this, getString(R.string.wait));
        RequestParams params = new RequestParams();
        params.put("uid", MyApplication.getInstance().getUserInfo().getUid());
        params.put("message", feedbackText);
        // FeedBack_num is the request index passed back to onComplete, which ignores responses
        // with any other index.
        ClientApi.httpPostRequest(ClientApi.Geturl("FeedBack"), ClientApi.FeedBack_num, params, this);
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onComplete(String reponse, int reqindex) {
        // This dismisses the progress dialog opened in toFeedback, whatever the response says.
        AppUtils.dismissProgress();
        if (reqindex == ClientApi.FeedBack_num) {
            SimpleReturn simpleReturn = ParseJsonUtil.parseSimpleReturn(reponse);
            if (simpleReturn.isSuccess()) {
                AppUtils.ShowToast(this, getString(R.string.feedback_success));
                this.finish();



            } else {
                // The server's failure reason is shown when present. An empty reason falls back to
                // the generic feedback_fail text.
                String fallStr = simpleReturn.getFallReason();
                if (StringUtils.isNull(fallStr)) {
                    AppUtils.ShowToast(this, getString(R.string.feedback_fail));
                } else {
                    AppUtils.ShowToast(this, fallStr);
                }
            }
        }
    }

    @Override
    public void onError(Exception e, int i) {
        AppUtils.dismissProgress();
        // A NetWorkException shows the no-network message. Every other exception shows the
        // connection-failure message.
        if (e instanceof NetWorkException) {
            AppUtils.ShowToast(FeedbackActivity.this, getString(R.string.not_network));
        } else {
            AppUtils.ShowToast(FeedbackActivity.this, getString(R.string.link_fall));
        }

    }
}
