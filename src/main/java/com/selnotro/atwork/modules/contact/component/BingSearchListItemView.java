/*
 * Renders one search-result row and colours the first occurrence of the search keyword in its
 * title. setItemWithKeyword stores the item and keyword, then calls refresh. refresh picks what to
 * show from the item's runtime type: a message search hit, a message-with-contact result, or any
 * other list item. Each branch fills the avatar, the title and the info line, and every path
 * through refresh ends by running highlightKeyword on the title. refresh reads only the stored
 * fields, so it needs setItemWithKeyword to have run first.
 */
package com.selnotro.atwork.modules.contact.component;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.bing.BingWithContactSearch;
import com.selnotro.atwork.infrastructure.model.bing.SearchBingItem;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.infrastructure.utils.DateUtils;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.manager.model.ContactRequest;
import com.selnotro.atwork.modules.bing.util.BingMessageUtils;
import com.selnotro.atwork.utils.AvatarLoader;
import com.selnotro.atwork.utils.DisplayNameUtils;
import com.selnotro.atwork.utils.ImageLoader;
import com.selnotro.atwork.utils.ViewAnimUtil;

/**
 * 搜索结果中的一项，标题中的关键字高亮显示
 */
public class BingSearchListItemView extends RelativeLayout {

    private TextView mTitleView;
    private ImageView avatarView;
    private TextView  infoView;
    private ImageView selectIcon;
    private View rootView;

    /**
     * Bound row data, set only through setItemWithKeyword. refresh branches on its concrete class,
     * and any class other than the two search models takes the generic branch.
     */
    private ShowListItem item;
    /**
     * highlightKeyword passes this to String.indexOf, which throws on null. A non-null keyword is
     * therefore needed whenever the title text is non-empty.
     */
    private String keyword;

    public BingSearchListItemView(Context context) {
        super(context);
        initViews();
        // rootView is assigned only inside initViews, so this call must come after it.
        ViewAnimUtil.scaleHeightDefault(rootView);
    }

    public BingSearchListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
        ViewAnimUtil.scaleHeightDefault(rootView);
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as the root attaches the layout to this view and returns this view.
        // The lookups below therefore search the whole attached hierarchy.
        View view = inflater.inflate(R.layout.component_contact_list_item, this);
        rootView = view.findViewById(R.id.rl_root);
        avatarView = (ImageView) view.findViewById(R.id.contact_list_item_avatar);
        mTitleView = (TextView) view.findViewById(R.id.contact_list_item_title);
        infoView = (TextView) view.findViewById(R.id.contact_list_item_info);
        selectIcon = (ImageView) view.findViewById(R.id.chat_list_select);
        // The job line and the selection icon are hidden once here, and refresh never shows them
        // again.
        view.findViewById(R.id.contact_list_item_job).setVisibility(GONE);
        selectIcon.setVisibility(GONE);
    }

    public void refresh() {

        // Message search hit: the title is the message's search label, and the info line shows the
        // sender plus the message time.
        if (item instanceof SearchBingItem) {

            // Every branch calls this before loading an avatar, so a dark-mode colour filter is
            // removed before a new image is shown.
            clearAvatarFilter();

            SearchBingItem msg = ((SearchBingItem) item);

            String bingString = BingMessageUtils.getSearchLabel(msg);
            mTitleView.setText(bingString);
            // The %s placeholder is left unfilled, followed by a space and the message time in the
            // app's month-day-time pattern. The string is not set directly; it is handed to the
            // name request below together with infoView.
            String formatString = "%s " + DateUtils.formatTime(msg.getTime(), DateUtils.getMonthDayTimePattern(AtworkApplication.appContext));
            String sender = msg.getTargetId();

            // The request targets infoView with the sender's target id, the message's user and
            // domain ids, and the format string built above.
            DisplayNameUtils.showName(ContactRequest.newRequest().setTextView(infoView).setTargetId(sender).setUserId(msg.getId()).setDomainId(msg.getDomainId()).setFormat(formatString));

            AvatarLoader.showUserAvatar(avatarView, msg.getId(), msg.getDomainId(), true, true);
            // Shown explicitly because the generic branch hides this line and the view may be
            // rebound.
            infoView.setVisibility(VISIBLE);


        } else if(item instanceof BingWithContactSearch) {
            clearAvatarFilter();
            infoView.setVisibility(VISIBLE);
            BingWithContactSearch msg = ((BingWithContactSearch) item);
            AvatarLoader.showUserAvatar(avatarView, msg.getId(), msg.getDomainId(), true, true);
            DisplayNameUtils.showName(ContactRequest.newRequest().setTextView(mTitleView).setUserId(msg.getId()).setDomainId(msg.getDomainId()));
            // The result's count is formatted into the tip string resource.
            String formatString = getContext().getString(R.string.search_bing_with_contact_tip, msg.mCount);
            infoView.setText(formatString);

        } else {
            clearAvatarFilter();
            ImageLoader.displayImage(item.getAvatar(), avatarView, ImageLoader.photoOptions(-1));
            mTitleView.setText(item.getTitle());
            infoView.setVisibility(GONE);
        }

        // Runs after every branch, on whatever text the title holds at this point.
        highlightKeyword(mTitleView);
    }

    /**
     * Acts only in dark mode. In light mode any existing colour filter on the avatar is left in
     * place.
     */
    private void clearAvatarFilter() {
        if(AppConfig.getInstance().isDarkMode()) {
            avatarView.clearColorFilter();
        }
    }

    /**
     * Colours only the first match, and String.indexOf is case-sensitive, so "Report" does not
     * match "report". For example, with title "Weekly report" and keyword "report", start is 7 and
     * end is 13, so characters 7 to 12 are coloured. An empty title or no match returns early and
     * leaves the text unchanged.
     */
    private void highlightKeyword(TextView textView) {
        int color = getContext().getResources().getColor(R.color.common_message_num_bg);

        String text = textView.getText().toString();

        if (StringUtils.isEmpty(text)) {
            return;
        }

        int startPoint = text.indexOf(keyword);
        if(startPoint == -1) {
            return;
        }

        int endPoint = keyword.length() + startPoint;


        // The title is replaced by a spanned copy of its own text, so only the colouring changes.
        SpannableString span = new SpannableString(text);
        span.setSpan(new ForegroundColorSpan(color), startPoint, endPoint, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(span);

    }


    /**
     * Both fields are stored before refresh because refresh and highlightKeyword read them, not
     * parameters.
     */
    public void setItemWithKeyword(ShowListItem item, String keyword) {
        this.item = item;
        this.keyword = keyword;
        refresh();
    }
}
