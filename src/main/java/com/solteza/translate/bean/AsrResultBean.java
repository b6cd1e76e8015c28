/*
 * Holds an original text and its translation and makes the pair Parcelable, so it can be put into
 * an Intent or Bundle.
 */
package com.solteza.translate.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class AsrResultBean implements Parcelable {
    private String origText;
    private String transText;

    public AsrResultBean(String origText, String transText) {
        this.origText = origText;
        this.transText = transText;
    }

    public String getOrigText() {
        return origText;
    }

    public String getTransText() {
        return transText;
    }

    public void setOrigText(String origText) {
        this.origText = origText;
    }

    public void setTransText(String transText) {
        this.transText = transText;
    }

    @Override
    public int describeContents() {
        // Zero because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the reading order in the Parcel constructor, origText first and
        // then transText; swapping either side swaps the two texts.
        dest.writeString(this.origText);
        dest.writeString(this.transText);
    }

    protected AsrResultBean(Parcel in) {
        this.origText = in.readString();
        this.transText = in.readString();
    }

    /**
     * Android calls this creator to rebuild instances from a parcel and to allocate typed arrays.
     */
    public static final Parcelable.Creator<AsrResultBean> CREATOR = new Parcelable.Creator<AsrResultBean>() {
        @Override
        public AsrResultBean createFromParcel(Parcel source) {
            return new AsrResultBean(source);
        }

        @Override
        public AsrResultBean[] newArray(int size) {
            return new AsrResultBean[size];
        }
    };
}
