/*
 * A tappable banner image: setImage stores the navigation label, attaches a click listener and
 * shows either a bundled drawable or an image loaded from the caption. A click goes through
 * BeeWorksImageViewClickListener to openLink, which opens WebViewActivity on the label's mValue.
 * Until setImage runs, clicks do nothing.
 */
package com.selnotro.atwork.component.beeworks;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.beeworks.BeeWorksNaviLabels;
import com.selnotro.atwork.modules.app.activity.WebViewActivity;
import com.selnotro.atwork.modules.app.model.WebViewControlAction;
import com.selnotro.atwork.utils.ImageLoader;
import com.selnotro.atwork.utils.ImageResUtils;

public class BeeWorksImageView extends LinearLayout {
    private ImageView imageView;
    private BeeWorksNaviLabels beeWorksItem;
    private Context mContext;


    public BeeWorksImageView(Context context) {
        super(context);
        this.mContext = context;
        initView(context);
    }

    public BeeWorksImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initView(context);
    }

    public BeeWorksImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        initView(context);
    }

    private void initView(Context context) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as root attaches the inflated children to this layout, so the ImageView is
        // found under it.
        View view = inflater.inflate(R.layout.item_beeworks_imageview, this);
        imageView = (ImageView) view.findViewById(R.id.beework_imageview);
    }

    private void bindClickListener() {
        setOnClickListener(BeeWorksImageViewClickListener.create(this));
    }

    void openLink(View view) {
        // Returns early when no label is set, when content names a type other than URL (empty
        // content counts as URL), or when mValue holds no link.
        if (null == beeWorksItem || (!"URL".equalsIgnoreCase(beeWorksItem.content) && !TextUtils.isEmpty(beeWorksItem.content)) ||
                TextUtils.isEmpty(beeWorksItem.mValue)) {
            return;
        }

        // Any other footer, including null, leaves the page not full screen.
        boolean fullScreen = "FULL_SCREEN".equalsIgnoreCase(beeWorksItem.footer);

        WebViewControlAction webViewControlAction = WebViewControlAction.newAction().setUrl(beeWorksItem.mValue)
                .setTitle(beeWorksItem.mTitle).setFullScreen(fullScreen).setNeedShare(false);
        Intent intent = WebViewActivity.createIntent(mContext, webViewControlAction);
        mContext.startActivity(intent);
    }

    public void setImage(BeeWorksNaviLabels beeWorksItem) {
        this.beeWorksItem = beeWorksItem;
        bindClickListener();

        // Prefer a bundled drawable named after the image, fall back to loading it
        if (!TextUtils.isEmpty(beeWorksItem.caption)) {
            // For caption "Banner" this looks up "_banner"; any result other than -1 is used as a
            // bundled drawable, otherwise the loader is used.
            int id = ImageResUtils.getResourceIdByName("_" + beeWorksItem.caption.toLowerCase());
            if (id != -1) {
                imageView.setImageResource(id);
                return;
            }
        }
        // Also reached with an empty caption, which is passed to the loader as is.
        ImageLoader.displayImage(beeWorksItem.caption, imageView, ImageLoader.defaultOptions(), null);
    }
}
