/*
 * Callback pair for a dialog: onConfirmClick receives ET_msg as a String, onCancelClick takes
 * nothing.
 */
package com.dalralio.musictherapy;

public interface OnDialogClickListener {

    void onConfirmClick(String ET_msg);

    void onCancelClick();
}
