/*
 * Plain bean of one doctor with a getter and setter per field and no logic; a field absent from
 * the reply stays null.
 */
package Bean;

import java.io.Serializable;

/**
 * A doctor of vip/doctor_list and vip/my_doctor. vipId is the id sent to vip/bind_doctor.
 */
public class DoctorVo_Entity implements Serializable {

    private String vipId;
    private String nick;
    private String icon;
    /**
     * Snake-case names such as hospital_name match the reply's keys under Gson's default field
     * naming, so renaming one stops that value from being read.
     */
    private String hospital_name;
    private String titles;

    public String getVipId() {
        return vipId;
    }

    public void setVipId(String vipId) {
        this.vipId = vipId;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getHospital_name() {
        return hospital_name;
    }

    public void setHospital_name(String hospital_name) {
        this.hospital_name = hospital_name;
    }

    public String getTitles() {
        return titles;
    }

    public void setTitles(String titles) {
        this.titles = titles;
    }
}
