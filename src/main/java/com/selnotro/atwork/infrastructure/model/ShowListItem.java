package com.selnotro.atwork.infrastructure.model;

import android.os.Parcelable;

/**
 * Something shown as a row in contact and selection lists: a user, employee, discussion, app or
 * meeting member. Items travel between screens in parcels.
 */
public interface ShowListItem extends Parcelable {

    String getId();

    String getDomainId();

    String getTitle();

    /**
     * Pinyin of the title, for sorting and searching; null when unknown.
     */
    String getTitlePinyin();

    /**
     * The title as a participant of a chat, such as the name inside a discussion.
     */
    String getParticipantTitle();

    /**
     * Second line of the row, such as a job title.
     */
    String getInfo();

    String getAvatar();

    /**
     * Account status ("ACTIVATED" for an active user); null when it does not apply.
     */
    String getStatus();

    boolean isSelect();

    void select(boolean isSelect);
}
