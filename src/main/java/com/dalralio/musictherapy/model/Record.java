/*
 * Keeps one hearing-test assessment: a time string, left and right descriptions, a list of
 * frequency and level readings for each ear, and a tinnitus reading for each ear. Each ear's score
 * is derived, not stored: setLeftRecord and setRightRecord recompute it through getAvgScore
 * whenever a list is assigned. As a result, the scores match the lists only when the setters are
 * used, not when a returned list is edited in place. The Creator rebuilds an instance through
 * those same setters, which is why the scores are not parcelled.
 */
package com.dalralio.musictherapy.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 测听评估的类
 */
public class Record implements Parcelable{

	public static final Parcelable.Creator<Record> CREATOR = new Parcelable.Creator<Record>() {  
        public Record[] newArray(int size) {  
            return new Record[size];  
        }  
        // Reads in the order writeToParcel writes: time, left then right description, left then
        // right list, then left then right tinnitus reading.
        public Record createFromParcel(Parcel in) {  
            //创建对象，并从“包裹”中取出数据  
        	Record
			eRecord = new Record();  
        	eRecord.setTime(in.readString());
            eRecord.setLeftTestDescribe(in.readString());  	
            eRecord.setRightTestDescribe(in.readString());  
            
            // The lists are filled first and then passed to the setters, so each ear's score is
            // recomputed during unparcelling.
            ArrayList<HZandDBInfo> leftListInfos = new ArrayList<HZandDBInfo>();
            in.readList(leftListInfos, getClass().getClassLoader());
            eRecord.setLeftRecord(leftListInfos);
            
            ArrayList<HZandDBInfo> rightRecordInfos = new ArrayList<HZandDBInfo>();
            in.readList(rightRecordInfos, getClass().getClassLoader());
            eRecord.setRightRecord(rightRecordInfos);
            // readParcelable replaces the (0, 0) default with whatever HZandDBInfo was written, or
            // null if a null was written.
            eRecord.setTinnitusLeftInfo(in.readParcelable(HZandDBInfo.class.getClassLoader()));
            eRecord.setTinnitusRightInfo(in.readParcelable(HZandDBInfo.class.getClassLoader()));
            return eRecord;  
        }
    };
    
	
	private String time;
	private List<HZandDBInfo> leftRecord;//左耳测听数据
	private List<HZandDBInfo> rightRecord;//右耳测听数据
	private String leftTestDescribe="";//左耳描述；
	private String rightTestDescribe= "";//右耳描述；
	/**
	 * Defaults are built with (0, 0), so the getters return an object before any tinnitus reading
	 * is set.
	 */
	private HZandDBInfo tinnitusLeftInfo=new HZandDBInfo(0, 0);
	private HZandDBInfo tinnitusRightInfo=new HZandDBInfo(0, 0);
	private double left_score;
	private double right_score;
	
	
	public HZandDBInfo getTinnitusLeftInfo() {
		return tinnitusLeftInfo;
	}
	public void setTinnitusLeftInfo(HZandDBInfo tinnitusLeftInfo) {
		this.tinnitusLeftInfo = tinnitusLeftInfo;
	}
	public HZandDBInfo getTinnitusRightInfo() {
		return tinnitusRightInfo;
	}
	public void setTinnitusRightInfo(HZandDBInfo tinnitusRightInfo) {
		this.tinnitusRightInfo = tinnitusRightInfo;
	}
	/**
	 * 取得左耳测听记录
	 * @return
	 */
	public List<HZandDBInfo> getLeftRecord() {
		return leftRecord;
	}
	/**
	 * Takes an ArrayList, which matches what the Creator builds, and refreshes left_score right
	 * away.
	 */
	public void setLeftRecord(ArrayList<HZandDBInfo> leftRecord) {
		this.leftRecord = leftRecord;
		this.initEarTestLeftScore();
	}
	/**
	 * 取得右耳测听记录
	 * @return
	 */
	public List<HZandDBInfo> getRightRecord() {
		return rightRecord;
	}
	public void setRightRecord(ArrayList<HZandDBInfo> rightRecord) {
		this.rightRecord = rightRecord;
		this.initEarTestRightScore();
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
	
	public double getLeftScore(){
		return left_score;
	}
	public double getRightScore(){
		return right_score;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}

	private void initEarTestLeftScore(){/*left_score公式	(500HZ+1000HZ+2000HZ+4000HZ)/4*/
		left_score=getAvgScore(leftRecord);
	}
	private void initEarTestRightScore(){
		right_score=getAvgScore(rightRecord);
	}
	/**
	 * Sums the dB of entries at 500, 1000, 2000 and 4000 Hz and always divides by 4, however many
	 * of those entries were found. Other frequencies are ignored, and a null list gives 0.
	 * Example: 20, 30, 40 and 50 dB at the four frequencies sum to 140 and give 35.0, while a list
	 * holding only 500 Hz at 20 dB gives 5.0.
	 */
	public static double getAvgScore(List<HZandDBInfo> list){
		double avg=0;
		if(list==null)
			return avg;
		for (int i = 0; i < list.size(); i++) {
			HZandDBInfo info=list.get(i);
			if(info.getHz()==500 || info.getHz()==1000 ||info.getHz()==2000 ||info.getHz()==4000 ){
				avg+=info.getDb();	
			}
		}
		// When the matching levels sum to 0, the result is 0 whether or not the division runs.
		if(avg!=0)
			avg=avg/4.0;
		return avg;
	}


	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(time);
		dest.writeString(leftTestDescribe);
		dest.writeString(rightTestDescribe);
		// writeList stores each HZandDBInfo by its type, and left comes before right to match the
		// Creator's reads.
		dest.writeList(leftRecord); 
		dest.writeList(rightRecord); 
		// The two tinnitus readings go last, matching the Creator's final two readParcelable
		// calls.
		dest.writeParcelable(tinnitusLeftInfo,Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
		dest.writeParcelable(tinnitusRightInfo,Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
	}

}
