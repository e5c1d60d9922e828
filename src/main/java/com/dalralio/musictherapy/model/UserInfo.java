/*
 * Holds the signed-in user's profile, account, therapy and hearing-test state as one mutable bean
 * whose getters and setters do no checks. The three Date fields have no empty form and stay null
 * until set. Boolean flags start false, so "not yet loaded" and "no" look the same. An empty
 * string likewise cannot be told apart from a value the server sent empty. getName is only a
 * second name for the nickname.
 */
package com.dalralio.musictherapy.model;

import java.util.Date;

/**
 * The signed-in user of the old API (filled by ParseJsonUtil from user_login.php and friends).
 * String fields start as "" and numbers as 0, so a fresh instance reads as a user with no data.
 */
public class UserInfo {

    /**
     * Starts as "" rather than null, so equals or isEmpty can be called on it before any login has
     * filled it.
     */
    private String uid = "";
    private String nickName = "";
    // 头像
    private String headImg = "";
    private String sex = "";
    private String birthday = "";
    private String address = "";
    private String email = "";
    private String phone_num = "";
    // 自己的邀请码
    private String invitecode = "";
    // 积分
    private double jifen;
    // 余额
    private String balance = "";
    /**
     * Kept as a String flag like is_doctor. This class gives it no meaning and does no conversion.
     */
    private String is_past = "";
    // "1" = 医生
    private String is_doctor = "";
    private String therapy_type = "";
    // 推荐医生的邀请码, "" = 没有
    private String recommon_doctor_code = "";
    /**
     * Filled alongside recommon_doctor_code, but each of these fields starts empty on its own. If
     * only some are set, a code can exist without a name or avatar.
     */
    private String recommon_doctor_name = "";
    private String recommon_doctor_avatar = "";
    private String recommon_doctor_id = "";
    // 对话时对方(医生)的 uid
    private String fuid = "";
    // VIP到期时间
    private Date vipEndTime;
    // 治疗师测试有效期
    private Date test_endtime;
    // 体验劵结束时间
    private Date theraEndTime;
    // 是否做过听力测试
    private boolean overTest;
    /**
     * Per-ear high and low filter bounds as plain ints. Nothing here checks that a low bound stays
     * below its high bound.
     */
    private int filterLeftHigh;
    private int filterLeftLow;
    private int filterRightHigh;
    private int filterRightLow;
    /**
     * Per-ear level as a whole number. 0 is both the default and a possible value, so it does not
     * prove that a test was stored.
     */
    private int leftDb;
    private int rightDb;
    // 今天是否签到
    private boolean sign;
    // 注册至今的天数
    private int joinTime;
    // "1" QQ, "2" 微信, "3" 手机号
    private String loginType = "";
    /**
     * Third-party login ids and nicknames. They stay "" for an account that never linked that
     * login.
     */
    private String qq_openid = "";
    private String qq_nickName = "";
    private String wx_openid = "";
    private String wx_nickName = "";
    // 本周累计治疗分钟数
    private int trend_week;
    // 本月累计治疗分钟数
    private int trend_month;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone_num() {
        return phone_num;
    }

    public void setPhone_num(String phone_num) {
        this.phone_num = phone_num;
    }

    public String getInvitecode() {
        return invitecode;
    }

    public void setInvitecode(String invitecode) {
        this.invitecode = invitecode;
    }

    public double getJifen() {
        return jifen;
    }

    /**
     * The points total is a double, while balance is kept as text.
     */
    public void setJifen(double jifen) {
        this.jifen = jifen;
    }

    public String getBalance() {
        return balance;
    }

    /**
     * The balance is stored as the text received, so any arithmetic on it needs parsing first.
     */
    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getIs_past() {
        return is_past;
    }

    public void setIs_past(String is_past) {
        this.is_past = is_past;
    }

    public String getIs_doctor() {
        return is_doctor;
    }

    public void setIs_doctor(String is_doctor) {
        this.is_doctor = is_doctor;
    }

    public String getTherapy_type() {
        return therapy_type;
    }

    public void setTherapy_type(String therapy_type) {
        this.therapy_type = therapy_type;
    }

    public String getRecommon_doctor_code() {
        return recommon_doctor_code;
    }

    public void setRecommon_doctor_code(String recommon_doctor_code) {
        this.recommon_doctor_code = recommon_doctor_code;
    }

