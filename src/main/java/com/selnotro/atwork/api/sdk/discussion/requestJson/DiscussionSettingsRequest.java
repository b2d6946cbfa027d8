/*
 * Discussion settings that travel both as a Gson JSON body under snake_case keys and as an Android
 * Parcelable passed between components. The parcel stores each flag as one byte and the nested
 * conversation settings as their own Parcelable. The reading constructor must consume these values
 * in exactly the order they were written.
 */
package com.selnotro.atwork.api.sdk.discussion.requestJson;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class DiscussionSettingsRequest implements Parcelable {

    @SerializedName("show_nickname")
    public boolean showNickname;

    @SerializedName("show_watermark")
    public boolean mWatermarkEnable;

    @SerializedName("weixin_sync_enabled")
    public boolean weixinSyncEnabled;

    @SerializedName("owner_control")
    public boolean ownerControl;

    @SerializedName("conversation_settings")
    public ConversationSettings conversationSettings;

    public DiscussionSettingsRequest() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is showNickname, weixinSyncEnabled, conversationSettings, watermark,
        // ownerControl. The Parcel constructor reads in this same order, so a new field must be
        // added at the same position on both sides or every later value shifts.
        dest.writeByte(this.showNickname ? (byte) 1 : (byte) 0);
        dest.writeByte(this.weixinSyncEnabled ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.conversationSettings, flags);
        dest.writeByte(mWatermarkEnable ? (byte) 1 : (byte) 0);
        dest.writeByte(ownerControl ? (byte) 1 : (byte) 0);
    }

    /**
     * Any nonzero byte reads back as true, so the written 1 becomes true and 0 becomes false.
     */
    protected DiscussionSettingsRequest(Parcel in) {
        this.showNickname = in.readByte() != 0;
        this.weixinSyncEnabled = in.readByte() != 0;
        // The nested class's loader lets the Parcel recreate ConversationSettings, and a null
        // written by writeParcelable reads back as null.
        this.conversationSettings = in.readParcelable(ConversationSettings.class.getClassLoader());
        mWatermarkEnable = in.readByte() != 0;
        ownerControl = in.readByte() != 0;
    }

    /**
     * Android calls this factory to rebuild single instances and typed arrays from a Parcel.
     */
    public static final Creator<DiscussionSettingsRequest> CREATOR = new Creator<DiscussionSettingsRequest>() {
        @Override
        public DiscussionSettingsRequest createFromParcel(Parcel source) {
            return new DiscussionSettingsRequest(source);
        }

        @Override
        public DiscussionSettingsRequest[] newArray(int size) {
            return new DiscussionSettingsRequest[size];
        }
    };

    /**
     * Maps the nested conversation_settings object, whose single notifyEnabled flag is parceled as
     * one byte.
     */
    public static class ConversationSettings implements Parcelable {
        @SerializedName("notify_enabled")
        public boolean notifyEnabled;

        public ConversationSettings() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeByte(this.notifyEnabled ? (byte) 1 : (byte) 0);
        }

        protected ConversationSettings(Parcel in) {
            this.notifyEnabled = in.readByte() != 0;
        }

        public static final Creator<ConversationSettings> CREATOR = new Creator<ConversationSettings>() {
            @Override
            public ConversationSettings createFromParcel(Parcel source) {
                return new ConversationSettings(source);
            }

            @Override
            public ConversationSettings[] newArray(int size) {
                return new ConversationSettings[size];
            }
        };
    }
}
