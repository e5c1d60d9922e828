package com.dalralio.musictherapy.activity;

import android.app.Activity;
import android.os.Bundle;

import com.dalralio.musictherapy.R;

import org.xutils.x;

import constants.Constants;

/**
 * Base of the app's screens. On top of BaseFragmentActivity (keep-screen-on, finish broadcast,
 * volume lock while playing, finishActivity) it injects the xUtils @ContentView/@ViewInject/@Event
 * annotations, keeps the screen in mActivity and shows a modal loading dialog.
 */
public class BaseActivity extends BaseFragmentActivity {

    protected Activity mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        // Sets the @ContentView layout (when the class has one) and binds the annotated fields and
        // click handlers; subclasses that call setContentView themselves have no annotations.
        x.view().inject(this);
    }

    /**
     * 显示加载框
     */
    public void showProgress() {
        Constants.showProgress(this, getString(R.string.loading));
    }

    /**
     * 关闭加载框
     */
    public void hideProgress() {
        Constants.dismissProgress();
    }
}
