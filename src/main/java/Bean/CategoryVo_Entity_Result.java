/*
 * Envelope of a category page, with the list one level down in result.items: a reply without
 * result leaves getResult() null, and a page without items leaves getItems() null.
 */
package Bean;

import java.io.Serializable;

/**
 * Paged reply of category/list: result is {items:[...]}, despite the _Result name.
 */
public class CategoryVo_Entity_Result extends Base_Entity {

    private Page result;

    public Page getResult() {
        return result;
    }

    public void setResult(Page result) {
        this.result = result;
    }

    public static class Page implements Serializable {

        private CategoryVo_Entity[] items;

        public CategoryVo_Entity[] getItems() {
            return items;
        }

        public void setItems(CategoryVo_Entity[] items) {
            this.items = items;
        }
    }
}
