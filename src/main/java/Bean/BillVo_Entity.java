/*
 * Plain order bean with a getter and setter per field and no logic or checks, so each value is
 * exactly what the JSON parse or a setter stored; any field missing from the reply stays null, or
 * 0 for status.
 */
package Bean;

import java.io.Serializable;
import java.util.Date;

/**
 * An order (bill/create, bill/createDaifu, bill/info, bill/list). status 2 and above means paid.
 * amount is shown as sent (a JSON number is read as its text).
 */
public class BillVo_Entity implements Serializable {

    private String billId;
    private String goods_name;
    /**
     * A Date, so it is filled only when the Gson in use has a date format matching the server's
     * text, such as the yyyy-MM-dd HH:mm:ss one built in ArticleDetailActivity2.
     */
    private Date create_time;
    /**
     * Kept as a String, so a JSON 12.50 arrives as the text "12.50" and keeps its trailing zero
     * instead of becoming 12.5.
     */
    private String amount;
    private String pay_type_name;
    private String statusDes;
    /**
     * A missing status reads as 0, so such an order counts as unpaid.
     */
    private int status;
    private String pay_url;

    public String getBillId() {
        return billId;
    }

    public void setBillId(String billId) {
        this.billId = billId;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public void setGoods_name(String goods_name) {
        this.goods_name = goods_name;
    }

    public Date getCreate_time() {
        return create_time;
    }

    public void setCreate_time(Date create_time) {
        this.create_time = create_time;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getPay_type_name() {
        return pay_type_name;
    }

    public void setPay_type_name(String pay_type_name) {
        this.pay_type_name = pay_type_name;
    }

    public String getStatusDes() {
        return statusDes;
    }

    public void setStatusDes(String statusDes) {
        this.statusDes = statusDes;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getPay_url() {
        return pay_url;
    }

    public void setPay_url(String pay_url) {
        this.pay_url = pay_url;
    }
}
