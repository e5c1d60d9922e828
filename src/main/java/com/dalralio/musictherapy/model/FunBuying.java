/*
 * Holds one purchasable package and keeps pairs of fields in step. setId also sets integral_id,
 * setIntegral also sets jifen, setGiven_integral also sets give_num, and setPrice parses the text
 * into cash. The second field of each pair also has its own setter, so calling only that setter
 * leaves the first field unchanged.
 */
package com.dalralio.musictherapy.model;

public class FunBuying {
    private String id;
    private String title;
    private String price;
    private String jifen;
    private String give_num;
    private String integral_id;
    private String integral;
    private String given_integral;
    private double cash;
    private String rel_price;

    public String getRel_price() {
        return rel_price;
    }

    public void setRel_price(String rel_price) {
        this.rel_price = rel_price;
    }

    public String getIntegral_id() {
        return integral_id;
    }

    public void setIntegral_id(String integral_id) {
        this.integral_id = integral_id;
    }

    public String getJifen() {
        return jifen;
    }

    public void setJifen(String jifen) {
        this.jifen = jifen;
    }

    public double getCash() {
        return cash;
    }

    public void setCash(double cash) {
        this.cash = cash;
    }

    public String getGive_num() {
        return give_num;
    }

    public void setGive_num(String give_num) {
        this.give_num = give_num;
    }

    public String getGiven_integral() {
        return given_integral;
    }

    public void setGiven_integral(String given_integral) {
        this.setGive_num(given_integral);
        this.given_integral = given_integral;
    }

    public String getIntegral() {
        return integral;
    }

    public void setIntegral(String integral) {
        this.setJifen(integral);
        this.integral = integral;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.setIntegral_id(id);
        this.id = id;
    }

    public String getPrice() {
        return price;
    }

    /**
     * Parsing runs before any assignment, so a NumberFormatException on non-numeric text or a
     * NullPointerException on null leaves both cash and price unchanged. Example: "19.90" sets
     * cash to 19.9 and price to "19.90".
     */
    public void setPrice(String price) {
        this.setCash(Double.parseDouble(price));
        this.price = price;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }


}
