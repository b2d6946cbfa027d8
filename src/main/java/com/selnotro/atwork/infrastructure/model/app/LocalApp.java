/*
 * Marks an App as local by carrying a SessionType, which the no-argument constructor sets to
 * SessionType.Local. The type is parceled after App's own fields.
 */
package com.selnotro.atwork.infrastructure.model.app;

import android.os.Parcel;
import android.os.Parcelable;

import com.selnotro.atwork.infrastructure.model.SessionType;

public class LocalApp extends App {
    public SessionType type;

    public LocalApp() {

        type = SessionType.Local;
    }


    protected LocalApp(Parcel in) {
        super(in);
        // The type is read last, after super(in), matching writeToParcel. -1 restores null, and
        // any other value indexes SessionType.values().
        int tmpType = in.readInt();
        this.type = tmpType == -1 ? null : SessionType.values()[tmpType];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.type == null ? -1 : this.type.ordinal());
    }

    public static final Parcelable.Creator<LocalApp> CREATOR = new Parcelable.Creator<LocalApp>() {
        @Override
        public LocalApp createFromParcel(Parcel source) {
            return new LocalApp(source);
        }

        @Override
        public LocalApp[] newArray(int size) {
            return new LocalApp[size];
        }
    };
}
