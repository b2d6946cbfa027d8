/*
 * Shows a banner of label images in a ViewPager that can advance on a timer. A scheduled task on a
 * background executor picks the next page and posts it to a Handler, which changes the page unless
 * the user is dragging. setImages rebuilds the pages and restarts the timer, and attach and detach
 * start and stop it. scrollInterval stays above zero only while auto-scroll is enabled.
 */
package com.selnotro.atwork.component.beeworks;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.selnotro.atwork.R;
import com.selnotro.atwork.component.viewPager.WrapContentHeightViewPager;
import com.selnotro.atwork.infrastructure.beeworks.BeeWorksGroupLayout;
import com.selnotro.atwork.infrastructure.beeworks.BeeWorksNaviLabels;
import com.selnotro.atwork.infrastructure.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class BeeWorksImageSwitcher extends FrameLayout{

    private WrapContentHeightViewPager viewPager;
    private CircleIndicator indicator;

    private List<BeeWorksImageView> imageViews;
    private BeeWorksImagePagerAdapter adapter;

    /**
     * Created with the view, so it is bound to the looper of the constructing thread, and page
     * changes run there.
     */
    private SwitcherHandler handler = new SwitcherHandler();
    /**
     * Static, so every switcher shares one scheduler thread; runs on it only post messages and
     * never touch views.
     */
    private static ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);

    private ScheduledFuture scheduledTask;
    /**
     * Milliseconds between auto-scrolls; zero means auto-scroll is off, which onAttachedToWindow
     * checks.
     */
    private long scrollInterval = 0;
    /**
     * Written by onPageSelected on the handler's thread and read by scrollRunnable on the
     * scheduler thread.
     */
    private int currentPage = 0; //当前页的下标

    private Context mContext;
    private TextView categoryName;

    public BeeWorksImageSwitcher(Context context) {
        super(context);
        mContext = context;
        initViews(context);
    }

    public BeeWorksImageSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initViews(context);
    }

    public BeeWorksImageSwitcher(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.view_beeworks_iamge_switch, this);

        viewPager = (WrapContentHeightViewPager) view.findViewById(R.id.beeworks_image_switcher);
        indicator = (CircleIndicator) view.findViewById(R.id.beeworks_image_switcher_indicator);
        categoryName = (TextView) view.findViewById(R.id.app_category_name);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts scrolling after a re-attach; the null check stops a task already started by
        // setImages from being scheduled twice.
        if (scheduledTask == null && scrollInterval > 0) {
            scheduledTask =
                    scheduler.scheduleAtFixedRate(scrollRunnable, 400, scrollInterval, TimeUnit.MILLISECONDS);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (scheduledTask != null) {
            scheduledTask.cancel(false);
            scheduledTask = null;
        }
        // Drops page changes already queued, so none run after detach.
        handler.removeCallbacksAndMessages(null);
    }

    public void setImages(List<BeeWorksNaviLabels> labels, BeeWorksGroupLayout groupLayout) {

        // Stops any earlier schedule first, so a new label set without an interval does not keep
        // scrolling.
        if (scheduledTask != null) {
            scheduledTask.cancel(false);
            scheduledTask = null;
        }
        scrollInterval = 0;

        imageViews = null;
        imageViews = new ArrayList<>();

        int viewHeight = 0;
        boolean showHeight = false;

        // Scales height from the layout's aspect ratio to the screen width, multiplying before
        // dividing to keep integer precision. A 750 by 300 layout on a 1080-wide screen gives 300
        // * 1080 / 750 = 432 before px2dip.
        if (groupLayout.mWidth != 0 && (groupLayout.mWidth > 0 || groupLayout.mHeight > 0)) {
            Display display = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();  //为获取屏幕宽、高
            viewHeight = groupLayout.mHeight * display.getWidth() / groupLayout.mWidth;
            viewHeight = DensityUtils.px2dip(mContext, viewHeight);
            showHeight = true;
        }

        for (BeeWorksNaviLabels label : labels) {
            BeeWorksImageView imageView = new BeeWorksImageView(mContext);

            if (showHeight) {
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, viewHeight);
                imageView.setLayoutParams(params);
            }

            imageView.setImage(label);

            imageViews.add(imageView);
        }

        adapter = new BeeWorksImagePagerAdapter(imageViews);
        viewPager.setAdapter(adapter);

        // Auto-scroll and the indicator need at least two images. The interval is given in seconds
        // and converted to milliseconds, and the first run comes after 400 ms.
        if (imageViews.size() > 1) {
            if (groupLayout.interval > 0) {
                scrollInterval = groupLayout.interval * 1000L;
                scheduledTask =
                        scheduler.scheduleAtFixedRate(scrollRunnable, 400, scrollInterval, TimeUnit.MILLISECONDS);
            }

            indicator.setViewPager(viewPager);
        }

        // Replaced on every setImages call; it keeps currentPage in step and pauses auto-scroll
        // from the start of a drag until the pager is idle again.
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                switch (state) {
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        handler.userScrolling = true;
                        break;

                    case ViewPager.SCROLL_STATE_IDLE:
                        handler.userScrolling = false;
                        break;
                }
            }
        });
    }

    //自动轮播任务
    private Runnable scrollRunnable = new Runnable() {
        public void run() {
            MobileDispatcher.IxnodorThreadStart();
            Message message = new Message();

            // Wraps at the last page by setting currentPage to -1, so the target becomes 0. With 3
            // images, page 2 leads to 0 and page 0 leads to 1.
            if (currentPage == (adapter.getCount() - 1)) {
                currentPage = -1;
            }
            message.arg1 = currentPage + 1;

            // Pending messages are cleared so only the newest target is applied.
            handler.resetAndSend(message);
            MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run"); // Ixnodor
        }
    };

    //更新界面Handler
    class SwitcherHandler extends Handler {
        boolean userScrolling = false;

        public void handleMessage(Message msg) {
            // While the user drags, the message is dropped rather than deferred.
            if (!userScrolling) {
                // Forward moves animate; only the wrap back to page 0 jumps.
                if (msg.arg1 != 0) {
                    viewPager.setCurrentItem(msg.arg1);
                } else {
                    viewPager.setCurrentItem(msg.arg1, false);//false:不显示滑动动画
                }
            }
        }

        void resetAndSend(Message msg) {
            removeCallbacksAndMessages(null);
            sendMessage(msg);
        }
    }

}
