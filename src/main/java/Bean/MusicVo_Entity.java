package Bean;

import com.dalralio.musictherapy.AppConst;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * A song of music/list, and also a row of the local "我的音乐" table (saved when its download
 * finishes, listed newest first by insertDate). musicId is the row id, so a song is stored once.
 * totalProgress, size and imgByteArray are read from the local mp3 (MusicUtil.fullMusicInfo) and
 * are not columns.
 */
@Table(name = "music_vo")
public class MusicVo_Entity implements Serializable {

    @Column(name = "musicId", isId = true, autoGen = false)
    private String musicId;
    @Column(name = "name")
    private String name;
    // 封面图片地址
    @Column(name = "image")
    private String image;
    // mp3 下载地址
    @Column(name = "url")
    private String url;
    // 本地文件路径
    @Column(name = "path")
    private String path;
    // 存入数据库的时间(毫秒)
    @Column(name = "insertDate")
    private long insertDate;

    // 歌曲时长(毫秒)
    private int totalProgress;
    private long size;
    private byte[] imgByteArray;

    public String getMusicId() {
        return musicId;
    }

    public void setMusicId(String musicId) {
        this.musicId = musicId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPath() {
        // The server sends no local path: the song is kept as <musicDir>/<musicId>.mp3, and the
        // path is stored so the saved row keeps it.
        if (path == null || path.length() == 0)
            path = AppConst.musicDir + "/" + musicId + ".mp3";
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getInsertDate() {
        return insertDate;
    }

    public void setInsertDate(long insertDate) {
        this.insertDate = insertDate;
    }

    public int getTotalProgress() {
        return totalProgress;
    }

    public void setTotalProgress(int totalProgress) {
        this.totalProgress = totalProgress;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public byte[] getImgByteArray() {
        return imgByteArray;
    }

    public void setImgByteArray(byte[] imgByteArray) {
        this.imgByteArray = imgByteArray;
    }
}
