/*
 * Keeps an in-memory list of DownloadInfo records loaded from the xUtils database, and starts,
 * reattaches and removes downloads. startDownload matches a record by save path or label, reuses
 * it or stores a new one, then runs an xUtils GET on a three-thread executor with a fresh
 * DownloadCallback kept in callbackMap. The callback writes progress back through
 * updateDownloadInfo and leaves the map through onCallbackFinished. View holders attach to a
 * running callback through bindViewHolder.
 */
package download;

import Bean.MusicVo_Entity;

import com.dalralio.musictherapy.MyApplication;

import org.xutils.DbManager;
import org.xutils.common.task.PriorityExecutor;
import org.xutils.db.converter.ColumnConverterFactory;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Song downloads over xUtils HTTP (resumable: an interrupted file goes on from where it stopped),
 * at most 3 at once. Each download has a DownloadInfo row in the app database until the row that
 * shows it removes it; downloads that were running when the app stopped come back as STOPPED.
 * Call from the main thread.
 */
public final class DownloadManager {

    private static final int MAX_DOWNLOAD_THREAD = 3;

    private static DownloadManager instance;

    private final List<DownloadInfo> downloadInfoList = new ArrayList<DownloadInfo>();
    /**
     * Keys compare by identity, since DownloadInfo does not override equals; each record maps to
     * its latest callback.
     */
    private final Map<DownloadInfo, DownloadCallback> callbackMap = new HashMap<DownloadInfo, DownloadCallback>();
    private final PriorityExecutor executor = new PriorityExecutor(MAX_DOWNLOAD_THREAD, true);
    private DbManager db;

    static {
        // Runs before the constructor reads the table, so state columns load through
        // DownloadStateConverter.
        ColumnConverterFactory.registerColumnConverter(DownloadState.class, new DownloadStateConverter());
    }

    private DownloadManager() {
        try {
            db = x.getDb(MyApplication.getInstance().getDaoConfig());
            List<DownloadInfo> infoList = db.selector(DownloadInfo.class).findAll();
            if (infoList != null) {
                for (DownloadInfo info : infoList) {
                    // Only WAITING, STARTED or a missing state become STOPPED, and only in memory;
                    // FINISHED, STOPPED and ERROR load as stored.
                    if (info.getState() == null || info.getState().value() < DownloadState.FINISHED.value()) {
                        info.setState(DownloadState.STOPPED);
                    }
                    downloadInfoList.add(info);
                }
            }
        } catch (DbException e) {
            // If getDb itself throws, db stays null and every later database call is skipped.
            e.printStackTrace();
        }
    }

    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    /**
     * The download of this song (label = musicId, or the same save path), or null.
     */
    public DownloadInfo getDownloadInfo(MusicVo_Entity obj) {
        if (obj == null) {
            return null;
        }
        String path = obj.getPath() == null ? null : new File(obj.getPath()).getAbsolutePath();
        for (DownloadInfo info : downloadInfoList) {
            // Both keys are checked per record, so the first record in list order that matches
            // either one wins.
            if (obj.getMusicId() != null && obj.getMusicId().equals(info.getLabel())) {
                return info;
            }
            if (path != null && path.equals(info.getFileSavePath())) {
                return info;
            }
        }
        return null;
    }

