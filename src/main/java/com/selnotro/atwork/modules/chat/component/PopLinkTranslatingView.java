/*
 * Shows a single panel for a pasted link in one of three states: a loading indicator, a card with
 * the article's title, summary and cover, or a not-matched message. Each show method makes this
 * view visible and leaves exactly one of the three child views visible. showArticle also stores
 * the message, and a click on the view hands that stored message to the listener only while the
 * card is on screen. hide() hides the whole view and leaves the children's visibility as it was.
 */
package com.selnotro.atwork.modules.chat.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatMessage;
import com.selnotro.atwork.utils.ImageLoader;

public class PopLinkTranslatingView extends RelativeLayout {

    private View loadingView;
    private View urlCardView;
    private TextView titleTextView;
    private ImageView coverImageView;
    private TextView contentTextView;
    private View notMatchView;
    /**
     * The message last given to showArticle, handed to the listener on a click; it may be null if
     * showArticle was given null.
     */
    private ChatMessage mArticleItem;
    private OnShareLinkClickListener shareLinkClickListener;

    public PopLinkTranslatingView(Context context) {
        super(context);
        initView();
    }

    public PopLinkTranslatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PopLinkTranslatingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public void setOnShareLinkClickListener(OnShareLinkClickListener shareLinkClickListener) {
        this.shareLinkClickListener = shareLinkClickListener;
    }

    /**
     * Inflates the layout with this view as its root, so the children are attached directly. The
     * three title, cover and summary views are looked up inside the card view rather than the
     * whole layout.
     */
    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.component_pop_link_translating_window, this);
        loadingView = contentView.findViewById(R.id.pb_loading);
        urlCardView = contentView.findViewById(R.id.rl_url_card);
        titleTextView = (TextView) urlCardView.findViewById(R.id.tv_title);
        coverImageView = (ImageView) urlCardView.findViewById(R.id.iv_cover);
        contentTextView = (TextView) urlCardView.findViewById(R.id.tv_content);
        notMatchView = contentView.findViewById(R.id.not_match_view);
        setOnClickListener(this::onViewClicked);
    }


    void onViewClicked(View view) {
        // isShown() also requires every ancestor to be visible, so a click after hide() or while
        // loading or not-matched reaches no listener.
        if (shareLinkClickListener != null && urlCardView.isShown()) {
            shareLinkClickListener.onShareLinkClick(mArticleItem);
        }


    }

    public boolean isShowing() {
        // Because isShown() checks the whole parent chain, this returns false after hide() even
        // though one child keeps its VISIBLE flag.
        return loadingView.isShown() || urlCardView.isShown() || notMatchView.isShown();
    }

    public void showLoading() {
        setVisibility(VISIBLE);

        loadingView.setVisibility(View.VISIBLE);
        urlCardView.setVisibility(View.GONE);
        notMatchView.setVisibility(View.GONE);
    }

    public void showArticle(ChatMessage articleItem) {
        // The item is stored before the card is filled, so a click always forwards whatever was
        // passed last, including null.
        mArticleItem = articleItem;

        setVisibility(VISIBLE);
        loadingView.setVisibility(View.GONE);
        urlCardView.setVisibility(View.VISIBLE);
        notMatchView.setVisibility(View.GONE);

        setContent(articleItem);
    }

    public void showNotMatch() {
        setVisibility(VISIBLE);

        loadingView.setVisibility(View.GONE);
        urlCardView.setVisibility(View.GONE);
        notMatchView.setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    private void setContent(ChatMessage chatMessage) {
        // A null message leaves the card showing the text and cover from the previous article.
        if (chatMessage != null) {

            titleTextView.setText(chatMessage.title);
            contentTextView.setText(chatMessage.summary);

            // The same mipmap is used for both placeholder arguments, so it shows while the cover
            // loads and also when it fails.
            ImageLoader.displayImage(chatMessage.mCoverUrl, coverImageView,
                    ImageLoader.placeholderOptions(R.mipmap.icon_copy_chat, R.mipmap.icon_copy_chat), null);
        }
    }

    public interface OnShareLinkClickListener {
        void onShareLinkClick(ChatMessage shareItem);
    }
}
