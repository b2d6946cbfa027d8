/*
 * Shows a multi-article message as a cover image, the first article's title and a list of all its
 * articles, and opens the first article in a web view when the cover is tapped. The constructor
 * builds the layout, attaches an ArticleListAdapter to the list and wires the cover click.
 * onPostMessage then fills the adapter, title and cover from the bound ArticleMessage, which
 * onCoverClick and getMsgId read later.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.ChatSession;
import com.selnotro.atwork.infrastructure.newmessage.post.PostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ArticleMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatMessage;
import com.selnotro.atwork.infrastructure.utils.DensityUtils;
import com.selnotro.atwork.modules.chat.adapter.ArticleListAdapter;
import com.selnotro.atwork.modules.chat.component.PostMessageListener;
import com.selnotro.atwork.modules.chat.messaging.ChatUrlOpener;
import com.selnotro.atwork.utils.ImageLoader;
import com.selnotro.atwork.utils.ToastUtils;
import com.melletix.k9.activity.setup.DisplayUtils;

public class MultiImageArticleItemView extends LinearLayout implements PostMessageListener {

    /**
     * Holds the last message passed to onPostMessage and stays null until then, which getMsgId
     * checks for.
     */
    private ArticleMessage message;
    private ImageView coverView;
    private ArticleListAdapter adapter;
    private ListView articleListView;
    private TextView firstArticleText;
    private ChatSession session;
    private Context mContext;

    public MultiImageArticleItemView(Context context, ChatSession chatSession) {
        super(context);

        // initViews must run before initAdapter, because initAdapter sets the adapter on
        // articleListView, which initViews looks up from the inflated layout.
        initViews(context);
        initAdapter(chatSession);
        this.session = chatSession;
        this.mContext = context;
        bindListeners();
    }

    private void bindListeners() {
        coverView.setOnClickListener(MultiImageArticleClickListener.create(this));
    }

    /**
     * 封皮点击, view间接执行
     * */
    void onCoverClick(View v) {
        // Only the first article is opened; a null entry at index 0 shows a toast instead of
        // opening a page.
        ChatMessage chatMessage = message.articles.get(0);

        if(null != chatMessage) {
            ChatUrlOpener.openInWebView(mContext, session, chatMessage);

        } else {
            ToastUtils.showToast(getResources().getString(R.string.article_url_not_config));
        }
    }

    private void initViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.component_multi_image_article, this);

        coverView = (ImageView) contentView.findViewById(R.id.multi_image_article_cover);
        // The cover spans the screen minus 40dp and keeps a 9:5 ratio. On a 1080px-wide screen at
        // density 3, 40dp is 120px, so the width is 960 and the height is 960 * 5 / 9 = 533 after
        // integer division.
        int paddings = DensityUtils.dip2px(context, 40.0F);
        int screenWidth = DisplayUtils.getScreenWidth(context);
        int coverWidth = screenWidth - paddings;
        coverView.getLayoutParams().width = coverWidth;
        coverView.getLayoutParams().height = coverWidth * 5 / 9;

        articleListView = (ListView) contentView.findViewById(R.id.multi_image_article_list_view);
        firstArticleText = (TextView) contentView.findViewById(R.id.first_image_article_text);

    }

    private void initAdapter(ChatSession chatSession) {
        adapter = new ArticleListAdapter(getContext(), chatSession);
        articleListView.setAdapter(adapter);
    }

    @Override
    public void onPostMessage(PostMessage postMessage) {
        // The cast throws ClassCastException for any message that is not an ArticleMessage, so
        // this view must only be bound to article messages.
        message = (ArticleMessage)postMessage;

        adapter.setArticles(message.articles);
        firstArticleText.setText(message.articles.get(0).title);

        // TextUtils.isEmpty is true for null or zero-length text, so a missing cover URL falls
        // back to loading the cover by its media id.
        if(!TextUtils.isEmpty(message.articles.get(0).mCoverUrl)) {
            ImageLoader.displayImage(message.articles.get(0).mCoverUrl, coverView, getDisplayImageOptions());
        } else {
            ImageLoader.displayFormatted(message.articles.get(0).coverMediaId, coverView, getDisplayImageOptions());
        }

    }

    public String getMsgId() {
        return null != message ? message.deliveryId : null;
    }

    /**
     * Builds a new option set on every call, cached in memory and on disk, with one placeholder
     * image shown while loading, for an empty source and on failure.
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
}
