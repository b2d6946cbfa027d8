package com.melletix.k9.activity;

import android.os.Parcel;
import android.os.Parcelable;

import com.melletix.k9.mail.Flag;

/**
 * Points at one message: account, folder and uid, with the flag the opener sets on it.
 */
public class MessageReference implements Parcelable {

    public String accountUuid;
    public String folderName;
    public String uid;
    public Flag flag;

    public MessageReference() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(accountUuid);
        dest.writeString(folderName);
        dest.writeString(uid);
        dest.writeString(flag == null ? null : flag.name());
    }

    public static final Creator<MessageReference> CREATOR = new Creator<MessageReference>() {
        @Override
        public MessageReference createFromParcel(Parcel source) {
            MessageReference ref = new MessageReference();
            ref.accountUuid = source.readString();
            ref.folderName = source.readString();
            ref.uid = source.readString();
            String flag = source.readString();
            ref.flag = flag == null ? null : Flag.valueOf(flag);
            return ref;
        }

        @Override
        public MessageReference[] newArray(int size) {
            return new MessageReference[size];
        }
    };
}
