/*
 * Envelope whose result is one member's play-time figures, null when absent.
 */
package Bean;

public class PlayLogVo_Entity_Result extends Base_Entity {

    private PlayLogVo_Entity result;

    public PlayLogVo_Entity getResult() {
        return result;
    }

    public void setResult(PlayLogVo_Entity result) {
        this.result = result;
    }
}
