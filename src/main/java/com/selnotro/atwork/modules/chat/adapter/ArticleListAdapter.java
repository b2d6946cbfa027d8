/*
 * Feeds a list view with the articles of a multi-article chat message, all but the first.
 * setArticles copies every article after the first into the adapter's own list and refreshes the
 * view. getView inflates or reuses a row, shows the article's title and cover, and on tap opens
 * the article in a web view with the adapter's session. Item ids are just the positions.
 */
package com.selnotro.atwork.modules.chat.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.ChatSession;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatMessage;
import com.selnotro.atwork.modules.chat.messaging.ChatUrlOpener;
import com.selnotro.atwork.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The articles of a multi-article message below the first one (the first has the big cover): a
 * title and a small cover each; a tap opens the article.
 */
public class ArticleListAdapter extends BaseAdapter {

    private final Context context;

    private final ChatSession session;

    private final List<ChatMessage> articles = new ArrayList<>();

    public ArticleListAdapter(Context context, ChatSession session) {
        this.context = context;
        this.session = session;
    }

    /**
     * All articles of the message; the first is left to the cover.
     */
    public void setArticles(List<ChatMessage> allArticles) {
        articles.clear();
        // A null, empty or single-article list leaves the adapter empty; with 4 articles, indexes
        // 1 to 3 are kept, giving 3 rows.
        if (null != allArticles && allArticles.size() > 1) {
            articles.addAll(allArticles.subList(1, allArticles.size()));
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return articles.size();
    }

    @Override
    public ChatMessage getItem(int position) {
        return articles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so a non-null convertView is reused and every field below is set
        // again, the click listener included.
        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_chat_article, parent, false);
        }
        final ChatMessage article = getItem(position);
        TextView titleView = (TextView) convertView.findViewById(R.id.chat_article_item_title);
        ImageView coverView = (ImageView) convertView.findViewById(R.id.chat_article_item_cover);
        titleView.setText(article.title);
        // The same placeholder is shown while loading, for an empty source and on failure; images
        // are cached in memory and on disk.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnLoading(R.mipmap.loading_cover_size)
                .showImageForEmptyUri(R.mipmap.loading_cover_size)
                .showImageOnFail(R.mipmap.loading_cover_size)
                .build();
        // A cover URL takes precedence; without one, the cover media id is displayed through
        // displayFormatted.
        if (!TextUtils.isEmpty(article.mCoverUrl)) {
            ImageLoader.displayImage(article.mCoverUrl, coverView, options);
        } else {
            ImageLoader.displayFormatted(article.coverMediaId, coverView, options);
        }
        // The lambda captures this row's article, so a recycled row opens the article it currently
        // shows.
        convertView.setOnClickListener(v -> ChatUrlOpener.openInWebView(context, session, article));
        return convertView;
    }
}
