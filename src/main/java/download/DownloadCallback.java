/*
 * Turns xUtils download callbacks into DownloadInfo changes: each step sets the state, plus the
 * percent or length where known, saves it through DownloadManager.updateDownloadInfo, then passes
 * it on to the attached view holder if there is one. The holder can be swapped while the download
 * runs. onFinished marks the callback done and lets the manager drop it from its map; cancel sets
 * a flag and cancels the xUtils request once setCancelable has supplied it.
 */
package download;

import org.xutils.common.Callback;

import java.io.File;

/**
 * xUtils callback of one running download: keeps its DownloadInfo (state, percent) and the
 * database row up to date and passes each step to the row that shows it. xUtils calls it on the
 * main thread.
 */
class DownloadCallback implements Callback.ProgressCallback<File>, Callback.Cancelable {

    private final DownloadInfo downloadInfo;
    private DownloadViewHolder viewHolder;
    private Callback.Cancelable cancelable;
    /**
     * Set by cancel() even before the request handle exists; DownloadManager treats a cancelled
     * callback as no longer running.
     */
    private boolean cancelled = false;
    private boolean finished = false;

    DownloadCallback(DownloadInfo downloadInfo, DownloadViewHolder viewHolder) {
        this.downloadInfo = downloadInfo;
        this.viewHolder = viewHolder;
    }

    void setCancelable(Callback.Cancelable cancelable) {
        this.cancelable = cancelable;
    }

    void setViewHolder(DownloadViewHolder viewHolder) {
        this.viewHolder = viewHolder;
    }

    boolean isFinished() {
        return finished;
    }

    @Override
    public void onWaiting() {
        downloadInfo.setState(DownloadState.WAITING);
        DownloadManager.getInstance().updateDownloadInfo(downloadInfo);
        if (viewHolder != null) {
            viewHolder.onWaiting();
        }
    }

    @Override
    public void onStarted() {
        downloadInfo.setState(DownloadState.STARTED);
        DownloadManager.getInstance().updateDownloadInfo(downloadInfo);
        if (viewHolder != null) {
            viewHolder.onStarted();
        }
    }

    @Override
    public void onLoading(long total, long current, boolean isDownloading) {
        // Only download progress is recorded.
        if (!isDownloading) {
            return;
        }
        downloadInfo.setState(DownloadState.STARTED);
        downloadInfo.setFileLength(total);
        // e.g. 45 of 100 bytes is 45; an unknown length (0 or -1) shows 0.
        downloadInfo.setProgress(total > 0 ? (int) (current * 100 / total) : 0);
        DownloadManager.getInstance().updateDownloadInfo(downloadInfo);
        if (viewHolder != null) {
            viewHolder.onLoading(total, current);
        }
    }

    @Override
    public void onSuccess(File result) {
        downloadInfo.setState(DownloadState.FINISHED);
        // A finished download is always 100, whatever the last onLoading computed; the length
        // comes from the saved file.
        downloadInfo.setProgress(100);
        if (result != null) {
            downloadInfo.setFileLength(result.length());
        }
        DownloadManager.getInstance().updateDownloadInfo(downloadInfo);
        if (viewHolder != null) {
            viewHolder.onSuccess(result);
        }
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        downloadInfo.setState(DownloadState.ERROR);
        DownloadManager.getInstance().updateDownloadInfo(downloadInfo);
        if (viewHolder != null) {
            viewHolder.onError(ex, isOnCallback);
        }
    }

    @Override
    public void onCancelled(Callback.CancelledException cex) {
        downloadInfo.setState(DownloadState.STOPPED);
        DownloadManager.getInstance().updateDownloadInfo(downloadInfo);
        if (viewHolder != null) {
            viewHolder.onCancelled(cex);
        }
    }

    @Override
    public void onFinished() {
        finished = true;
        // The manager removes the map entry only if it still points at this callback, so a newer
        // run of the same record keeps its own.
        DownloadManager.getInstance().onCallbackFinished(downloadInfo, this);
    }

    @Override
    public void cancel() {
        cancelled = true;
        if (cancelable != null) {
            cancelable.cancel();
        }
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }
}
