/*
 * Only these two fields are kept from the reply. Gson ignores other JSON keys, and a missing key
 * leaves its field null, not "".
 */
package com.dalralio.musictherapy.model;

/**
 * Reply of user_getinfo.php as read by Commontroller (Gson).
 */
public class UserinfoModel {

    private String fuid;
    private String recommon_doctor_id;

    public String getFuid() {
        return fuid;
    }

    public void setFuid(String fuid) {
        this.fuid = fuid;
    }

    public String getRecommon_doctor_id() {
        return recommon_doctor_id;
    }

    public void setRecommon_doctor_id(String recommon_doctor_id) {
        this.recommon_doctor_id = recommon_doctor_id;
    }
}
