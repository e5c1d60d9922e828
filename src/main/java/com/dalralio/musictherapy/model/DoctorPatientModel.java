/*
 * Plain Serializable bean with getters and setters only. Being Serializable lets an Intent or
 * Bundle carry it whole. Every field is a String, so ids and times stay exactly as the reply gave
 * them.
 */
package com.dalralio.musictherapy.model;

import java.io.Serializable;

/**
 * A doctor's patient (user/junior_list/), passed to the patient and chat screens under "patient".
 */
public class DoctorPatientModel implements Serializable {

    /**
     * The patient's user id, kept as text.
     */
    private String uid;
    private String nickname;
    /**
     * Registration time, as text; nothing here parses or formats it.
     */
    private String reg_time;
    /**
     * Last login time, also unparsed text.
     */
    private String lastlogin;
    /**
     * The avatar reference exactly as the reply gave it.
     */
    private String avatar;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getReg_time() {
        return reg_time;
    }

    public void setReg_time(String reg_time) {
        this.reg_time = reg_time;
    }

    public String getLastlogin() {
        return lastlogin;
    }

    public void setLastlogin(String lastlogin) {
        this.lastlogin = lastlogin;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
