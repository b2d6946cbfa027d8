package com.selnotro.atwork.modules.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.selnotro.atwork.infrastructure.model.app.LightApp;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatMessage;

/**
 * What the web container (WebViewActivity) shows and how: the page, its title, the title bar and
 * its buttons, and what the page is shared as. Built with newAction() and handed to
 * WebViewActivity.createIntent.
 */
public class WebViewControlAction implements Parcelable {

    public String mUrl;

    /**
     * Fixed title; empty means the page's own title is shown.
     */
    public String mTitle;

    public boolean mNeedShare = true;

    public boolean mHideTitle = false;

    public boolean mNeedRefresh = true;

    public boolean mFullScreen = false;

    /**
     * The light app the page belongs to (its id also when only the id is known).
     */
    public String mLightAppId;

    public LightApp mLightApp;

    /**
     * The chat session the page was opened from (a light app's notice session).
     */
    public String mSessionId;

    public boolean mFromNotification = false;

    /**
     * What a share of this page sends; when null the page's url and title are shared.
     */
    public ChatMessage mChatMessage;

    public static WebViewControlAction newAction() {
        return new WebViewControlAction();
    }

    public WebViewControlAction setUrl(String url) {
        this.mUrl = url;
        return this;
    }

    public WebViewControlAction setTitle(String title) {
        this.mTitle = title;
        return this;
    }

    public WebViewControlAction setNeedShare(boolean needShare) {
        this.mNeedShare = needShare;
        return this;
    }

    public WebViewControlAction setHideTitle(boolean hideTitle) {
        this.mHideTitle = hideTitle;
        return this;
    }

    public WebViewControlAction setNeedRefresh(boolean needRefresh) {
        this.mNeedRefresh = needRefresh;
        return this;
    }

    public WebViewControlAction setFullScreen(boolean fullScreen) {
        this.mFullScreen = fullScreen;
        return this;
    }

    public WebViewControlAction setLightAppId(String lightAppId) {
        this.mLightAppId = lightAppId;
        return this;
    }

    public WebViewControlAction setLightApp(LightApp lightApp) {
        this.mLightApp = lightApp;
        if (null != lightApp) {
            this.mLightAppId = lightApp.appId;
        }
        return this;
    }

    public WebViewControlAction setSessionId(String sessionId) {
        this.mSessionId = sessionId;
        return this;
    }

    public WebViewControlAction setFromNotification(boolean fromNotification) {
        this.mFromNotification = fromNotification;
        return this;
    }

    public WebViewControlAction setChatMessage(ChatMessage chatMessage) {
        this.mChatMessage = chatMessage;
        return this;
    }

    public WebViewControlAction() {
    }

    protected WebViewControlAction(Parcel in) {
        this.mUrl = in.readString();
        this.mTitle = in.readString();
        this.mNeedShare = in.readByte() != 0;
        this.mHideTitle = in.readByte() != 0;
        this.mNeedRefresh = in.readByte() != 0;
        this.mFullScreen = in.readByte() != 0;
        this.mLightAppId = in.readString();
        this.mLightApp = in.readParcelable(LightApp.class.getClassLoader());
        this.mSessionId = in.readString();
        this.mFromNotification = in.readByte() != 0;
        this.mChatMessage = (ChatMessage) in.readSerializable();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mUrl);
        dest.writeString(this.mTitle);
        dest.writeByte(this.mNeedShare ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mHideTitle ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mNeedRefresh ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mFullScreen ? (byte) 1 : (byte) 0);
        dest.writeString(this.mLightAppId);
        dest.writeParcelable(this.mLightApp, flags);
        dest.writeString(this.mSessionId);
        dest.writeByte(this.mFromNotification ? (byte) 1 : (byte) 0);
        dest.writeSerializable(this.mChatMessage);
    }

    public static final Creator<WebViewControlAction> CREATOR = new Creator<WebViewControlAction>() {
        @Override
        public WebViewControlAction createFromParcel(Parcel source) {
            return new WebViewControlAction(source);
        }

        @Override
        public WebViewControlAction[] newArray(int size) {
            return new WebViewControlAction[size];
        }
    };
}
