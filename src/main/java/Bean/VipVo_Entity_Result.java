/*
 * Envelope whose result is one member, null when the reply carries none.
 */
package Bean;

public class VipVo_Entity_Result extends Base_Entity {

    private VipVo_Entity result;

    public VipVo_Entity getResult() {
        return result;
    }

    public void setResult(VipVo_Entity result) {
        this.result = result;
    }
}
