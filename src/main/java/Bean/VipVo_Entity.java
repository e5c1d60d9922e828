/*
 * Plain member bean with a getter and setter per field and no logic or validation, so any parsed
 * or set value is kept as is. Primitive fields read 0 when the reply lacks them, except
 * service_type, whose initializer makes it 1; the boxed sex and the reference fields stay null
 * instead.
 */
package Bean;

import java.io.Serializable;
import java.util.Date;

/**
 * A member as the server returns it (vip/login, vip/info, vip/children). It travels whole in
 * Bundles under MACRO.NORMAL_OBJ, so it is Serializable. Times named *_time or last_login are
 * milliseconds since the epoch; birthday and reg_time are dates parsed by Gson's date format.
 */
public class VipVo_Entity implements Serializable {

    private String vipId;
    private String token;
    private String nick;
    private String mobile;
    private String icon;
    // 邀请码
    private String code;
    // 1 男, 2 女
    private Integer sex;
    private Date birthday;
    // 会员到期时间
    private long vip_time;
    // 0 = 会员已过期
    private int vip_status;
    // 1 = 显示"我的医生", 其他 = 显示"我的患者"
    private int type;
    // 治疗类型, 传给播放器的滤波器; 服务器未给时按 1
    private int service_type = 1;
    // 重测时间
    private long test_time;
    // 1 = 需要完成耳鸣评估
    private int need_evaluate;
    // 今日已治疗分钟数
    private int play_minuteEx;
    private Date reg_time;
    private long last_login;

    public String getVipId() {
        return vipId;
    }

    public void setVipId(String vipId) {
        this.vipId = vipId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Integer getSex() {
        return sex;
    }

    public void setSex(Integer sex) {
        this.sex = sex;
    }

    public Date getBirthday() {
        return birthday;
    }

    public void setBirthday(Date birthday) {
        this.birthday = birthday;
    }

    public long getVip_time() {
        return vip_time;
    }

    public void setVip_time(long vip_time) {
        this.vip_time = vip_time;
    }

    public int getVip_status() {
        return vip_status;
    }

    public void setVip_status(int vip_status) {
        this.vip_status = vip_status;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getService_type() {
        return service_type;
    }

    public void setService_type(int service_type) {
        this.service_type = service_type;
    }

    public long getTest_time() {
        return test_time;
    }

    public void setTest_time(long test_time) {
        this.test_time = test_time;
    }

    public int getNeed_evaluate() {
        return need_evaluate;
    }

    public void setNeed_evaluate(int need_evaluate) {
        this.need_evaluate = need_evaluate;
    }

    public int getPlay_minuteEx() {
        return play_minuteEx;
    }

    public void setPlay_minuteEx(int play_minuteEx) {
        this.play_minuteEx = play_minuteEx;
    }

    public Date getReg_time() {
        return reg_time;
    }

    public void setReg_time(Date reg_time) {
        this.reg_time = reg_time;
    }

    public long getLast_login() {
        return last_login;
    }

    public void setLast_login(long last_login) {
        this.last_login = last_login;
    }
}
