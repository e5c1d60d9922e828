/*
 * Groups stateless static helpers used by screens: toasts and logging, the shared progress dialog
 * (handed to Constants), dp-to-pixel conversion, page-indicator dots, keyboard and window tweaks,
 * version lookup, Base64 and phone-number checks. Two methods work together: newPoint builds and
 * returns the dot array, and noneselsect later re-highlights that same array. newPoint also uses
 * dip2px for its default spacing. The compiled phone pattern is the only field and is never
 * changed.
 */
package com.dalralio.musictherapy.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalralio.musictherapy.R;

import java.io.UnsupportedEncodingException;
import java.util.regex.Pattern;

import constants.Constants;

/**
 * 通用工具：提示、日志、加载框、尺寸换算、页面指示点等。
 */
public class AppUtils {

    /** 中国大陆手机号：1开头的11位数字 */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    public static void ShowToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void ShowToastLong(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    public static void printLog_d(String tag, String msg) {
        // String.valueOf turns a null message into the text "null", so the log call always gets a
        // string.
        Log.d(tag, String.valueOf(msg));
    }

    public static void printLog_e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    /**
     * 显示全局加载框
     */
    public static void showProgress(Context context, String msg) {
        Constants.showProgress(context, msg);
    }

    /**
     * 关闭全局加载框
     */
    public static void dismissProgress() {
        Constants.dismissProgress();
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Multiplies by the screen density and adds 0.5 before the int cast so positive results
        // round to nearest; for example, 3 dp at density 1.5 gives 4.5 + 0.5 = 5.0, which is 5 px.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 生成页面指示点，放入container（先清空），全部为未选中状态。
     * @param lp 每个点的布局参数，null时用默认的自适应大小加左右间距
     */
    public static ImageView[] newPoint(LinearLayout container, int count, Context context, LinearLayout.LayoutParams lp) {
        // Existing children are removed first, so a second call for a new page count replaces the
        // dots instead of adding to them. count must not be negative, or the array creation
        // throws.
        container.removeAllViews();
        ImageView[] points = new ImageView[count];
        for (int i = 0; i < count; i++) {
            ImageView iv = new ImageView(context);
            iv.setImageResource(R.drawable.page_sign_2);
            // When lp is given, the same params object is added with every dot; when it is null,
            // each dot gets its own wrap-content params with 4 dp side margins.
            LinearLayout.LayoutParams params = lp;
            if (params == null) {
                params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                int margin = dip2px(context, 4);
                params.setMargins(margin, 0, margin, 0);
            }
            container.addView(iv, params);
            points[i] = iv;
        }
        return points;
    }

    /**
     * 选中第index个指示点，其余为未选中
     */
    public static void noneselsect(int index, ImageView[] points) {
        if (points == null) {
            return;
        }
        // An index outside 0..length-1 matches no dot, so every dot shows the unselected image;
        // for example, index -1 clears the highlight.
        for (int i = 0; i < points.length; i++) {
            points[i].setImageResource(i == index ? R.drawable.page_sign_1 : R.drawable.page_sign_2);
        }
    }

    /**
     * 设置文字，为空时显示默认值
     */
    public static void setViewText(TextView tv, String value, String defaultValue) {
        if (StringUtils.isNull(value)) {
            tv.setText(defaultValue);
        } else {
            tv.setText(value);
        }
    }

    /**
     * 隐藏软键盘
     */
    public static void hiddenSoftInput(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding needs the view's window token; a null view or a missing service does nothing.
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 应用版本名，取不到时返回""
     */
    public static String getVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Any failure of the package lookup, and a null versionName, both yield "", so callers
            // can display the result directly.
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * BASE64编码（UTF-8，不换行）
     */
    public static String encryptBASE64(String str) {
        if (str == null) {
            return "";
        }
        try {
            // NO_WRAP keeps the output on one line with no trailing newline; for example, "hello"
            // encodes to "aGVsbG8=".
            return Base64.encodeToString(str.getBytes("UTF-8"), Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    /**
     * 界面变暗（弹出提示框时）
     */
    public static void setScreenDark(Activity activity) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // Alpha 0.6 makes the whole activity window partly transparent. Nothing here restores it,
        // so the caller must set alpha back to 1 when the prompt closes.
        lp.alpha = 0.6f;
        activity.getWindow().setAttributes(lp);
    }

    /**
     * 是否为手机号
     */
    public static boolean isMobile(String mobile) {
        // Requires exactly 11 digits, a leading 1 and a second digit from 3 to 9. "13812345678"
        // matches, while "12812345678" and any 12-digit string do not.
        return mobile != null && MOBILE.matcher(mobile).matches();
    }
}
