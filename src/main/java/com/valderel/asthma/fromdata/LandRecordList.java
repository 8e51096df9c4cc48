/*
 * One pef reading that Android can pass through a Parcel: the constructor reads and writeToParcel
 * writes the same eight values in the same order, id first and delType last.
 */
package com.valderel.asthma.fromdata;

import android.os.Parcel;
import android.os.Parcelable;

public class LandRecordList implements Parcelable {
    public String variation;
    public String pef, recordTime, source, fev1, id;

    /*pefDeviceType 0-欧视达，1-乐普森*/
    public String sourceType;

    /*删除方式 0-默认样式，1-编辑样式*/
    public int delType;

    /**
     * Reads in exactly writeToParcel's order; reordering either side alone shifts every later
     * value into the wrong field.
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

    /**
     * CREATOR is the static field Android looks up to rebuild instances from a Parcel.
     */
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

    @Override
    public int describeContents() {
        // 0 means the parcel holds no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(id);
        parcel.writeString(recordTime);
        parcel.writeString(source);
        parcel.writeString(pef);
        parcel.writeString(fev1);
        parcel.writeString(variation);
        parcel.writeString(sourceType);
        parcel.writeInt(delType);
    }
}
