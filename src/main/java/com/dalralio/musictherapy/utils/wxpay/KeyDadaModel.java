/*
 * Plain holder for the WeChat pay order values. It has five string fields, each with a getter and
 * setter that store and return the value unchanged without any checks. Every field is null until
 * it is set.
 */
package com.dalralio.musictherapy.utils.wxpay;

/**
 * WeChat pay order data handed out by the server (pay/init_pay/ "postinfo").
 */
public class KeyDadaModel {

    private String API_KEY;
    private String MCH_ID;
    private String Bodydata;
    private String Notify_url;
    private String OrderId;

    public String getAPI_KEY() {
        return API_KEY;
    }

    public void setAPI_KEY(String API_KEY) {
        this.API_KEY = API_KEY;
    }

    public String getMCH_ID() {
        return MCH_ID;
    }

    public void setMCH_ID(String MCH_ID) {
        this.MCH_ID = MCH_ID;
    }

    public String getBodydata() {
        return Bodydata;
    }

    public void setBodydata(String Bodydata) {
        this.Bodydata = Bodydata;
    }

    public String getNotify_url() {
        return Notify_url;
    }

    public void setNotify_url(String Notify_url) {
        this.Notify_url = Notify_url;
    }

    public String getOrderId() {
        return OrderId;
    }

    public void setOrderId(String OrderId) {
        this.OrderId = OrderId;
    }
}
