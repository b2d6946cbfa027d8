/*
 * Holds the body of a bing message as a plain data object, built through a static factory and
 * chainable setters that each assign one field and return the same instance. Fields marked @Expose
 * use the JSON key given by @SerializedName, so mOrgCode goes out as org_id and mediaId as
 * media_id.
 */
package com.selnotro.atwork.api.sdk.bing2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BingBody {
    public String localPath;


    @Expose
    @SerializedName("content")
    public String content;

    @Expose
    @SerializedName("duration")
    public int duration;

    @Expose
    @SerializedName("media_id")
    public String mediaId;

    @SerializedName("my_name")
    @Expose
    public String mMyName;

    @Expose
    @SerializedName("display_name")
    public String mDisplayName;

    @Expose
    @SerializedName("display_avatar")
    public String mDisplayAvatar;

    /**
     * Starts non-null, so default Gson still writes this key when the setter is never called,
     * while the other String fields are left out as long as they are null.
     */
    @Expose
    @SerializedName("my_name_in_discussion")
    public String mMyNameInDiscussion = "";

    @Expose
    @SerializedName("my_avatar")
    public String mMyAvatar;

    @Expose
    @SerializedName("my_avatar_in_discussion")
    public String mMyAvatarInDiscussion = "";

    @Expose
    @SerializedName("org_id")
    public String mOrgCode;


    public static BingBody create(){
        return new BingBody();
    }

    public BingBody setLocalPath(String localPath) {
        this.localPath = localPath;
        return this;
    }

    public BingBody setContent(String content){
        this.content = content;
        return this;
    }

    public BingBody setDuration(int duration){
        this.duration = duration;
        return this;
    }

    public BingBody setMediaId(String mediaId){
        this.mediaId = mediaId;
        return this;
    }

    public BingBody setMyAvatar(String myAvatar){
        mMyAvatar = myAvatar;
        return this;
    }

    public BingBody setMyName(String myName){
        mMyName = myName;
        return this;
    }

    public BingBody setDisplayName(String displayName){
        mDisplayName = displayName;
        return this;
    }

    public BingBody setDisplayAvatar(String displayAvatar){
        mDisplayAvatar = displayAvatar;
        return this;
    }

    public BingBody setMyNameInDiscussion(String nameInDiscussion){
        mMyNameInDiscussion = nameInDiscussion;
        return this;
    }

    public BingBody setOrgCode(String orgCode) {
        mOrgCode = orgCode;
        return this;
    }
}
