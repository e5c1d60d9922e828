/*
 * Plain holder for one charge record. Every field is an unparsed string that starts null and is
 * stored without checks, so any numeric or date meaning of the cash amounts or time has to be
 * parsed by the code that reads them.
 */
package com.dalralio.musictherapy.model;

public class ChargesDetail {
    private String name;
    private String type;
    private String detail_result;
    private String add_cash;
    private String cash_num;
    private String time;
    private String detail_id;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * add_cash and cash_num are set independently; neither setter changes the other.
     */
    public String getAdd_cash() {
        return add_cash;
    }

    public void setAdd_cash(String add_cash) {
        this.add_cash = add_cash;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCash_num() {
        return cash_num;
    }

    public void setCash_num(String cash_num) {
        this.cash_num = cash_num;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getDetail_id() {
        return detail_id;
    }

    public void setDetail_id(String detail_id) {
        this.detail_id = detail_id;
    }

    public String getDetail_result() {
        return detail_result;
    }

    public void setDetail_result(String detail_result) {
        this.detail_result = detail_result;
    }
}
