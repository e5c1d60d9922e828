/*
 * Wraps a page of play-time entries under result.items; the minute counts are ints, so a figure
 * missing from the reply reads as 0, not null.
 */
package Bean;

import java.io.Serializable;

/**
 * Paged reply: result is {items:[...]}.
 */
public class PlayLogVo_Entity_ResultP extends Base_Entity {

    private Page result;

    public Page getResult() {
        return result;
    }

    public void setResult(Page result) {
        this.result = result;
    }

    public static class Page implements Serializable {

        private PlayLogVo_Entity[] items;

        public PlayLogVo_Entity[] getItems() {
            return items;
        }

        public void setItems(PlayLogVo_Entity[] items) {
            this.items = items;
        }
    }
}
