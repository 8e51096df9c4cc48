/*
 * Parcelable record of one timed entry, written and rebuilt field by field so it can be passed
 * between Android components.
 */
package com.valderel.asthma.beans;

import android.os.Parcel;
import android.os.Parcelable;

public class WHQListItemData implements Parcelable{
    public String id; //	String	记录ID
    public String recordTime; //	String	记录时间
    public String length; //	String	记录时长
    public String source; //	String	数据源
    public String dateStr; //	String	时间戳
    public String type; //	String	记录来源，用于查看、删除
    public String sourceType; //	String	SELF-我的记录，“DOCTOR”-医生指定

    /**
     * Reads values in exactly the order writeToParcel writes them, with source before length
     * unlike the field declarations; any reorder on one side shifts later values into the wrong
     * fields.
     */
    protected WHQListItemData(Parcel in) {
        id = in.readString();
        recordTime = in.readString();
        source = in.readString();
        length = in.readString();
        dateStr = in.readString();
        type = in.readString();
        sourceType = in.readString();
        delType = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(recordTime);
        dest.writeString(source);
        dest.writeString(length);
        dest.writeString(dateStr);
        dest.writeString(type);
        dest.writeString(sourceType);
        dest.writeInt(delType);
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }



    /**
     * Android uses this static CREATOR to rebuild instances from a Parcel through the protected
     * constructor.
     */
    public static final Creator<WHQListItemData> CREATOR = new Creator<WHQListItemData>() {
        @Override
        public WHQListItemData createFromParcel(Parcel in) {
            return new WHQListItemData(in);
        }

        @Override
        public WHQListItemData[] newArray(int size) {
            return new WHQListItemData[size];
        }
    };

    /**
     * Written and read last in the parcel as an int, after all the strings.
     */
    public int delType;
}
