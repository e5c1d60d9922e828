/*
 * Builds a dialog from dialog_select_sex with woman, man and cancel text views and places it at
 * the bottom of the screen. Here only cancel gets a listener, and it closes the dialog through
 * cancel(). Callers fetch the woman and man views through the getters and attach their own click
 * handlers. Each constructor first hands the context to RxDialog and then runs initView, so the
 * views exist once construction returns.
 */
package com.dalralio.musictherapy.dialog;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dalralio.musictherapy.R;
import com.vondear.rxui.view.dialog.RxDialog;

/**
 * 选取性别选择框
 *
 */
public class RxDialogChooseSex extends RxDialog {
    private TextView tv_man;
    private TextView tv_woman;
    private TextView tv_cancel;

    public RxDialogChooseSex(Activity context) {
        super(context);
        initView(context);
    }

    /**
     * Fragment.getContext() is null while the fragment is not attached, so build this only from an
     * attached fragment.
     */
    public RxDialogChooseSex(Fragment context) {
        super(context.getContext());
        initView(context);
    }

    public RxDialogChooseSex(Activity context, int themeResId) {
        super(context, themeResId);
        initView(context);
    }

    public RxDialogChooseSex(Fragment context, int themeResId) {
        super(context.getContext(), themeResId);
        initView(context);
    }

    /**
     * The returned view has no click listener until the caller sets one.
     */
    public TextView getWomanView() {
        return tv_woman;

    }

    public TextView getManView() {
        return tv_man;
    }

    public TextView getCancelView() {
        return tv_cancel;
    }


    /**
     * Inflates with the dialog's own getContext(), not the argument; the argument only selects
     * this overload.
     */
    private void initView(Activity context) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_select_sex, null);

        tv_woman = (TextView) view.findViewById(R.id.tv_woman);
        tv_man = (TextView) view.findViewById(R.id.tv_man);
        tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });

        setContentView(view);

        // mLayoutParams is inherited from RxDialog; Gravity.BOTTOM puts the dialog at the bottom
        // edge.
        mLayoutParams.gravity = Gravity.BOTTOM;
    }

    /**
     * Same steps as the Activity overload, giving the same views and cancel behaviour.
     */
    private void initView(Fragment context) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_select_sex, null);

        tv_woman = (TextView) view.findViewById(R.id.tv_woman);
        tv_man = (TextView) view.findViewById(R.id.tv_man);
        tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });

        setContentView(view);

        mLayoutParams.gravity = Gravity.BOTTOM;
    }
}
