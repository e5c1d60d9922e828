/*
 * Envelope whose result is one order, null when the reply carries none.
 */
package Bean;

public class BillVo_Entity_Result extends Base_Entity {

    private BillVo_Entity result;

    public BillVo_Entity getResult() {
        return result;
    }

    public void setResult(BillVo_Entity result) {
        this.result = result;
    }
}
