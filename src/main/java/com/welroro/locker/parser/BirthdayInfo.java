/*
 * A news entry with a birthday flag and date that survives Parcel transport. writeToParcel writes
 * the NewsInfo fields first, then the flag as one byte, then the date; the Parcel constructor
 * reads them back in that same order. It needs its own CREATOR because the NewsInfo creator would
 * rebuild only a plain NewsInfo.
 */
package com.welroro.locker.parser;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

@SuppressLint("ParcelCreator")
public class BirthdayInfo extends NewsInfo {
    public boolean hasBirthday;
    public String birthdayDate;
    public static final Parcelable.Creator<BirthdayInfo> CREATOR =
            new Parcelable.Creator<BirthdayInfo>() {

                @Override
                public BirthdayInfo createFromParcel(Parcel source) {
                    return new BirthdayInfo(source);
                }

                @Override
                public BirthdayInfo[] newArray(int size) {
                    return new BirthdayInfo[size];
                }
            };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Writes 1 for true and 0 for false; reading treats any non-zero byte as true.
        dest.writeByte(hasBirthday ? (byte) 1 : (byte) 0);
        dest.writeString(this.birthdayDate);
    }

    public BirthdayInfo() {}

    protected BirthdayInfo(Parcel in) {
        super(in);
        this.hasBirthday = in.readByte() != 0;
        this.birthdayDate = in.readString();
    }
}
