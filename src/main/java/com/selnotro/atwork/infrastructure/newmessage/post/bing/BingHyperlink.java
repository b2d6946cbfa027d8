/*
 * Holds a link shared in a bing message: its target url, title, cover image and summary. Instances
 * come from a server list of Gson maps through parseList and fromMap, or are copied from an
 * existing chat link message by fromChatLink. They travel between Android components as parcels.
 * For display through BingItem, the title is the link title and the content is the summary.
 */
package com.selnotro.atwork.infrastructure.newmessage.post.bing;

import android.os.Parcel;
import android.os.Parcelable;

import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatMessage;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.List;

public class BingHyperlink implements Parcelable, BingItem {
    /**
     * url : xxxxx
     * title : nnnn
     * cover_url : xxxxx
     * summary : nnnnn
     */

    @SerializedName("url")
    @Expose
    public String mUrl;
    @SerializedName("title")
    @Expose
    public String mTitle;
    @SerializedName("cover_url")
    @Expose
    public String mCoverUrl;
    @SerializedName("summary")
    @Expose
    public String mSummary;

    /**
     * Copies only the four link fields; nothing else from the chat message is kept.
     */
    public static BingHyperlink fromChatLink(ChatMessage chatMessage) {
        BingHyperlink bingHyperlink = new BingHyperlink();
        bingHyperlink.mUrl = chatMessage.url;
        bingHyperlink.mCoverUrl = chatMessage.mCoverUrl;
        bingHyperlink.mTitle = chatMessage.title;
        bingHyperlink.mSummary = chatMessage.summary;

        return bingHyperlink;
    }

    /**
     * Returns an empty list for null input; otherwise every element must be a Gson map.
     */
    public static List<BingHyperlink> parseList(Object hyberLinks) {
        List<BingHyperlink> hyperlinkList = new ArrayList<>();
        if (null != hyberLinks) {
            List<LinkedTreeMap<String, Object>> list = (List<LinkedTreeMap<String, Object>>) hyberLinks;
            for (LinkedTreeMap<String, Object> linkMap : list) {
                hyperlinkList.add(fromMap(linkMap));
            }
        }
        return hyperlinkList;
    }


    /**
     * Each key missing from the map leaves its field null.
     */
    public static BingHyperlink fromMap(Object payload) {
        LinkedTreeMap<String, Object> linkMap = (LinkedTreeMap<String, Object>) payload;

        BingHyperlink bingHyperlink = new BingHyperlink();
        bingHyperlink.mUrl = (String) linkMap.get("url");
        bingHyperlink.mTitle = (String) linkMap.get("title");
        bingHyperlink.mCoverUrl = (String) linkMap.get("cover_url");
        bingHyperlink.mSummary = (String) linkMap.get("summary");

        return bingHyperlink;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mUrl);
        dest.writeString(this.mTitle);
        dest.writeString(this.mCoverUrl);
        dest.writeString(this.mSummary);
    }

    public BingHyperlink() {
    }

    protected BingHyperlink(Parcel in) {
        this.mUrl = in.readString();
        this.mTitle = in.readString();
        this.mCoverUrl = in.readString();
        this.mSummary = in.readString();
    }

    public static final Creator<BingHyperlink> CREATOR = new Creator<BingHyperlink>() {
        @Override
        public BingHyperlink createFromParcel(Parcel source) {
            return new BingHyperlink(source);
        }

        @Override
        public BingHyperlink[] newArray(int size) {
            return new BingHyperlink[size];
        }
    };

    @Override
    public String getTitle() {
        return mTitle;
    }

    @Override
    public String getContent() {
        return mSummary;
    }
}
