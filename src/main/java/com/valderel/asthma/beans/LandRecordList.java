/*
 * One reading record that can pass through an Android Parcel. writeToParcel writes the seven
 * strings and then delType, and the Parcel constructor reads them back in that same order. CREATOR
 * is what the platform calls to rebuild single instances and arrays.
 */
package com.valderel.asthma.beans;

import android.os.Parcel;
import android.os.Parcelable;

public class LandRecordList implements Parcelable {
    /**
     * id
     */
    public String id;
    /**
     * 时间
     */
    public String recordTime;
    /**
     * 来源
     */
    public String source;
    /**
     * 峰流速
     */
    public String pef;
    /**
     * FEV1
     */
    public String fev1;
    /**
     * 变异率
     */
    public String variation;
    /**
     * 来源类型
     */
    public String sourceType;
    /**
     * The only int field; it is written last and read last, so any added field must go into both
     * methods at the same position.
     */
    public int delType;

    /**
     * Reads the fields in exactly the order writeToParcel writes them; a mismatch would shift
     * every later value into the wrong field.
     */
    protected LandRecordList(Parcel in) {
        id = in.readString();
        recordTime = in.readString();
        source = in.readString();
        pef = in.readString();
        fev1 = in.readString();
        variation = in.readString();
        sourceType = in.readString();
        delType = in.readInt();
    }

    public static final Creator<LandRecordList> CREATOR = new Creator<LandRecordList>() {
        @Override
        public LandRecordList createFromParcel(Parcel in) {
            return new LandRecordList(in);
        }

        @Override
        public LandRecordList[] newArray(int size) {
            return new LandRecordList[size];
        }
    };

    /**
     * 0 means no special contents, such as file descriptors, are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(recordTime);
        dest.writeString(source);
        dest.writeString(pef);
        dest.writeString(fev1);
        dest.writeString(variation);
        dest.writeString(sourceType);
        dest.writeInt(delType);
    }
}
