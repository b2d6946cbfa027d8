/*
 * Carries one on/off setting tied to a source and a category, passed between Android components as
 * a Parcelable. The three-argument constructor fixes what the setting applies to while mValue
 * stays 0, so isOpen reports closed until mValue becomes 1. Enum fields travel as ordinals, with
 * -1 standing for null.
 */
package com.selnotro.atwork.infrastructure.model.setting;

import android.os.Parcel;
import android.os.Parcelable;

public class ConfigSetting implements Parcelable {

    public String mSourceId;

    public SourceType sourceType;

    public int mValue;

    public SettingCategory settingCategory;

    public ConfigSetting() {
    }

    public ConfigSetting(String sourceId, SourceType sourceType, SettingCategory settingCategory) {
        mSourceId = sourceId;
        this.sourceType = sourceType;
        this.settingCategory = settingCategory;
    }

    /**
     * Only the value 1 counts as open; 0, 2 or -1 all give false.
     */
    public boolean isOpen() {
        return 1 == mValue;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mSourceId);
        dest.writeInt(this.sourceType == null ? -1 : this.sourceType.ordinal());
        dest.writeInt(this.settingCategory == null ? -1 : this.settingCategory.ordinal());
        dest.writeInt(this.mValue);
    }

    protected ConfigSetting(Parcel in) {
        this.mSourceId = in.readString();
        int tmpSourceType = in.readInt();
        // Indexes values() by the written ordinal, so the enum must have the same constant order
        // when writing and reading; -1 restores null.
        this.sourceType = tmpSourceType == -1 ? null : SourceType.values()[tmpSourceType];
        int tmpSettingCategory = in.readInt();
        this.settingCategory = tmpSettingCategory == -1 ? null : SettingCategory.values()[tmpSettingCategory];
        this.mValue = in.readInt();
    }

    public static final Creator<ConfigSetting> CREATOR = new Creator<ConfigSetting>() {
        public ConfigSetting createFromParcel(Parcel source) {
            return new ConfigSetting(source);
        }

        public ConfigSetting[] newArray(int size) {
            return new ConfigSetting[size];
        }
    };
}
