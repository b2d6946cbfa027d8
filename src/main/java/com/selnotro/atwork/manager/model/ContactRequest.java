package com.selnotro.atwork.manager.model;

import android.widget.TextView;

/**
 * Asks for a contact's name to be shown in a view (DisplayNameUtils.showName) or resolved
 * (DisplayNameUtils.resolveName). The name is the user's, or the employee's when an org or a
 * discussion (whose org is then used) is given; format, when set, is a template with one "%s"
 * for the name. Setters return the request so calls chain.
 */
public class ContactRequest {

    public TextView mTextView;

    public String mUserId;

    public String mDomainId;

    public String mOrgCode;

    public String discussionId;

    public String format;

    /**
     * Shown when the name cannot be found.
     */
    public String fallbackName;

    /**
     * The message the name belongs to (a search hit or a bing's source).
     */
    public String targetId;

    public String sourceId;

    /**
     * With checkSelf, the logged-in user is shown as selfText instead of the name.
     */
    public boolean checkSelf;

    public String selfText;

    /**
     * Empties the view while the name is being looked up.
     */
    public boolean clearWhileLoading;

    /**
     * A typeface style for FontUtils.applyFont; -1 keeps the view's own font.
     */
    public int fontType = -1;

    public static ContactRequest newRequest() {
        return new ContactRequest();
    }

    public ContactRequest setTextView(TextView textView) {
        this.mTextView = textView;
        return this;
    }

    public ContactRequest setUserId(String userId) {
        this.mUserId = userId;
        return this;
    }

    public ContactRequest setDomainId(String domainId) {
        this.mDomainId = domainId;
        return this;
    }

    public ContactRequest setOrgCode(String orgCode) {
        this.mOrgCode = orgCode;
        return this;
    }

    public ContactRequest setDiscussionId(String discussionId) {
        this.discussionId = discussionId;
        return this;
    }

    public ContactRequest setFormat(String format) {
        this.format = format;
        return this;
    }

    public ContactRequest setFallbackName(String fallbackName) {
        this.fallbackName = fallbackName;
        return this;
    }

    public ContactRequest setTargetId(String targetId) {
        this.targetId = targetId;
        return this;
    }

    public ContactRequest setSourceId(String sourceId) {
        this.sourceId = sourceId;
        return this;
    }

    public ContactRequest setCheckSelf(boolean checkSelf) {
        this.checkSelf = checkSelf;
        return this;
    }

    public ContactRequest setSelfText(String selfText) {
        this.selfText = selfText;
        return this;
    }

    /**
     * Colours the view's text at once.
     */
    public ContactRequest setTextColor(int colorRes) {
        if (null != mTextView) {
            mTextView.setTextColor(mTextView.getContext().getResources().getColor(colorRes));
        }
        return this;
    }

    public boolean isFontEnabled() {
        return -1 != fontType;
    }
}
