/*
 * Plain holder for the server's update notice: application id, download link, notice text and
 * version. The version is stored as text rather than a number, so comparing it with the installed
 * version needs parsing first.
 */
package com.dalralio.musictherapy.model;

/**
 * The latest app version the server announces.
 */
public class UpdateVersionInfo {

    private String appid;
    private String link;
    private String notice;
    private String version;

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
