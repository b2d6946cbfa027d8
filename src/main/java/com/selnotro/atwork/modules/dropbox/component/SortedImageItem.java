/*
 * Grid cell that shows one image fetched by media id. setImage builds the download URL and leaves
 * loading and caching to ImageLoader.
 */
package com.selnotro.atwork.modules.dropbox.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.ApiConfig;
import com.selnotro.atwork.infrastructure.orgsettings.AccountManager;
import com.selnotro.atwork.utils.ImageLoader;

public class SortedImageItem extends LinearLayout {

    private ImageView imageView;

    public SortedImageItem(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.item_sorted_image, this);
        imageView = (ImageView) view.findViewById(R.id.sorted_imageview);
    }

    public void setImage(String mediaId) {
        // The configured format takes the media id first and the current access token second, so
        // each request carries the account's token.
        String url = String.format(ApiConfig.getInstance().getImageUrlFormat(), mediaId, AccountManager.getInstance().getAccessToken(getContext()));
        // The same loading-cover resource is passed for both placeholder arguments.
        ImageLoader.displayImage(url, imageView, ImageLoader.placeholderOptions(R.mipmap.loading_cover_size, R.mipmap.loading_cover_size));
    }

}
