/*
 * Plain bean for one recommended doctor, every field a String as read from the reply.
 */
package com.dalralio.musictherapy.model;

/**
 * A recommended doctor (system_recommon_doctor.php). code is the doctor's invite code.
 */
public class RecommendDoc {

    private String doc_name;
    /**
     * The doctor's image reference, kept as given.
     */
    private String img;
    /**
     * Kept as text, so leading zeros or letters survive.
     */
    private String code;
    private String hospital;

    public String getDoc_name() {
        return doc_name;
    }

    public void setDoc_name(String doc_name) {
        this.doc_name = doc_name;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getHospital() {
        return hospital;
    }

    public void setHospital(String hospital) {
        this.hospital = hospital;
    }
}
