/*
 * Callback contract reporting completion or failure with a request index, and cancellation with an
 * event string.
 */
package com.dalralio.musictherapy.business;

public interface CallBackListener {
    public void onComplete(String event,int requestindex);

    public void onError(Exception e,int requestindex);


    public void onCancel(String event);
}
