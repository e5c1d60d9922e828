package com.dalralio.musictherapy.model;

/**
 * An online song category (category_getlist.php). show_line marks the rows after which a
 * divider line is drawn.
 */
public class SongClassifyInfo {

    private String id;
    private String title;
    private boolean show_line;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isShow_line() {
        return show_line;
    }

    public void setShow_line(boolean show_line) {
        this.show_line = show_line;
    }
}
