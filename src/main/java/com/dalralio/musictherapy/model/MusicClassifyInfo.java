package com.dalralio.musictherapy.model;

import com.dalralio.musictherapy.db.DbSqlHelper;

/**
 * A local song list (table music_classify). The user's default list, the prescription list, is
 * stored under the user's uid as its name and shown as DbSqlHelper.defaultClassifyName.
 */
public class MusicClassifyInfo {

    private int id;
    private String title;
    private boolean selected = false;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * The name to show: "处方歌单" for the user's default list, else the stored name.
     */
    public String getTitle(String uid) {
        if (isDefaultClassify(uid))
            return DbSqlHelper.defaultClassifyName;
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * The default list is the one whose stored name is the user's uid.
     */
    public boolean isDefaultClassify(String uid) {
        return title != null && title.equals(uid);
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
