/*
 * Carries an image path and an int position as a Parcelable, so instances can be passed between
 * Android components inside a Parcel. writeToParcel and the Parcel constructor form a matched
 * pair, and CREATOR rebuilds objects on the receiving side.
 */
package com.valderel.asthma.data;

import android.os.Parcel;
import android.os.Parcelable;

public class DiaryImage implements Parcelable {
    private String  path;
    private int     position;

    public DiaryImage() {
    }

    public String getPath() {
        return path;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getPosition() {
        return position;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.path);
        parcel.writeInt(this.position);
    }

    protected DiaryImage(Parcel in) {
        this.path = in.readString();
        this.position = in.readInt();
    }

    public static final Parcelable.Creator<DiaryImage> CREATOR = new Parcelable.Creator<DiaryImage>() {
        @Override
        public DiaryImage createFromParcel(Parcel source) {
            return new DiaryImage(source);
        }

        @Override
        public DiaryImage[] newArray(int size) {
            return new DiaryImage[size];
        }
    };
}
