/*
 * Builds a white, round-cornered confirm dialog in code: a bold centered title, an optional
 * caller-supplied content view, a divider and a row of buttons. Both public factories create a
 * title-less Dialog through newDialog and then lay it out through build. They differ only in where
 * the cancel behavior comes from: a built-in dismiss in createOkCancleDialog1, or the caller's
 * listener in createOkCancleDialog2. Neither factory dismisses the dialog when OK is tapped, so
 * okListener must do that itself if the dialog should close.
 */
package com.dalralio.musictherapy.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 确定/取消提示框：标题、调用者给的内容视图、底部按钮。返回的Dialog未显示，由调用者show()。
 */
public class DialogUtil {

    /**
     * @param content    内容视图
     * @param showCancel 是否显示"取消"按钮（点击关闭对话框）
     * @param title      标题
     * @param cancelable 返回键能否关闭对话框
     * @param okListener "确定"按钮的点击
     */
    public static Dialog createOkCancleDialog1(View content, Context context, boolean showCancel, String title,
                                              boolean cancelable, View.OnClickListener okListener) {
        final Dialog dialog = newDialog(context);
        View.OnClickListener cancelListener = null;
        // A cancel listener exists only when showCancel is true, and build adds the cancel button
        // only for a non-null listener, so false yields a single OK button.
        if (showCancel) {
            cancelListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            };
        }
        build(dialog, context, content, title, okListener, cancelListener);
        // This is set after build. Passing false stops the back key from closing the dialog, which
        // leaves the buttons as the way out.
        dialog.setCancelable(cancelable);
        return dialog;
    }

    /**
     * @param content        内容视图
     * @param title          标题
     * @param okListener     "确定"按钮的点击
     * @param cancelListener "取消"按钮的点击
     */
    public static Dialog createOkCancleDialog2(View content, Context context, String title,
                                              View.OnClickListener okListener, View.OnClickListener cancelListener) {
        Dialog dialog = newDialog(context);
        // The cancel button appears only if cancelListener is non-null, and the dialog keeps its
        // default cancelable setting.
        build(dialog, context, content, title, okListener, cancelListener);
        return dialog;
    }

    private static Dialog newDialog(Context context) {
        Dialog dialog = new Dialog(context);
        // Window features must be requested before content is set, which is why this runs before
        // build calls setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    private static void build(Dialog dialog, Context context, View content, String title,
                              View.OnClickListener okListener, View.OnClickListener cancelListener) {
        int pad = LocalDisplay.dip2px(context, 16);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // The rounded white background sits on root; the window's own background is made
        // transparent further down so these corners stay visible.
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(LocalDisplay.dip2px(context, 8));
        root.setBackground(bg);

        TextView tvTitle = new TextView(context);
        tvTitle.setText(title);
        tvTitle.setTextSize(18);
        tvTitle.setTextColor(Color.BLACK);
        tvTitle.setTypeface(Typeface.DEFAULT_BOLD);
        tvTitle.setGravity(Gravity.CENTER);
        tvTitle.setPadding(pad, pad, pad, pad / 2);
        root.addView(tvTitle, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // content is added directly to root, so it must not already have a parent, because addView
        // throws in that case.
        if (content != null) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMargins(pad, pad / 2, pad, pad);
            root.addView(content, lp);
        }

        View line = new View(context);
        line.setBackgroundColor(0xffdddddd);
        root.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        // Buttons are 0 wide with weight 1, so they share the row equally. With cancel shown, the
        // row holds two halves separated by a 1 px line; otherwise it holds one full-width OK
        // button.
        if (cancelListener != null) {
            buttons.addView(newButton(context, "取消", Color.GRAY, cancelListener),
                    new LinearLayout.LayoutParams(0, LocalDisplay.dip2px(context, 48), 1));
            View vline = new View(context);
            vline.setBackgroundColor(0xffdddddd);
            buttons.addView(vline, new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // A null okListener leaves the OK button doing nothing when tapped.
        buttons.addView(newButton(context, "确定", 0xff3f9fe0, okListener),
                new LinearLayout.LayoutParams(0, LocalDisplay.dip2px(context, 48), 1));
        root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // The width is 80% of the screen width in pixels, so a 1080 px screen gives 864 px;
            // the height wraps the content.
            int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.8f);
            window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private static TextView newButton(Context context, String text, int color, View.OnClickListener listener) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextSize(16);
        tv.setTextColor(color);
        tv.setGravity(Gravity.CENTER);
        tv.setOnClickListener(listener);
        return tv;
    }
}
