/*
 * Feeds one page of navigation items to a grid, with each cell built as a BeeWorksGridItem. The
 * constructor copies only that page's slice, getView builds a cell per position, and setItem fills
 * either the west or the north layout according to the item's direction. Clicking an item that
 * carries a URL opens it in WebViewActivity. Items with a hint register an unread notice and fetch
 * its badge asynchronously. setTabId must come before cells are built so notice requests carry the
 * tab id.
 */
package com.selnotro.atwork.component.beeworks;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.app.model.LightNoticeJson;
import com.selnotro.atwork.api.sdk.helper.LightNoticeFetcher;
import com.selnotro.atwork.infrastructure.beeworks.BeeWorksNaviItem;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.modules.app.activity.WebViewActivity;
import com.selnotro.atwork.modules.app.model.WebViewControlAction;
import com.selnotro.atwork.modules.common.notice.NoticeRequest;
import com.selnotro.atwork.modules.common.notice.NoticeRequestFactory;
import com.selnotro.atwork.modules.common.component.LightNoticeItemView;
import com.selnotro.atwork.modules.main.manager.UnreadNoticeCache;
import com.selnotro.atwork.tab.click.NativeTabManager;

import java.util.ArrayList;
import java.util.List;

public class BeeWorksGridAdapter extends BaseAdapter {

    private Context mContext;
    private List<BeeWorksNaviItem> items;
    /**
     * Passed into every notice request; stays null unless setTabId runs first.
     */
    private String mTabId;

    public BeeWorksGridAdapter(Context context, List<BeeWorksNaviItem> items, int currentPage, int column) {
        mContext = context;

        //取出一页应显示的item
        this.items = new ArrayList<>();
        // With a page size of 8, page 2 copies indices 16 to 23. The loop also stops at the list's
        // end, so a short last page holds fewer items and a page past the end is empty.
        int start = currentPage * column;
        int end = start + column;
        for (; start < items.size() && start < end; start++) {
            this.items.add(items.get(start));
        }
    }

    public void setTabId(String tabId) {
        mTabId = tabId;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position serves as the id because the slice is fixed after construction.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Each call inflates a new cell, so setItem and any notice fetch run again whenever the
        // grid asks for this position.
        BeeWorksGridItem gridItem = new BeeWorksGridItem(mContext);
        gridItem.setItem(items.get(position));

        return gridItem;
    }

    /**
     * Cell view holding two alternative layouts, north and west; setItem makes the one matching
     * the item's direction visible.
     */
    public class BeeWorksGridItem extends RelativeLayout {

        private BeeWorksNaviItem item;

        public View northContainer;
        public View westContainer;

        public TextView northName;
        public TextView westName;
        public ImageView northImage;
        public ImageView westImage;

        private LightNoticeItemView northNotice;
        private LightNoticeItemView westNotice;

        public BeeWorksGridItem(Context context) {
            super(context);
            initViews(context);
        }

        private void initViews(Context context) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated straight into this RelativeLayout, which serves as the root.
            View view = inflater.inflate(R.layout.item_beeworks_grid, this);

            northContainer = view.findViewById(R.id.item_NS);
            northImage = (ImageView) view.findViewById(R.id.item_NS_image);
            northName = (TextView) view.findViewById(R.id.item_NS_name);

            westContainer = view.findViewById(R.id.item_WE);
            westImage = (ImageView) view.findViewById(R.id.item_WE_image);
            westName = (TextView) view.findViewById(R.id.item_WE_name);

            northNotice = (LightNoticeItemView) view.findViewById(R.id.notice_ns);
            westNotice = (LightNoticeItemView) view.findViewById(R.id.notice_we);
        }

        /**
         * Attached only once an item is set, since onItemClick reads the item's fields.
         */
        private void bindItemClick() {
            if (null != item) {
                this.setOnClickListener(BeeWorksGridItemClickListener.create(this));
            }
        }

        /**
         * Opens the value as a web page when content is "URL" in any case, or empty, and the value
         * is non-empty. Footer "FULL_SCREEN" in any case requests full screen. Empty content with
         * a value opens the page; "URL" with an empty value, or any other content, does nothing.
         */
        void onItemClick(View view) {
            if (("URL".equalsIgnoreCase(item.content) || TextUtils.isEmpty(item.content))
                    && !TextUtils.isEmpty(item.mValue)) {

                boolean isFullScreen = "FULL_SCREEN".equalsIgnoreCase(item.footer);
                WebViewControlAction action = WebViewControlAction.newAction()
                        .setUrl(item.mValue)
                        .setTitle(item.mTitle)
                        .setFullScreen(isFullScreen);

                Intent intent = WebViewActivity.createIntent(mContext, action);
                mContext.startActivity(intent);
            }
        }

        /**
         * Binds the click first, then shows the container matching the direction and fills its
         * title, icon and notice; a direction other than WEST or NORTH makes nothing visible here.
         */
        public void setItem(BeeWorksNaviItem item) {
            this.item = item;

            bindItemClick();

            switch (item.direction) {
                case WEST:
                    westContainer.setVisibility(View.VISIBLE);
                    NativeTabManager.getInstance().setTitle(westName, item.mTitle, item.subTitle);
                    NativeTabManager.getInstance().setIcon(westImage, item.caption, 1);

                    loadNotice(item, westNotice);
                    break;

                case NORTH:
                    northContainer.setVisibility(View.VISIBLE);
                    NativeTabManager.getInstance().setTitle(northName, item.mTitle, item.subTitle);
                    NativeTabManager.getInstance().setIcon(northImage, item.caption, 1);

                    loadNotice(item, northNotice);
                    break;
            }
        }

        /**
         * Runs only for items with a hint. The request key joins the class name, title and hint,
         * so items with the same title and hint share a key. The unread entry is added before the
         * fetch, which uses the application context. On success both the cache and the badge
         * update; a failure is ignored and leaves the badge as it was.
         */
        private void loadNotice(BeeWorksNaviItem item, LightNoticeItemView mNoticeItem) {
            if (!StringUtils.isEmpty(item.hint)) {

                final NoticeRequest request = NoticeRequestFactory.createNoticeRequest(item.hint, mTabId, BeeWorksNaviItem.class.getSimpleName() + item.mTitle + item.hint);
                UnreadNoticeCache.getInstance().addUnreadToSession(request.getSessionId(), request.getAppId());

                LightNoticeFetcher.fetchLightNotice(request.getNoticeUrl(), AtworkApplication.appContext, new LightNoticeFetcher.LightNoticeCallback() {
                    @Override
                    public void onSuccess(LightNoticeJson object) {
                        UnreadNoticeCache.getInstance().updateNotice(request, object);
                        mNoticeItem.setNotice(object);
                    }

                    @Override
                    public void fail() {

                    }

                });
            }
        }
    }

}
