package com.dalralio.musictherapy.model;

import Bean.ArticleVo_Entity;

/**
 * An article or promotion of the old API (article_getlist.php): title, text, image and link. It
 * is an ArticleVo_Entity (same title), so it opens in the same detail screen and travels as a
 * Serializable under "Article".
 */
public class Article extends ArticleVo_Entity {

    private String txt;
    private String img;
    private String weblink;

    public String getTxt() {
        return txt;
    }

    public void setTxt(String txt) {
        this.txt = txt;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getWeblink() {
        return weblink;
    }

    public void setWeblink(String weblink) {
        this.weblink = weblink;
    }
}
