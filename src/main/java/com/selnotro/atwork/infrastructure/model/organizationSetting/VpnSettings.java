/*
 * Describes one organization VPN as Gson reads it from JSON, with the account in the nested Auth
 * and the OpenVPN profile reference in ConfigFile. The whole object can pass between Android
 * components as a Parcelable. Each of the three classes writes and reads its fields in one fixed
 * order, and VpnSettings nests the other two through writeParcelable and readParcelable.
 * isConfigurable checks the Auth type against VpnAuthType to decide whether the user supplies the
 * account.
 */
package com.selnotro.atwork.infrastructure.model.organizationSetting;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A VPN an organization offers (vpn JSON: id, name, type (VpnType), host, port, auth_type,
 * auth {type (VpnAuthType), username, password}, config_file {media_id}, domains,
 * scope_addresses, default).
 */
public class VpnSettings implements Parcelable {

    /**
     * Where the VPN account comes from; for OTHER the user enters it.
     */
    public static class Auth implements Parcelable {
        /**
         * This is the text form of a VpnAuthType. isConfigurable compares it without regard to
         * case, so "other" and "OTHER" both match.
         */
        @SerializedName("type")
        public String mType;

        @SerializedName("username")
        public String mUsername;

        @SerializedName("password")
        public String mPassword;

        public Auth() {
        }

        /**
         * Reads type, username and password in the same order writeToParcel writes them. A change
         * to one method must be made to the other.
         */
        protected Auth(Parcel in) {
            mType = in.readString();
            mUsername = in.readString();
            mPassword = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(mType);
            dest.writeString(mUsername);
            dest.writeString(mPassword);
        }

        public static final Creator<Auth> CREATOR = new Creator<Auth>() {
            @Override
            public Auth createFromParcel(Parcel source) {
                return new Auth(source);
            }

            @Override
            public Auth[] newArray(int size) {
                return new Auth[size];
            }
        };
    }

    /**
     * Profile file of an OpenVPN connection.
     */
    public static class ConfigFile implements Parcelable {
        @SerializedName("media_id")
        public String mMediaId;

        public ConfigFile() {
        }

        /**
         * A single string, so this read is the whole of ConfigFile's parcel format and must match
         * writeToParcel below.
         */
        protected ConfigFile(Parcel in) {
            mMediaId = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(mMediaId);
        }

        public static final Creator<ConfigFile> CREATOR = new Creator<ConfigFile>() {
            @Override
            public ConfigFile createFromParcel(Parcel source) {
                return new ConfigFile(source);
            }

            @Override
            public ConfigFile[] newArray(int size) {
                return new ConfigFile[size];
            }
        };
    }

    @SerializedName("id")
    public String mId;

    @SerializedName("name")
    public String mName;

    /**
     * Name of a VpnType.
     */
    @SerializedName("type")
    public String mType;

    @SerializedName("host")
    public String mHost;

    /**
     * A plain int, which stays 0 when the JSON has no port key.
     */
    @SerializedName("port")
    public int mPort;

    /**
     * Authentication method code the VPN client uses.
     */
    @SerializedName("auth_type")
    public int mAuthType;

    @SerializedName("auth")
    public Auth mAuth;

    @SerializedName("config_file")
    public ConfigFile configFile;

    /**
     * Domains reached through the VPN.
     */
    @SerializedName("domains")
    public List<String> mDomains = new ArrayList<>();

    /**
     * Addresses reached through the VPN.
     */
    @SerializedName("scope_addresses")
    public List<String> mScopeAddresses = new ArrayList<>();

    @SerializedName("default")
    public boolean mDefault;

    public VpnSettings() {
    }

    public boolean matchesId(String id) {
        // A VPN without an id never matches, even for matchesId(null), and a null argument never
        // matches a VPN that has an id.
        return null != mId && mId.equals(id);
    }

    /**
     * The user enters the account of this VPN, so the user may edit its settings.
     */
    public boolean isConfigurable() {
        // For example, an auth type of "other" gives true and "GLOBAL" gives false. A VPN with no
        // auth block is not configurable.
        return null != mAuth && VpnAuthType.OTHER.toString().equalsIgnoreCase(mAuth.mType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mId);
        dest.writeString(this.mName);
        dest.writeString(this.mType);
        dest.writeString(this.mHost);
        dest.writeInt(this.mPort);
        dest.writeInt(this.mAuthType);
        // writeParcelable records each nested object's class and accepts null, so a VPN with no
        // auth or config file round-trips with those fields null.
        dest.writeParcelable(this.mAuth, flags);
        dest.writeParcelable(this.configFile, flags);
        dest.writeStringList(this.mDomains);
        dest.writeStringList(this.mScopeAddresses);
        // The flag travels as one byte, 1 or 0, and the constructor reads any non-zero byte as
        // true.
        dest.writeByte(this.mDefault ? (byte) 1 : (byte) 0);
    }

    protected VpnSettings(Parcel in) {
        this.mId = in.readString();
        this.mName = in.readString();
        this.mType = in.readString();
        this.mHost = in.readString();
        this.mPort = in.readInt();
        this.mAuthType = in.readInt();
        // Auth's class loader lets the Parcel find the class it recorded when writing. These reads
        // must stay in the same order as the writes in writeToParcel.
        this.mAuth = in.readParcelable(Auth.class.getClassLoader());
        this.configFile = in.readParcelable(ConfigFile.class.getClassLoader());
        // A list that was null when written comes back null, not empty. After unparceling,
        // mDomains and mScopeAddresses can therefore be null even though they start as empty
        // lists.
        this.mDomains = in.createStringArrayList();
        this.mScopeAddresses = in.createStringArrayList();
        this.mDefault = in.readByte() != 0;
    }

    /**
     * CREATOR is the static field Android looks up to rebuild a VpnSettings from a Parcel.
     * newArray serves the typed arrays that Parcel code asks for.
     */
    public static final Creator<VpnSettings> CREATOR = new Creator<VpnSettings>() {
        @Override
        public VpnSettings createFromParcel(Parcel source) {
            return new VpnSettings(source);
        }

        @Override
        public VpnSettings[] newArray(int size) {
            return new VpnSettings[size];
        }
    };
}
