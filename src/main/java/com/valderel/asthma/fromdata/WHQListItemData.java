/*
 * A record item that Android can pass between components as a Parcelable. writeToParcel writes its
 * eight fields, and CREATOR rebuilds an item through the Parcel constructor.
 */
package com.valderel.asthma.fromdata;

import android.os.Parcel;
import android.os.Parcelable;

public class WHQListItemData implements Parcelable {

    public String id;

    public String recordTime;

    public String source;

    public String dateStr;

    public String length;

    public String type;

    public String sourceType;

    public int delType;


    /**
     * The read order must match writeToParcel, not the order of the field declarations. Here
     * length comes before dateStr, and delType is read last as an int.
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
    public int describeContents() {
        return 0;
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

    /**
     * Android calls this to rebuild items and arrays from a Parcel. newArray returns an array
     * whose slots are all null.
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
}
