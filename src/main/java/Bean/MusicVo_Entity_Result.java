/*
 * Envelope of a song page, with the songs in result.items; when a parsed song has no path, its
 * first getPath() call builds and keeps one.
 */
package Bean;

import java.io.Serializable;

/**
 * Paged reply of music/list: result is {items:[...]}, despite the _Result name.
 */
public class MusicVo_Entity_Result extends Base_Entity {

    private Page result;

    public Page getResult() {
        return result;
    }

    public void setResult(Page result) {
        this.result = result;
    }

    public static class Page implements Serializable {

        private MusicVo_Entity[] items;

        public MusicVo_Entity[] getItems() {
            return items;
        }

        public void setItems(MusicVo_Entity[] items) {
            this.items = items;
        }
    }
}
