/*
 * Holds one employee of an organization, as read from JSON through the Gson names on its fields,
 * and carries it between screens in a parcel. As a ShowListItem it gives lists a title from
 * getShowName, and its info line is either the organization name (participant mode with orgInfo
 * set) or the job title from getSearchShowJobTitle. Selection state lives in mSelect, and select()
 * and select(boolean) both change it. writeToParcel and the Parcel constructor handle the same
 * fields in the same order. A new field must go into both, at matching positions, or every field
 * after it is read wrongly. Sorting goes through TitleOrder.
 */
package com.selnotro.atwork.infrastructure.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.selnotro.atwork.infrastructure.model.employee.ContactInfoItem;
import com.selnotro.atwork.infrastructure.model.employee.EmployeePropertyRecord;
import com.selnotro.atwork.infrastructure.model.employee.Position;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A user's membership of one organization (employee JSON: id, user_id, domain_id, org_code,
 * name, username, avatar, mobile, email, gender, senior, positions, properties, data_schemas).
 */
public class Employee implements ShowListItem, Parcelable, Comparable<Employee> {

    /**
     * Input types of the fields of an organization's employee form (ContactInfoItem.type).
     */
    public static class DataSchemaType {
        /**
         * Each constant equals its own name, so a form field's type text can be compared with
         * these strings directly.
         */
        public static final String TEXT = "TEXT";
        public static final String MOBILE_PHONE = "MOBILE_PHONE";
        public static final String TEL_PHONE = "TEL_PHONE";
        public static final String EMAIL = "EMAIL";
        public static final String DATE = "DATE";
        public static final String SELECT = "SELECT";
        public static final String RADIO = "RADIO";
    }

    /**
     * The organization an employee is shown under.
     */
    public static class OrgInfo implements Parcelable {
        public String orgName;
        public String orgAvatar;

        public OrgInfo() {
        }

        /**
         * Reads the two strings in the order writeToParcel writes them: name, then avatar.
         */
        protected OrgInfo(Parcel in) {
            orgName = in.readString();
            orgAvatar = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(orgName);
            dest.writeString(orgAvatar);
        }

        /**
         * The Employee Parcel constructor reads orgInfo through readParcelable, and that call
         * needs this CREATOR to rebuild an OrgInfo.
         */
        public static final Creator<OrgInfo> CREATOR = new Creator<OrgInfo>() {
            @Override
            public OrgInfo createFromParcel(Parcel source) {
                return new OrgInfo(source);
            }

            @Override
            public OrgInfo[] newArray(int size) {
                return new OrgInfo[size];
            }
        };
    }

    @SerializedName("id")
    public String id;

    @SerializedName("user_id")
    public String userId;

    @SerializedName("domain_id")
    public String domainId;

    @SerializedName("org_code")
    public String orgCode;

    @SerializedName("name")
    public String name;

    @SerializedName("username")
    public String username;

    @SerializedName("avatar")
    public String avatar;

    @SerializedName("mobile")
    public String mobile;

    @SerializedName("email")
    public String email;

    @SerializedName("gender")
    public String gender;

    @SerializedName("status")
    public String status;

    @SerializedName("pinyin")
    public String pinyin;

    /**
     * Senior staff, whose contact details are hidden from others.
     */
    @SerializedName("senior")
    public boolean senior;

    /**
     * Starts empty, so an employee built in code has a list to iterate. A parcel can still bring
     * back null, which is why the getters below check for it.
     */
    @SerializedName("positions")
    public List<Position> positions = new ArrayList<>();

    @SerializedName("properties")
    public List<EmployeePropertyRecord> properties = new ArrayList<>();

    @SerializedName("data_schemas")
    public List<ContactInfoItem> dataSchemaList = new ArrayList<>();

    /**
     * Filled by setOrgInfo. getInfo reads it only when mParticipant is set.
     */
    public OrgInfo orgInfo;

    /**
     * When the employee read a message whose readers are listed.
     */
    public long mReadTime;

    /**
     * Row selection. It is written to the parcel, so the state survives a trip between screens.
     */
    public boolean mSelect;

    /**
     * Shown as a participant of a chat: the info line then names the organization.
     */
    public boolean mParticipant;

    public Employee() {
    }

    public String getShowName() {
        // TextUtils.isEmpty treats null and "" alike, so an empty name also falls back to
        // username. The result is null when both are missing.
        return TextUtils.isEmpty(name) ? username : name;
    }

    public boolean isOnline() {
        // Calling equalsIgnoreCase on the constant makes a null status count as not online rather
        // than throwing.
        return "ACTIVATED".equalsIgnoreCase(status);
    }

    public void select() {
        // Flips the current state. select(boolean) sets a given value instead.
        mSelect = !mSelect;
    }

    public void setEmpParticipant() {
        mParticipant = true;
    }

    public void setOrgInfo(String orgName, String orgAvatar) {
        // Replaces any earlier OrgInfo with a new object rather than changing the old one, which
        // other code may still hold.
        orgInfo = new OrgInfo();
        orgInfo.orgName = orgName;
        orgInfo.orgAvatar = orgAvatar;
    }

    /**
     * Identifies the employee across organizations.
     */
    public String getCombinedKey() {
        // For orgCode "A1" and userId "u9" this gives "A1_u9". A null part becomes the text "null"
        // through string concatenation.
        return orgCode + "_" + userId;
    }

