/*
 * Serializable holder for one reminder: its text, id, timestamps, optional voice recording name
 * and URI, and owner uid. Text fields default to empty strings except record_name, which starts
 * null, so callers must check it for null and not only for emptiness.
 */
package com.dalralio.musictherapy.model;

import java.io.Serializable;

public class RemindModel implements Serializable {

    private String remindContent = "";
    private int remindId;
    /**
     * Kept apart from longTime; setting one does not update the other.
     */
    private String fullDateTime = "";
    /**
     * Milliseconds since the epoch; RemindAdapter turns it into a Date to show the weekday and
     * time.
     */
    private long longTime;
    private int voice_num = 0;

    private String record_name = null;

    private String uid = "";
    private String record_uri = "";

    public String getRecord_name() {
        return record_name;
    }

    public void setRecord_name(String record_name) {
        this.record_name = record_name;
    }

    public String getRecord_uri() {
        return record_uri;
    }

    public void setRecord_uri(String record_uri) {
        this.record_uri = record_uri;
    }

    public int getVoice_num() {
        return voice_num;
    }

    public void setVoice_num(int voice_num) {
        this.voice_num = voice_num;
    }

    public String getRemindContent() {
        return remindContent;
    }

    public void setRemindContent(String remindContent) {
        this.remindContent = remindContent;
    }

    public int getRemindId() {
        return remindId;
    }

    public void setRemindId(int remindId) {
        this.remindId = remindId;
    }

    public String getFullDateTime() {
        return fullDateTime;
    }

    public void setFullDateTime(String fullDateTime) {
        this.fullDateTime = fullDateTime;
    }

    public long getLongTime() {
        return longTime;
    }

    public void setLongTime(long longTime) {
        this.longTime = longTime;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

}
