/*
 * Holds one chat message together with display data for the friend and for the other party.
 * isComeMsg and isComeImgMsg start false and change only through their setters, and chatImg is
 * kept apart from the text in chatContent. Every text field starts null except groupid.
 */
package com.dalralio.musictherapy.model;

public class ChatEntity {
    private String id;
    /**
     * 好友頭像
     */
    private String f_image;
    /**
     * 好友名字
     */
    private String f_name;
    /**
     * 好友ID
     */
    private String fid;

    /**
     * 自己ID
     */
    private String chatUserId;
    /**
     * 对方头像
     */
    private String chatHead;
    /**
     * 对方名字
     */
    private String chatName;
    /**
     * 时间
     */
    private String chatTime;
    /**
     * 对话的内容
     */
    private String chatContent;

    /**
     * Starts as an empty string, unlike the other text fields, which start null.
     */
    private String groupid = "";

    /**
     * Stays false until setComeMsg(true) is called.
     */
    private boolean isComeMsg = false;

    /**
     * Stays false until setComeImgMsg(true) is called.
     */
    private boolean isComeImgMsg = false;

    private String chatImg;


    public String getid() {
        return id;
    }

    public void setid(String id) {
        this.id = id;
    }

    /**
     * Accessor names differ from the field names: getFimage and setFimage use f_image, and
     * getFname and setFname use f_name.
     */
    public String getFimage() {
        return f_image;
    }

    public void setFimage(String image) {
        this.f_image = image;
    }

    public String getFname() {
        return f_name;
    }

    public void setFname(String name) {
        this.f_name = name;
    }

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public String getChatUserId() {
        return chatUserId;
    }

    public void setChatUserId(String chatUserId) {
        this.chatUserId = chatUserId;
    }

    public String getChatHead() {
        return chatHead;
    }

    public void setChatHead(String chatHead) {
        this.chatHead = chatHead;
    }

    public String getChatName() {
        return chatName;
    }

    public void setChatName(String chatName) {
        this.chatName = chatName;
    }

    public String getChatTime() {
        return chatTime;
    }

    public void setChatTime(String chatTime) {
        this.chatTime = chatTime;
    }

    public String getChatContent() {
        return chatContent;
    }

    public void setChatContent(String chatContent) {
        this.chatContent = chatContent;
    }

    public boolean isComeMsg() {
        return isComeMsg;
    }

    public void setComeMsg(boolean comeMsg) {
        isComeMsg = comeMsg;
    }

    public boolean isComeImgMsg() {
        return isComeImgMsg;
    }

    public void setComeImgMsg(boolean comeImgMsg) {
        isComeImgMsg = comeImgMsg;
    }

    public String getChatImg() {
        return chatImg;
    }

    public void setChatImg(String chatImg) {
        this.chatImg = chatImg;
    }

}
