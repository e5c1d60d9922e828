/*
 * Rationale for the AndPermission library: before a runtime permission request goes on, it shows a
 * dialog listing the requested permissions in readable form. The user's choice goes to the
 * RequestExecutor, which either continues the request or cancels it.
 */
package com.dalralio.musictherapy;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;
import com.yanzhenjie.permission.runtime.Permission;

import java.util.List;

/**
 * <p>We're going to use the dialog mode here.</p>
 */
public final class RuntimeRationale implements Rationale<List<String>> {
    @Override
    public void showRationale(Context context, List<String> permissions, final RequestExecutor executor) {
        // transformText maps permission strings to display names, placed one per line in the
        // message.
        String permissionNames = TextUtils.join("\n", Permission.transformText(context, permissions));
        String message = context.getString(R.string.message_permission_rationale, permissionNames);
        // Not cancelable, so back or an outside tap cannot close the dialog without the executor
        // being told to go on or stop.
        new AlertDialog.Builder(context).setCancelable(false)
                .setTitle(R.string.title_dialog)
                .setMessage(message)
                .setPositiveButton(R.string.resume, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        executor.execute();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        executor.cancel();
                    }
                }).show();
    }
}
