/*
 * Base activity that keeps the screen on, closes itself when any component sends the FinishAction
 * broadcast, does not save instance state, and intercepts some keys. onCreate registers the finish
 * receiver and onDestroy unregisters it, so each live instance of a subclass holds one
 * registration. Back goes through finishActivity to get a slide-out animation. Volume keys are
 * swallowed with a warning toast while the application reports that music is playing.
 */
package com.dalralio.musictherapy.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.dalralio.musictherapy.MyApplication;
import com.dalralio.musictherapy.R;
import com.vondear.rxtool.view.RxToast;

public class BaseFragmentActivity extends FragmentActivity{


    //全局广播，关闭所有界面
    public final static String FinishAction = "musictherapy_FinishAction";
    private FinishBroadcastReceiver mFinishBroadcastReceiver;





    /**
     * 销毁时注销关闭界面的广播
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // The null check covers the case where the receiver was never created.
        if (mFinishBroadcastReceiver != null)
        {
            this.unregisterReceiver(mFinishBroadcastReceiver);
        }
    }

    @Override
    protected void onCreate(Bundle arg0) {

        // The keep-screen-on flag is added before super.onCreate, so the window has it from the
        // start.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(arg0);
        SetFinishBroadcastReceiver();

    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // 不保存界面状态
    }

    private void SetFinishBroadcastReceiver()
    {
        // 注册关闭界面的广播事件
        mFinishBroadcastReceiver = new FinishBroadcastReceiver();
        IntentFilter finishFilter = new IntentFilter();
        finishFilter.addAction(FinishAction);
        this.registerReceiver(mFinishBroadcastReceiver, finishFilter);
    }

    private class FinishBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (FinishAction.equals(action)) {
                finish();
            }
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent e) {
        // Back does not return here, so after finishActivity runs, control still falls through to
        // super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishActivity();
        }

        // 音乐播放时禁止调节音量
        if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) && MyApplication.getInstance().isMusicPlaying()) {
            RxToast.warning(getApplicationContext(), getString(R.string.no_adjust_volume), Toast.LENGTH_SHORT, true).show();

            // Returning true consumes the volume key, so the system volume does not change while
            // music plays.
            return true;
        }


        return super.onKeyDown(keyCode, e);
    }

    /**
     * 销毁当前界面
     */
    public void finishActivity() {
        finish();
        // The transition call must follow finish so that the left-in/right-out animation replaces
        // the default exit transition.
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }
}
