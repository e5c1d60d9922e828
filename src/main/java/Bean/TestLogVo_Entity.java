package Bean;

import com.dalralio.musictherapy.model.HZandDBInfo;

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
        this.left_ear_avg = getAvgScore(leftRecord);
    }

    public List<HZandDBInfo> getRightRecord() {
        return rightRecord;
    }

    public void setRightRecord(ArrayList<HZandDBInfo> rightRecord) {
        this.rightRecord = rightRecord;
        this.right_ear_avg = getAvgScore(rightRecord);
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

    /**
     * 听力平均值 (500HZ+1000HZ+2000HZ+4000HZ)/4, as model.Record computes it: the dB of the
     * entries at 500, 1000, 2000 and 4000 Hz are summed and always divided by 4, however many of
     * those frequencies are present. Other frequencies are ignored; a null list gives 0.
     */
    private double getAvgScore(List<HZandDBInfo> list) {
        double avg = 0;
        if (list == null)
            return avg;
        for (int i = 0; i < list.size(); i++) {
            HZandDBInfo info = list.get(i);
            if (info.getHz() == 500 || info.getHz() == 1000 || info.getHz() == 2000 || info.getHz() == 4000) {
                avg += info.getDb();
            }
        }
        if (avg != 0)
            avg = avg / 4.0;
        return avg;
    }
}
