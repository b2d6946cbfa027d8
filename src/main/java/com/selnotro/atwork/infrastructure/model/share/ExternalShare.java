/*
 * Records which share channel an external share targets, as a ShareModel subtype that Android can
 * parcel; CREATOR rebuilds it through the Parcel constructor.
 */
package com.selnotro.atwork.infrastructure.model.share;

import android.os.Parcel;
import android.os.Parcelable;

public class ExternalShare extends ShareModel {

    public ShareTarget.ShareType mShareChannel;


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null channel is written as -1 so the reader can tell it apart from ordinal 0, the
        // first ShareType constant.
        dest.writeInt(this.mShareChannel == null ? -1 : this.mShareChannel.ordinal());
    }

    public ExternalShare() {
    }

    protected ExternalShare(Parcel in) {
        int tmpMShareChannel = in.readInt();
        this.mShareChannel = tmpMShareChannel == -1 ? null : ShareTarget.ShareType.values()[tmpMShareChannel];
    }

    public static final Parcelable.Creator<ExternalShare> CREATOR = new Parcelable.Creator<ExternalShare>() {
        public ExternalShare createFromParcel(Parcel source) {
            return new ExternalShare(source);
        }

        public ExternalShare[] newArray(int size) {
            return new ExternalShare[size];
        }
    };
}
