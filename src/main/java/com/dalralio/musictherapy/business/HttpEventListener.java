/*
 * Reports an HTTP request's error, response text or cancellation; requestCode identifies the
 * request.
 */
package com.dalralio.musictherapy.business;

public interface HttpEventListener {
    public void onError(Exception ex, int requestCode);

    public void onComplete(String result, int requestCode);

    public void onCancel();
}