    /**
     * Starts (or resumes) downloading url to savePath. A download of the same file already running
     * only gets the new row. The row receives the DownloadInfo through update().
     */
    public synchronized void startDownload(String url, String label, String savePath,
                                           boolean autoResume, boolean autoRename,
                                           DownloadViewHolder viewHolder) {
        String fileSavePath = new File(savePath).getAbsolutePath();
        DownloadInfo downloadInfo = null;
        for (DownloadInfo info : downloadInfoList) {
            if (fileSavePath.equals(info.getFileSavePath())
                    || (label != null && label.equals(info.getLabel()))) {
                downloadInfo = info;
                break;
            }
        }

        if (downloadInfo != null) {
            DownloadCallback callback = callbackMap.get(downloadInfo);
            // A live callback means the request is still going, so only the row is swapped and
            // nothing restarts.
            if (callback != null && !callback.isCancelled() && !callback.isFinished()) {
                callback.setViewHolder(viewHolder);
                if (viewHolder != null) {
                    viewHolder.update(downloadInfo);
                }
                return;
            }
            // A finished, failed, stopped or cancelled record is reused with the new parameters
            // and set back to WAITING.
            downloadInfo.setUrl(url);
            downloadInfo.setLabel(label);
            downloadInfo.setFileSavePath(fileSavePath);
            downloadInfo.setAutoResume(autoResume);
            downloadInfo.setAutoRename(autoRename);
            downloadInfo.setState(DownloadState.WAITING);
            updateDownloadInfo(downloadInfo);
        } else {
            downloadInfo = new DownloadInfo();
            downloadInfo.setUrl(url);
            downloadInfo.setLabel(label);
            downloadInfo.setFileSavePath(fileSavePath);
            downloadInfo.setAutoResume(autoResume);
            downloadInfo.setAutoRename(autoRename);
            downloadInfo.setState(DownloadState.WAITING);
            try {
                if (db != null) {
                    // Inserts the row and writes the generated id back into the record.
                    db.saveBindingId(downloadInfo);
                }
            } catch (DbException e) {
                e.printStackTrace();
            }
            downloadInfoList.add(downloadInfo);
        }

        File dir = new File(fileSavePath).getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }

        DownloadCallback callback = new DownloadCallback(downloadInfo, viewHolder);
        // Replaces any older callback for this record; that callback's later onFinished leaves
        // this one in place.
        callbackMap.put(downloadInfo, callback);
        if (viewHolder != null) {
            viewHolder.update(downloadInfo);
        }

        RequestParams params = new RequestParams(url);
        params.setAutoResume(downloadInfo.isAutoResume());
        params.setAutoRename(downloadInfo.isAutoRename());
        params.setSaveFilePath(downloadInfo.getFileSavePath());
        params.setExecutor(executor);
        params.setCancelFast(true);
        // The handle arrives only after get returns; a cancel before then only sets the callback's
        // flag.
        callback.setCancelable(x.http().get(params, callback));
    }

    /**
     * Drops the download record (list and database), stopping it if it still runs. The
     * downloaded file stays.
     */
    public synchronized void removeDownload(DownloadInfo downloadInfo, MusicVo_Entity obj) {
        if (downloadInfo == null) {
            downloadInfo = getDownloadInfo(obj);
        }
        if (downloadInfo == null) {
            return;
        }
        // Taken out of the map first; once the record also leaves the list, updateDownloadInfo
        // ignores whatever the cancelled request still reports.
        DownloadCallback callback = callbackMap.remove(downloadInfo);
        if (callback != null && !callback.isFinished() && downloadInfo.getState() != DownloadState.FINISHED) {
            callback.cancel();
        }
        downloadInfoList.remove(downloadInfo);
        try {
            if (db != null) {
                db.delete(downloadInfo);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /** The row made last for a running download gets its callbacks. */
    void bindViewHolder(DownloadInfo downloadInfo, DownloadViewHolder viewHolder) {
        DownloadCallback callback = callbackMap.get(downloadInfo);
        if (callback != null && !callback.isFinished()) {
            callback.setViewHolder(viewHolder);
        }
    }

    /** Saves the state and progress, unless the record was removed meanwhile. */
    void updateDownloadInfo(DownloadInfo downloadInfo) {
        // contains compares by identity, so only the exact object held in the list is saved.
        if (db == null || !downloadInfoList.contains(downloadInfo)) {
            return;
        }
        try {
            db.update(downloadInfo);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    void onCallbackFinished(DownloadInfo downloadInfo, DownloadCallback callback) {
        if (callbackMap.get(downloadInfo) == callback) {
            callbackMap.remove(downloadInfo);
        }
    }
}
