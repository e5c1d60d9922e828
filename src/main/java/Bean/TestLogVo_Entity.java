package Bean;

import com.dalralio.musictherapy.model.HZandDBInfo;
import com.dalralio.musictherapy.model.Record;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One hearing and tinnitus test (testLog/add). It travels to TestResultsActivity under "record",
 * so it is Serializable.
 * leftRecord and rightRecord are the hearing thresholds per frequency; setting one recomputes that
 * ear's average (left_ear_avg / right_ear_avg) the way model.Record scores an ear. The averages are
 * 0 until a record is set. Volume and frequency are the tinnitus level (dB) and pitch (Hz), null
 * until set.
 */
public class TestLogVo_Entity implements Serializable {

    private List<HZandDBInfo> leftRecord;//左耳测听数据
    private List<HZandDBInfo> rightRecord;//右耳测听数据
    private String leftTestDescribe;//左耳描述
    private String rightTestDescribe;//右耳描述
    private Double left_ear_avg = 0.0;
    private Double right_ear_avg = 0.0;
    private Integer left_volume;//左耳耳鸣分贝
    private Integer left_frequency;//左耳耳鸣频率
    private Integer right_volume;
    private Integer right_frequency;

    public List<HZandDBInfo> getLeftRecord() {
        return leftRecord;
    }

    /**
     * Replacing the list recomputes left_ear_avg. Changing the list's contents afterwards does not.
     */
    public void setLeftRecord(ArrayList<HZandDBInfo> leftRecord) {
        this.leftRecord = leftRecord;
        this.left_ear_avg = Record.getAvgScore(leftRecord);
    }

    public List<HZandDBInfo> getRightRecord() {
        return rightRecord;
    }

    public void setRightRecord(ArrayList<HZandDBInfo> rightRecord) {
        this.rightRecord = rightRecord;
        this.right_ear_avg = Record.getAvgScore(rightRecord);
    }

    public String getLeftTestDescribe() {
        return leftTestDescribe;
    }

    public void setLeftTestDescribe(String leftTestDescribe) {
        this.leftTestDescribe = leftTestDescribe;
    }

    public String getRightTestDescribe() {
        return rightTestDescribe;
    }

    public void setRightTestDescribe(String rightTestDescribe) {
        this.rightTestDescribe = rightTestDescribe;
    }

    public Double getLeft_ear_avg() {
        return left_ear_avg;
    }

    public Double getRight_ear_avg() {
        return right_ear_avg;
    }

    public Integer getLeft_volume() {
        return left_volume;
    }

    public void setLeft_volume(Integer left_volume) {
        this.left_volume = left_volume;
    }

    public Integer getLeft_frequency() {
        return left_frequency;
    }

    public void setLeft_frequency(Integer left_frequency) {
        this.left_frequency = left_frequency;
    }

    public Integer getRight_volume() {
        return right_volume;
    }

    public void setRight_volume(Integer right_volume) {
        this.right_volume = right_volume;
    }

    public Integer getRight_frequency() {
        return right_frequency;
    }

    public void setRight_frequency(Integer right_frequency) {
        this.right_frequency = right_frequency;
    }

}
