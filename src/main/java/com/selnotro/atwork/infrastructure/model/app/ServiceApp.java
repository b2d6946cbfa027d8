package com.selnotro.atwork.infrastructure.model.app;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A service account: an app users chat with. Its chat shows up to three menus (menus JSON: name,
 * type, value and sub menus).
 */
public class ServiceApp extends App {

    /**
     * What tapping a menu does: send its value to the app (Click) or open its value as a page
     * (VIEW).
     */
    public enum MenuActionType {
        @SerializedName("CLICK")
        Click,
        @SerializedName("VIEW")
        VIEW
    }

    public static class ServiceMenu implements Serializable {
        @SerializedName("name")
        public String name;

        @SerializedName("type")
        public MenuActionType type;

        @SerializedName("value")
        public String value;

        @SerializedName("menus")
        public List<ServiceMenu> menus = new ArrayList<>();
    }

    @SerializedName("menus")
    public ArrayList<ServiceMenu> mServiceMenus = new ArrayList<>();

    public ServiceApp() {
    }

    protected ServiceApp(Parcel in) {
        super(in);
        this.mServiceMenus = (ArrayList<ServiceMenu>) in.readSerializable();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeSerializable(this.mServiceMenus);
    }

    public static final Parcelable.Creator<ServiceApp> CREATOR = new Parcelable.Creator<ServiceApp>() {
        @Override
        public ServiceApp createFromParcel(Parcel source) {
            return new ServiceApp(source);
        }

        @Override
        public ServiceApp[] newArray(int size) {
            return new ServiceApp[size];
        }
    };
}
