package Bean;

import com.dalralio.musictherapy.model.HZandDBInfo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Carries one ear's hearing thresholds back from the hearing test as a single Serializable extra
 * ("earTestRecordList").
 */
public class HZandDBInfoListContainer_Entity implements Serializable {

    private ArrayList<HZandDBInfo> record;

    public ArrayList<HZandDBInfo> getRecord() {
        return record;
    }

    /**
     * Returns this, so the container can be built and put into a Bundle in one expression.
     */
    public HZandDBInfoListContainer_Entity setRecord(ArrayList<HZandDBInfo> record) {
        this.record = record;
        return this;
    }
}
