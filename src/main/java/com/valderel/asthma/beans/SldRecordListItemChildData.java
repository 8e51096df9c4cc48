package com.valderel.asthma.beans;

import android.os.Parcel;
import android.os.Parcelable;

public class SldRecordListItemChildData implements Parcelable {
    public String id; //	String	记录ID
    public String recordTime; //	String	记录时间
    public String type; //	String	类别
    public String source; //	String	数据源
    public String sourceType;// 	String	SELF-我的记录，“DOCTOR”-医生指定
    public String isSmooth;// String	顺利完成等级
    public String hasPills; //	String	是否有用药情况
    public String dateStr; //	String	日期
    public int delType;

    /**
     * Reads fields in exactly the order writeToParcel writes them, which differs from declaration
     * order; a mismatch shifts every later value.
     */
    protected SldRecordListItemChildData(Parcel in) {
        id = in.readString();
        recordTime = in.readString();
        hasPills = in.readString();
        source = in.readString();
        dateStr = in.readString();
        type = in.readString();
        sourceType = in.readString();
        // delType is the only int; reading it as a string here would misalign isSmooth.
        delType = in.readInt();
        isSmooth = in.readString();
    }

    /**
     * Any new field must be written here and read in the constructor at the same position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(recordTime);
        dest.writeString(hasPills);
        dest.writeString(source);
        dest.writeString(dateStr);
        dest.writeString(type);
        dest.writeString(sourceType);
        dest.writeInt(delType);
        dest.writeString(isSmooth);
    }

    @Override
    public int describeContents() {
        return 0;
    }



    /**
     * Android's Parcelable contract needs this public static CREATOR field to rebuild instances.
     */
    public static final Creator<SldRecordListItemChildData> CREATOR = new Creator<SldRecordListItemChildData>() {
        @Override
        public SldRecordListItemChildData createFromParcel(Parcel in) {
            return new SldRecordListItemChildData(in);
        }

        @Override
        public SldRecordListItemChildData[] newArray(int size) {
            return new SldRecordListItemChildData[size];
        }
    };


//    type	  1.忧虑	  2.开心	    3.兴奋	    4.自信	    5.惊讶	    6.伤心	      7.愤怒	     8.羞愧 	   9.内疚	    10.平静	    11.酸痛	    12.胆怯	    13.轻松	  14.骄傲    15.舒服	   16.气喘	   17.嫉妒	   18.尴尬	     19.寂寞
//    typeName	  担忧	  开心的	    兴奋	    自信    惊讶	    伤心	     愤怒	   羞耻	 内疚	   平静	  酸痛	   胆怯	   放松	  骄傲	   舒坦的	   焦虑     嫉妒	  尴尬	   孤独
}
