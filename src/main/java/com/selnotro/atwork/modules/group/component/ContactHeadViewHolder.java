/*
 * A plain holder with public fields that groups the avatar image and the movie player view of one
 * contact head.
 */
package com.selnotro.atwork.modules.group.component;

import android.widget.ImageView;

import com.selnotro.atwork.modules.chat.component.MoviePlayerView;

public class ContactHeadViewHolder {

    public ImageView avatarView;

    public MoviePlayerView moviePlayerView;
}
