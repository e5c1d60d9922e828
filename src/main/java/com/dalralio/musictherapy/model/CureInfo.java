package com.dalralio.musictherapy.model;

import java.io.Serializable;

/**
 * A therapy package bought with points (system_buy_package.php). It travels to BuyingActivity
 * under "CureInfo". integral: price in points; limittime: days of membership it gives.
 */
public class CureInfo implements Serializable {

    private String id;
    private String title;
    private int integral;
    private int limittime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getIntegral() {
        return integral;
    }

    public void setIntegral(int integral) {
        this.integral = integral;
    }

    public int getLimittime() {
        return limittime;
    }

    public void setLimittime(int limittime) {
        this.limittime = limittime;
    }
}
