/*
 * Shows the first article of an article message as a card with a title, a relative time, a summary
 * and a cover image sized from the screen width. The constructor inflates and sizes the card,
 * keeps the chat session and context, and then attaches the click listener. onPostMessage fills
 * the card from the bound message. Tapping the card opens the stored article in a web view
 * together with the session, or shows a toast if no article has been bound yet.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.ChatSession;
import com.selnotro.atwork.infrastructure.newmessage.post.PostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ArticleMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatMessage;
import com.selnotro.atwork.modules.chat.component.PostMessageListener;
import com.selnotro.atwork.modules.chat.messaging.ChatUrlOpener;
import com.selnotro.atwork.utils.ImageLoader;
import com.selnotro.atwork.utils.TimeUtils;
import com.selnotro.atwork.utils.ToastUtils;
import com.selnotro.atwork.infrastructure.utils.DensityUtils;

public class SingleImageArticleItemView extends LinearLayout implements PostMessageListener {

    private ChatSession session;
    private Context mContext;
    private ChatMessage article;
    private ArticleMessage message;
    private TextView titleView, timeView, summaryView, readButton;
    private ImageView coverView;
    private LinearLayout layoutView;

    public SingleImageArticleItemView(Context context, ChatSession chatSession) {
        super(context);
        // initViews uses only its context parameter, so it can run before the session and context
        // fields are assigned.
        initViews(context);
        this.session = chatSession;
        this.mContext = context;
        initListeners();
    }

    private void initViews(Context context) {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.component_single_imag_article, this);
        titleView = (TextView) view.findViewById(R.id.single_article_title);
        timeView = (TextView) view.findViewById(R.id.single_article_time);
        coverView = (ImageView) view.findViewById(R.id.single_article_cover);
        // The cover is the screen width minus 40dp, with a height of 5/9 of that width. For
        // example, on a 1080px screen where 40dp is 120px, the width is 960 and the height is
        // 960*5/9 = 533 after integer division.
        int padding = DensityUtils.dip2px(context, 40f);
        int width = com.melletix.k9.activity.setup.DisplayUtils.getScreenWidth(context) - padding;
        int height = width * 5 / 9;
        coverView.getLayoutParams().width = width;
        coverView.getLayoutParams().height = height;
        summaryView = (TextView) view.findViewById(R.id.single_article_summary);
        readButton = (TextView) view.findViewById(R.id.single_read_article);
        layoutView = (LinearLayout) view.findViewById(R.id.single_article_layout);
    }

    @Override
    public void onPostMessage(PostMessage message) {
        this.message = (ArticleMessage) message;
        // Only the first article is used, so the message must carry at least one; get(0) on an
        // empty list throws.
        this.article = this.message.articles.get(0);
        titleView.setText(article.title);
        timeView.setText(TimeUtils.getDetailedRelativeTime(AtworkApplication.appContext, article.createTime));
        summaryView.setText(article.summary);
        // A non-empty cover URL is loaded directly; otherwise the image is loaded through the
        // cover media id.
        if (!TextUtils.isEmpty(article.mCoverUrl)) {
            ImageLoader.displayImage(article.mCoverUrl, coverView, getDisplayImageOptions());
        } else {
            ImageLoader.displayFormatted(article.coverMediaId, coverView, getDisplayImageOptions());
        }

    }

    /**
     * A new options object is built on each bind. It caches in memory and on disk and uses the
     * same placeholder while loading, for an empty URI and on failure.
     */
    private DisplayImageOptions getDisplayImageOptions() {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheOnDisk(true);
        builder.cacheInMemory(true);
        builder.showImageOnLoading(R.mipmap.loading_cover_size);
        builder.showImageForEmptyUri(R.mipmap.loading_cover_size);
        builder.showImageOnFail(R.mipmap.loading_cover_size);
        return builder.build();
    }

    private void initListeners() {
        layoutView.setOnClickListener(SingleImageArticleItemClick.create(this));
    }

    void onLayoutClick(View v) {
        openArticle();
    }

    private void openArticle() {
        // The article stays null until the first bind, so a tap before that shows the
        // not-configured toast.
        if (article != null) {
            ChatUrlOpener.openInWebView(mContext, session, article);

        } else {
            ToastUtils.showToast(getResources().getString(R.string.article_url_not_config));
        }
    }

    public String getMsgId() {
        // Returns null until a message is bound, and otherwise the delivery id of the last bound
        // article message.
        return message != null ? message.deliveryId : null;
    }

}