    /**
     * Job title of the primary position, or of the first one; "" without positions.
     */
    public String getSearchShowJobTitle() {
        if (null == positions || positions.isEmpty()) {
            return "";
        }
        for (Position position : positions) {
            // A primary position with an empty title is skipped. For [{primary false, "Dev"},
            // {primary true, ""}] the loop finds nothing and the first position's "Dev" is
            // returned.
            if (position.primary && !TextUtils.isEmpty(position.jobTitle)) {
                return position.jobTitle;
            }
        }
        // Only null is mapped to "". An empty title on the first position comes back as it is.
        return null == positions.get(0).jobTitle ? "" : positions.get(0).jobTitle;
    }

    /**
     * Up to three positions, one per line, each as "org name job title".
     */
    public String getPositionThreeShowStr() {
        StringBuilder builder = new StringBuilder();
        if (null != positions) {
            int count = 0;
            for (Position position : positions) {
                // Stops after three entries. Newlines go only between entries, so the result never
                // ends with one.
                if (count == 3) {
                    break;
                }
                if (count > 0) {
                    builder.append("\n");
                }
                // A null org name adds nothing. A position with neither org name nor title
                // therefore gives an empty line.
                builder.append(null == position.orgName ? "" : position.orgName);
                if (!TextUtils.isEmpty(position.jobTitle)) {
                    builder.append(" ").append(position.jobTitle);
                }
                count++;
            }
        }
        return builder.toString();
    }

    public static List<String> toUserIdList(List<Employee> employees) {
        List<String> ids = new ArrayList<>();
        if (null != employees) {
            for (Employee employee : employees) {
                // Keeps input order and duplicates, and adds null for an employee without userId.
                ids.add(employee.userId);
            }
        }
        return ids;
    }

    @Override
    public String getId() {
        // Uses userId, not the record id. The same user in two organizations gives the same id;
        // getCombinedKey tells them apart.
        return userId;
    }

    @Override
    public String getDomainId() {
        return domainId;
    }

    @Override
    public String getTitle() {
        return getShowName();
    }

    @Override
    public String getTitlePinyin() {
        return pinyin;
    }

    @Override
    public String getParticipantTitle() {
        return getShowName();
    }

    @Override
    public String getInfo() {
        // Without orgInfo a participant falls back to the job title, as a non-participant does.
        if (mParticipant && null != orgInfo) {
            return orgInfo.orgName;
        }
        return getSearchShowJobTitle();
    }

    @Override
    public String getAvatar() {
        return avatar;
    }

    @Override
    public String getStatus() {
        return status;
    }

    @Override
    public boolean isSelect() {
        return mSelect;
    }

    @Override
    public void select(boolean isSelect) {
        mSelect = isSelect;
    }

    @Override
    public int compareTo(@NonNull Employee another) {
        // Compares pinyin when present, else the show name; nulls sort first, as TitleOrder
        // describes.
        return TitleOrder.compare(pinyin, getShowName(), another.pinyin, another.getShowName());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.userId);
        dest.writeString(this.domainId);
        dest.writeString(this.orgCode);
        dest.writeString(this.name);
        dest.writeString(this.username);
        dest.writeString(this.avatar);
        dest.writeString(this.mobile);
        dest.writeString(this.email);
        dest.writeString(this.gender);
        dest.writeString(this.status);
        dest.writeString(this.pinyin);
        // Parcel has no boolean writer in this form, so the flag goes in as one byte, 1 or 0.
        dest.writeByte(this.senior ? (byte) 1 : (byte) 0);
        dest.writeTypedList(this.positions);
        dest.writeTypedList(this.properties);
        dest.writeTypedList(this.dataSchemaList);
        // A null orgInfo is allowed here, and readParcelable gives null back for it.
        dest.writeParcelable(this.orgInfo, flags);
        dest.writeLong(this.mReadTime);
        dest.writeByte(this.mSelect ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mParticipant ? (byte) 1 : (byte) 0);
    }

    protected Employee(Parcel in) {
        this.id = in.readString();
        this.userId = in.readString();
        this.domainId = in.readString();
        this.orgCode = in.readString();
        this.name = in.readString();
        this.username = in.readString();
        this.avatar = in.readString();
        this.mobile = in.readString();
        this.email = in.readString();
        this.gender = in.readString();
        this.status = in.readString();
        this.pinyin = in.readString();
        this.senior = in.readByte() != 0;
        // If the list was null when written, createTypedArrayList returns null, not an empty list.
        this.positions = in.createTypedArrayList(Position.CREATOR);
        this.properties = in.createTypedArrayList(EmployeePropertyRecord.CREATOR);
        this.dataSchemaList = in.createTypedArrayList(ContactInfoItem.CREATOR);
        // OrgInfo's class loader lets the parcel find the nested class named in the data.
        this.orgInfo = in.readParcelable(OrgInfo.class.getClassLoader());
        this.mReadTime = in.readLong();
        this.mSelect = in.readByte() != 0;
        this.mParticipant = in.readByte() != 0;
    }

    public static final Creator<Employee> CREATOR = new Creator<Employee>() {
        @Override
        public Employee createFromParcel(Parcel source) {
            return new Employee(source);
        }

        @Override
        public Employee[] newArray(int size) {
            return new Employee[size];
        }
    };
}
