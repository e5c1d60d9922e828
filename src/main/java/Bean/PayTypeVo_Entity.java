/*
 * Plain bean of one payment type with a getter and setter per field and no logic.
 */
package Bean;

import java.io.Serializable;

/**
 * A payment type of goods/payType_list ("1" 支付宝, "2" 微信). selected is client-side only.
 */
public class PayTypeVo_Entity implements Serializable {

    private String payTypeId;
    private String name;
    /**
     * A primitive, so every parsed or new item starts unselected until setSelected(true); nothing
     * here keeps just one item selected across a list.
     */
    private boolean selected;

    public String getPayTypeId() {
        return payTypeId;
    }

    public void setPayTypeId(String payTypeId) {
        this.payTypeId = payTypeId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
