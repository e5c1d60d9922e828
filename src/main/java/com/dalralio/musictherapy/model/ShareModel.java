/*
 * Carries everything one share needs: a title, general text and separate Weibo text, a link, and a
 * choice of image. Two flags pick the image. With shareImg false there is none; with it true,
 * shareImgIsLogo picks the logo over imgPath or imgUrl. The class only stores values and checks
 * nothing, so a caller must set whichever source the flags point to.
 */
package com.dalralio.musictherapy.model;

import android.graphics.Bitmap;

/**
 * What to share. shareImg: attach an image; shareImgIsLogo: the image is the app logo, otherwise
 * imgPath (local) or imgUrl. bitmap is the image ShareUtil prepared for WeChat.
 */
public class ShareModel {

    private String title;
    private String content;
    // 微博的文字
    private String wbContent;
    /**
     * The link the share opens.
     */
    private String link;
    private String imgPath;
    private String imgUrl;
    /**
     * When false, the three image fields below are ignored.
     */
    private boolean shareImg;
    /**
     * Only matters when shareImg is true.
     */
    private boolean shareImgIsLogo;
    /**
     * Null until prepared; holding the Bitmap keeps it in memory for as long as this model is
     * kept.
     */
    private Bitmap bitmap;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getWbContent() {
        return wbContent;
    }

    public void setWbContent(String wbContent) {
        this.wbContent = wbContent;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getImgPath() {
        return imgPath;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public boolean isShareImg() {
        return shareImg;
    }

    public void setShareImg(boolean shareImg) {
        this.shareImg = shareImg;
    }

    public boolean isShareImgIsLogo() {
        return shareImgIsLogo;
    }

    public void setShareImgIsLogo(boolean shareImgIsLogo) {
        this.shareImgIsLogo = shareImgIsLogo;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
