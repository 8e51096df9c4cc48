/*
 * One recorded entry that Android can pass between components as a Parcelable. writeToParcel
 * flattens its eight fields, and CREATOR rebuilds an entry through the Parcel constructor, which
 * is the class's only constructor.
 */
package com.valderel.asthma.fromdata;

import android.os.Parcel;
import android.os.Parcelable;

public class SldRecordListItemChildData implements Parcelable{

    public int delType;//记录数据来源 0-不可删除 1-可删除
    public String id;

    public String source;//数据来源： 0-血糖仪，1-APP，2-血糖仪擦除数据

    public String type;//测量时期类型(ybc,wc,zc,wan,wcj,wjjc)

    public String hasPills;//是否有用药记录（0-没有，1-有）

    public String recordTime;//血糖记录时间

    public String dateStr;//记录日期

    public String sourceType;//记录来源 0-自动同步 1-手动记录

    /**
     * Reads the values in exactly the order writeToParcel writes them: seven strings, then delType
     * as an int. Swapping any two reads would put values into the wrong fields.
     */
    protected SldRecordListItemChildData(Parcel in) {
        id = in.readString();
        recordTime = in.readString();
        hasPills = in.readString();
        source = in.readString();
        dateStr = in.readString();
        type = in.readString();
        sourceType = in.readString();
        delType = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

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
    }

    /**
     * Android uses this to rebuild entries and arrays from a Parcel. newArray only allocates the
     * array and leaves every slot null.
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
}
