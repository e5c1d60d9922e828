package Bean;

/**
 * result is a single doctor (vip/my_doctor).
 */
public class DoctorVo_Entity_Result extends Base_Entity {

    private DoctorVo_Entity result;

    public DoctorVo_Entity getResult() {
        return result;
    }

    public void setResult(DoctorVo_Entity result) {
        this.result = result;
    }
}