    public String getRecommon_doctor_name() {
        return recommon_doctor_name;
    }

    public void setRecommon_doctor_name(String recommon_doctor_name) {
        this.recommon_doctor_name = recommon_doctor_name;
    }

    public String getRecommon_doctor_avatar() {
        return recommon_doctor_avatar;
    }

    public void setRecommon_doctor_avatar(String recommon_doctor_avatar) {
        this.recommon_doctor_avatar = recommon_doctor_avatar;
    }

    public String getRecommon_doctor_id() {
        return recommon_doctor_id;
    }

    public void setRecommon_doctor_id(String recommon_doctor_id) {
        this.recommon_doctor_id = recommon_doctor_id;
    }

    public String getFuid() {
        return fuid;
    }

    public void setFuid(String fuid) {
        this.fuid = fuid;
    }

    /**
     * Returns null until a VIP end time is set, so a comparison with the current time must check
     * for null first.
     */
    public Date getVipEndTime() {
        return vipEndTime;
    }

    public void setVipEndTime(Date vipEndTime) {
        this.vipEndTime = vipEndTime;
    }

    /**
     * Also null until set, with the same null check needed before comparing dates.
     */
    public Date getTest_endtime() {
        return test_endtime;
    }

    public void setTest_endtime(Date test_endtime) {
        this.test_endtime = test_endtime;
    }

    /**
     * Null when no voucher end time was stored.
     */
    public Date getTheraEndTime() {
        return theraEndTime;
    }

    public void setTheraEndTime(Date theraEndTime) {
        this.theraEndTime = theraEndTime;
    }

    public boolean isOverTest() {
        return overTest;
    }

    public void setOverTest(boolean overTest) {
        this.overTest = overTest;
    }

    public int getFilterLeftHigh() {
        return filterLeftHigh;
    }

    public void setFilterLeftHigh(int filterLeftHigh) {
        this.filterLeftHigh = filterLeftHigh;
    }

    public int getFilterLeftLow() {
        return filterLeftLow;
    }

    public void setFilterLeftLow(int filterLeftLow) {
        this.filterLeftLow = filterLeftLow;
    }

    public int getFilterRightHigh() {
        return filterRightHigh;
    }

    public void setFilterRightHigh(int filterRightHigh) {
        this.filterRightHigh = filterRightHigh;
    }

    public int getFilterRightLow() {
        return filterRightLow;
    }

    public void setFilterRightLow(int filterRightLow) {
        this.filterRightLow = filterRightLow;
    }

    public int getLeftDb() {
        return leftDb;
    }

    public void setLeftDb(int leftDb) {
        this.leftDb = leftDb;
    }

    public int getRightDb() {
        return rightDb;
    }

    public void setRightDb(int rightDb) {
        this.rightDb = rightDb;
    }

    /**
     * Starts false, so before any data is loaded the user reads as not signed in today.
     */
    public boolean isSign() {
        return sign;
    }

    public void setSign(boolean sign) {
        this.sign = sign;
    }

    /**
     * Plain int day count; 0 for a fresh instance.
     */
    public int getJoinTime() {
        return joinTime;
    }

    public void setJoinTime(int joinTime) {
        this.joinTime = joinTime;
    }

    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public String getQq_openid() {
        return qq_openid;
    }

    public void setQq_openid(String qq_openid) {
        this.qq_openid = qq_openid;
    }

    public String getQq_nickName() {
        return qq_nickName;
    }

    public void setQq_nickName(String qq_nickName) {
        this.qq_nickName = qq_nickName;
    }

    public String getWx_openid() {
        return wx_openid;
    }

    public void setWx_openid(String wx_openid) {
        this.wx_openid = wx_openid;
    }

    public String getWx_nickName() {
        return wx_nickName;
    }

    public void setWx_nickName(String wx_nickName) {
        this.wx_nickName = wx_nickName;
    }

    /**
     * Week and month totals are separate fields. Nothing keeps the week value at or below the
     * month value.
     */
    public int getTrend_week() {
        return trend_week;
    }

    public void setTrend_week(int trend_week) {
        this.trend_week = trend_week;
    }

    public int getTrend_month() {
        return trend_month;
    }

    public void setTrend_month(int trend_month) {
        this.trend_month = trend_month;
    }

    /**
     * The name shown for the user's own chat lines: the nickname.
     */
    public String getName() {
        return nickName;
    }
}
