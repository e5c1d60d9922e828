/*
 * Plain record of one download, mapped by xUtils annotations onto the download table;
 * DownloadManager and DownloadCallback fill it and write it back.
 */
package download;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * One download, kept in the xUtils database (table "download") until its song is saved:
 * label = musicId, fileSavePath = the song's local path, progress in percent.
 */
@Table(name = "download")
public class DownloadInfo {

    /**
     * Filled by saveBindingId when DownloadManager first stores the record.
     */
    @Column(name = "id", isId = true)
    private long id;

    /**
     * Stored as an int through DownloadStateConverter; startDownload sets WAITING before any
     * request runs.
     */
    @Column(name = "state")
    private DownloadState state = DownloadState.STOPPED;

    @Column(name = "url")
    private String url;

    @Column(name = "label")
    private String label;

    @Column(name = "fileSavePath")
    private String fileSavePath;

    /**
     * 0 to 100, from current * 100 / total in DownloadCallback.
     */
    @Column(name = "progress")
    private int progress;

    /**
     * Bytes: the total reported while loading, then the saved file's length on success.
     */
    @Column(name = "fileLength")
    private long fileLength;

    /**
     * Both flags are copied into the RequestParams each time the download starts.
     */
    @Column(name = "autoResume")
    private boolean autoResume;

    @Column(name = "autoRename")
    private boolean autoRename;

    public DownloadInfo() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public DownloadState getState() {
        return state;
    }

    public void setState(DownloadState state) {
        this.state = state;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getFileSavePath() {
        return fileSavePath;
    }

    public void setFileSavePath(String fileSavePath) {
        this.fileSavePath = fileSavePath;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public long getFileLength() {
        return fileLength;
    }

    public void setFileLength(long fileLength) {
        this.fileLength = fileLength;
    }

    public boolean isAutoResume() {
        return autoResume;
    }

    public void setAutoResume(boolean autoResume) {
        this.autoResume = autoResume;
    }

    public boolean isAutoRename() {
        return autoRename;
    }

    public void setAutoRename(boolean autoRename) {
        this.autoRename = autoRename;
    }
}
