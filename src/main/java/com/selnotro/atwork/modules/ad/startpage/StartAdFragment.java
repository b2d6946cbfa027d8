/*
 * Shows the start-page ads. onViewCreated finds the views and wires skip. onActivityCreated reads
 * the user's domain, builds a pager of ad images sorted by sort with one dot per page, and may
 * then swap the pager for a video ad. Skip, the enter button on the last page and the end of the
 * video all lead to StartupNavigator.navigate. onDestroy cancels that navigator and releases the
 * player. Page changes keep the dots, currentPage and skip visibility in step.
 */
package com.selnotro.atwork.modules.ad.startpage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.orgsettings.AccountManager;
import com.selnotro.atwork.infrastructure.utils.CollectionUtils;
import com.selnotro.atwork.infrastructure.utils.DensityUtils;
import com.selnotro.atwork.modules.ad.manager.AdManager;
import com.selnotro.atwork.modules.ad.model.AdConfig;
import com.selnotro.atwork.modules.ad.model.AdItem;
import com.selnotro.atwork.modules.advertisement.component.AdvertiseMoviePlayerView;
import com.selnotro.atwork.modules.advertisement.manager.AdvertisementManager;
import com.selnotro.atwork.modules.app.activity.WebViewActivity;
import com.selnotro.atwork.modules.main.launch.StartupNavigator;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.ImageLoader;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

public class StartAdFragment extends BaseFragment {

    /**
     * Index of the shown page. It starts at 0, so setupDots highlights the first dot.
     */
    private int currentPage;
    private ViewPager mViewPager;
    private LinearLayout pointContainer;
    /**
     * One dot per pager position, in the same order. setupDots rebuilds it, and setSelectedDot
     * indexes it by page position.
     */
    private ArrayList<ImageView> dotViews = new ArrayList<>();
    private TextView skipButton;
    private AdvertiseMoviePlayerView moviePlayer;

    /**
     * Prefix source for every media path and URL. It must be set before setupPager and playVideoAd
     * run.
     */
    private String serverDomain;
    private WelcomePagerAdapter adapter;
    private Handler mHandler = new Handler();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_start_ad, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bindViews(view);
        bindListeners();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The domain is read first because both setupPager and playVideoAd build paths from it.
        serverDomain = AccountManager.getInstance().getLoginUserDomainId(getActivity());

