/*
 * Plain bean for one system message, filled from the reply with no logic of its own. Every field
 * is a String, so callers compare values as text.
 */
package com.dalralio.musictherapy.model;

/**
 * A system message (user/message_list/). status "1" = unread.
 */
public class MessagelistModel {

    private String id;
    private String content;
    /**
     * Creation time as text, not parsed here.
     */
    private String create_time;
    /**
     * A String, not an int, so a check for unread reads "1".equals(getStatus()), which also copes
     * with a null status.
     */
    private String status;
    /**
     * The sender's display name as the reply gave it.
     */
    private String author_nickname;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getAuthor_nickname() {
        return author_nickname;
    }

    public void setAuthor_nickname(String author_nickname) {
        this.author_nickname = author_nickname;
    }
}
