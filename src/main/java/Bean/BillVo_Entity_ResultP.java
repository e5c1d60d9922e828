/*
 * Wraps a page of orders that callers reach through getResult().getItems(); either level is null
 * when the reply omits result or items, so check both.
 */
package Bean;

import java.io.Serializable;

/**
 * Paged reply: result is {items:[...]}.
 */
public class BillVo_Entity_ResultP extends Base_Entity {

    private Page result;

    public Page getResult() {
        return result;
    }

    public void setResult(Page result) {
        this.result = result;
    }

    public static class Page implements Serializable {

        private BillVo_Entity[] items;

        public BillVo_Entity[] getItems() {
            return items;
        }

        public void setItems(BillVo_Entity[] items) {
            this.items = items;
        }
    }
}