        // The pager is built before the video check, so playVideoAd can hide it when a video
        // plays.
        setupPager();
        playVideoAd();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancels the navigator that skip, enter or the video end may have started. The player is
        // released here, so bindViews must have run.
        StartupNavigator.getInstance().cancel();
        moviePlayer.release();
    }


    private void bindViews(View view) {
        mViewPager = ((ViewPager) view.findViewById(R.id.vp_ad));

        pointContainer = ((LinearLayout) view.findViewById(R.id.gallery_point));
        skipButton = ((TextView) view.findViewById(R.id.tv_over_jump));
        moviePlayer = ((AdvertiseMoviePlayerView) view.findViewById(R.id.ad_movie_player));
    }

    private void bindListeners() {
        skipButton.setOnClickListener(SkipClickListener.create(this));
    }

    void onSkipClicked(View v) {
        // The fragment's handler and a delay of 0 are passed for every route out of this screen.
        StartupNavigator.getInstance().navigate(mActivity, mHandler, 0);
    }

    @Override
    protected boolean onBackPressed() {
        // Back closes the hosting activity instead of continuing startup.
        mActivity.finish();
        return false;
    }


    /**
     * A playable org advertisement whose media is a video plays in place of the pages; when it ends
     * the start goes on as after skip.
     */
    private void playVideoAd() {
        AdvertisementManager manager = AdvertisementManager.getInstance();
        // With no start-page configs, the method returns early and the image pager stays in use.
        if (manager.getAdvertisementConfigs(mActivity, AdManager.TYPE_START_PAGE).isEmpty()) {
            return;
        }
        manager.resetRetryCount();
        AdvertisementManager.PlayResult pick = manager.pickPlayableAdvertisement(mActivity, serverDomain, AdManager.TYPE_START_PAGE);
        // The path joins the domain prefix and the media id, and isVideo opens it as a local file.
        final String path = AdManager.getAdDomain(serverDomain) + pick.config.mMediaId;
        // The video path is taken only if the pick is playable and the file header marks ISO
        // media; otherwise the image pages stay.
        if (!pick.playable || !isVideo(path)) {
            return;
        }
        // The pager and dots are hidden and the player and skip are shown, so skip still works
        // during the video.
        mViewPager.setVisibility(View.GONE);
        pointContainer.setVisibility(View.GONE);
        skipButton.setVisibility(View.VISIBLE);
        moviePlayer.setVisibility(View.VISIBLE);
        // Playback waits for the surface to be ready. The end callback calls onSkipClicked, so a
        // finished video continues startup just like skip.
        moviePlayer.setOnSurfaceReadyListener(() -> moviePlayer.startPlay(path, () -> onSkipClicked(moviePlayer)));
    }

    /**
     * MP4 and 3GP video files (ISO media) start with their "ftyp" box.
     */
    private static boolean isVideo(String path) {
        byte[] head = new byte[8];
        try (FileInputStream in = new FileInputStream(path)) {
            // Reads the first 8 bytes and checks bytes 4 to 7. A short read returns false, and a
            // missing or unreadable file is caught as IOException and also returns false.
            return head.length == in.read(head) && "ftyp".equals(new String(head, 4, 4, "US-ASCII"));
        } catch (IOException e) {
            return false;
        }
    }

    private void setupPager() {
        AdConfig adConfig = AdManager.getInstance().getAdConfig(getActivity(), serverDomain);

        // The ads are copied into a new list, so sorting does not reorder the configuration's own
        // list. Sort keys 3 and 1 become 1 then 3.
        ArrayList<AdItem> ads = new ArrayList<>();
        ads.addAll(adConfig.adSettings.ads);
        Collections.sort(ads);

        adapter = new WelcomePagerAdapter(mActivity, ads);
        mViewPager.setAdapter(adapter);


        // setupDots reads adapter.getAdCount, so the adapter must be set before this call.
        setupDots();
        adjustDotsMargin();

        // With one ad, page 0 is also the last page, which shows the enter button, so skip is
        // hidden.
        if (1 == ads.size()) {
            skipButton.setVisibility(View.GONE);
        } else {
            skipButton.setVisibility(View.VISIBLE);
        }

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                setSelectedDot(position);
                currentPage = position;

                // The last page hides skip because it shows the enter button. With 3 ads, position
                // 2 hides skip and positions 0 and 1 show it.
                if (adapter.getCount() - 1 == position) {
                    skipButton.setVisibility(View.GONE);

                } else {
                    skipButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

        });
    }

    private void setupDots() {
        // The old dots are cleared first, so running this again does not add duplicate dots.
        pointContainer.removeAllViews();
        dotViews.clear();

        for (int i = 0; i < adapter.getAdCount(); i++) {
            // Each dot is 15 by 15 raw pixels, with an 8 dp left margin.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(15, 15);
            ImageView iv = new ImageView(getActivity());
            params.leftMargin = DensityUtils.dip2px(mActivity, 8);

            // A single ad gets no visible dot, but the view still goes into dotViews.
            if (adapter.getAdCount() == 1) {
                iv.setVisibility(View.GONE);
            }

            dotViews.add(iv);
            if (i == currentPage) {
                iv.setImageResource(R.mipmap.bluedot);
            } else {
                iv.setImageResource(R.mipmap.blue_lightdot);
            }

            pointContainer.addView(iv, params);
        }
    }

    private void adjustDotsMargin() {
        skipButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Computed only after layout, when the skip height is known. At density 2 with a
                // skip height of 60 px: 40 + 30 - 7 = 63 px.
                int dotsBottomMargin = DensityUtils.dip2px(mActivity, 20) + (skipButton.getHeight() / 2) - 7;
                RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) pointContainer.getLayoutParams();
                rl.setMargins(0, 0, 0, dotsBottomMargin);
                pointContainer.setLayoutParams(rl);

                // The listener removes itself, so the margin is set once, on the first layout.
                skipButton.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    private void setSelectedDot(int position) {
        for (int i = 0; i < dotViews.size(); i++) {
            ImageView iv = dotViews.get(i);
            if (i == position) {
                dotViews.get(position).setImageResource(R.mipmap.bluedot);
            } else {
                iv.setImageResource(R.mipmap.blue_lightdot);
            }
        }
    }

    /**
     * Inner class: it reads serverDomain, mActivity and mHandler from the fragment.
     */
    class WelcomePagerAdapter extends PagerAdapter {

        private Activity activity;
        private ArrayList<AdItem> ads;

        public WelcomePagerAdapter(Activity activity, ArrayList<AdItem> ads) {
            this.activity = activity;
            this.ads = ads;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so the view is also its key.
            return view == object;
        }

        @Override
        public int getCount() {
            return ads.size();
        }

        public int getAdCount() {
            return ads.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = LayoutInflater.from(activity).inflate(R.layout.item_pager_ad, null);
            if (view.getParent() == null) {
                container.addView(view);
            }

            final ImageView iv = (ImageView) view.findViewById(R.id.image);

            // An empty list shows a bare page without an image or click handler.
            if (!CollectionUtils.isEmpty(ads)) {
                final AdItem adItem = ads.get(position);

                // The image URL is the domain prefix plus the item's path.
                ImageLoader.displayImage(AdManager.getAdDomain(serverDomain) + adItem.path, iv, ImageLoader.buildOptions(false, false, true));
                // Only pages with a non-empty link get a click handler.
                if (!TextUtils.isEmpty(adItem.linkUrl)) {
                    view.setOnClickListener(AdItemClickListener.create(this, adItem));
                }
            }

            // Only the last page shows the enter button.
            if (ads.size() - 1 == position) {
                final TextView tvAdEnter = (TextView) view.findViewById(R.id.tv_start_ad_enter);
                tvAdEnter.setVisibility(View.VISIBLE);
                tvAdEnter.setOnClickListener(EnterClickListener.create(this));
            }

            return view;
        }

        void openAdLink(AdItem adItem, View v) {
            // The ad link opens in WebViewActivity with sharing turned off.
            Intent intent = WebViewActivity.createIntent(mActivity, com.selnotro.atwork.modules.app.model.WebViewControlAction.newAction().setUrl(adItem.linkUrl).setNeedShare(false));
            startActivity(intent);
        }

        void onEnterClicked(View v) {
            StartupNavigator.getInstance().navigate(mActivity, mHandler, 0);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged rebuild every page rather than keep old
            // ones.
            return POSITION_NONE;
        }

    }

}
