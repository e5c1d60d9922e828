package com.dalralio.musictherapy.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.dalralio.musictherapy.R;

import org.xutils.x;

import constants.Constants;

/**
 * Base of the main tabs' fragments: the view comes from the class's @ContentView and its
 * @ViewInject/@Event members are bound by xUtils.
 */
public class BaseFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return x.view().inject(this, inflater, container);
    }

    /**
     * 显示加载框
     */
    public void showProgress() {
        Constants.showProgress(getActivity(), getString(R.string.loading));
    }

    /**
     * 关闭加载框
     */
    public void hideProgress() {
        Constants.dismissProgress();
    }
}
