package Bean;

import java.io.Serializable;

/**
 * A purchasable item; passed to SelectPayActivity under MACRO.NORMAL_OBJ. price is shown as
 * sent (a JSON number is read as its text).
 */
public class GoodsVo_Entity implements Serializable {

    private String goodsId;
    private String name;
    private String price;

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
