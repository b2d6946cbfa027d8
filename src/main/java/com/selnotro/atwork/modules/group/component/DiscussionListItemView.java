/*
 * Renders one discussion row as an avatar and a title, with an internal-discussion label drawn to
 * the right of the title when it applies. The constructor inflates the layout and caps the title
 * width once, based on the screen width. setDiscussion then binds each discussion, and because it
 * sets the right-hand drawable in both branches, the view can be rebound to another discussion
 * without leftovers.
 */
package com.selnotro.atwork.modules.group.component;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.infrastructure.utils.DensityUtils;
import com.selnotro.atwork.utils.AvatarLoader;

public class DiscussionListItemView extends RelativeLayout {

    private ImageView avatarView;

    private TextView titleView;

    public DiscussionListItemView(Context context) {
        super(context);

        initView();
    }

    private void initView() {
        LayoutInflater inflater =
                (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mainView = inflater.inflate(R.layout.component_group_list_item, this);

        avatarView = (ImageView) mainView.findViewById(R.id.group_list_head_avatar);
        titleView = (TextView) mainView.findViewById(R.id.group_list_head_title);

        // This runs only once, at construction, so the cap reflects the screen width at that
        // moment and this class never recomputes it.
        adjustTitleWidth();
    }

    public void setDiscussion(Discussion discussion) {
        titleView.setText(discussion.getTitle());

        if (discussion.isInternalDiscussion()) {
            titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(getContext(), R.mipmap.icon_internal_discussion_label), null);
        } else {
            // The drawable must be cleared explicitly, because a rebound view could otherwise
            // still show the label from an earlier internal discussion.
            titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }

        AvatarLoader.showDiscussionAvatarUrl(avatarView, discussion.mAvatar, true, true);
    }

    private void adjustTitleWidth() {
        int avatarWidth = DensityUtils.dip2px(getContext(),45);
        int avatarMarginWidth = DensityUtils.dip2px(getContext(),20);
        int avatarWidthReservation = avatarWidth + avatarMarginWidth;

        int starWidth = DensityUtils.dip2px(getContext(),36);
        int starMarginWidth = DensityUtils.dip2px(getContext(),20);
        int starWidthReservation = starWidth + starMarginWidth;

        int screenWidth = com.melletix.k9.activity.setup.DisplayUtils.getScreenWidth(getContext());
        // The cap reserves 65dp for the avatar and its margin and 56dp for the star and its
        // margin. For example, at a density of 2 on a 1080px-wide screen, this gives 1080 - 130 -
        // 112 = 838px.
        int titleMaxWidth = screenWidth - avatarWidthReservation - starWidthReservation;

        titleView.setMaxWidth(titleMaxWidth);

    }
}
