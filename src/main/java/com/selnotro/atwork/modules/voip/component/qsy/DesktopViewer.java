/*
 * Shows a shared remote desktop inside the call screen and lets the user pan and pinch-zoom it.
 * attach inflates the layout only when none is loaded and otherwise reuses it. hide animates the
 * layout away and then either releases everything at once or starts a 15-second timer that
 * releases it; a new attach cancels that timer. Zoom and scroll are read from and written to the
 * DesktopShareView that VoipCallController returns. fitToView and clampScroll keep the image
 * fitted or in bounds after layout changes and gestures. Two Timers post their work to the
 * layout's UI thread: one hides the title bar after 5 s and the other releases the views after 15
 * s.
 */
package com.selnotro.atwork.modules.voip.component.qsy;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.voip.CallPeer;
import com.selnotro.atwork.modules.voip.call.VoipCallController;
import com.selnotro.atwork.modules.voip.support.call.engine.DesktopShareView;
import com.selnotro.atwork.modules.voip.fragment.qsy.QsyCallFragment;
import com.selnotro.atwork.modules.voip.prompt.DisplayUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as its own click listener for the back button and its own layout-change listener for the
 * desktop image view.
 */
public class DesktopViewer implements View.OnClickListener, View.OnLayoutChangeListener, View.OnLongClickListener {
    private QsyCallFragment callController;

    /**
     * container is the caller's call content layout. desktopLayout is non-null only from the first
     * attach until release, and attach uses it to test whether the views are already inflated.
     */
    private ViewGroup container = null;
    private ViewGroup desktopLayout = null;

    private ViewGroup landscapeGuide = null;
    /**
     * Copied from every attach call; onShown shows the landscape guide only when this is true.
     */
    private boolean guideEnabled;

    private ViewGroup titleBar;
    private ImageView backButton;
    private TextView titleText;

    private ImageView loadingView;
    private Animation loadingAnimation;

    private Activity mActivity;
    /**
     * True only when the latest attach inflated the layout; the enter animation uses it to choose
     * between first-time setup and re-showing.
     */
    private boolean justCreated;
    private ImageView desktopView;

    /**
     * Each Timer/TimerTask pair holds one pending one-shot task; start methods cancel the previous
     * pair first, so at most one of each is pending.
     */
    private TimerTask hideTask;
    private Timer hideTimer;
    private TimerTask autoCloseTask;
    private Timer autoCloseTimer;

    /**
     * Returns desktopLayout. Because inflate is called with attachToRoot true, it returns the
     * container itself, so desktopLayout and container are the same group and its visibility
     * governs the whole area.
     */
    public ViewGroup attach(QsyCallFragment callController, ViewGroup callContentLayout, boolean isShareGuideEnabled) {
        justCreated = false;
        // A pending auto-close from an earlier hide(true) would release the views being
        // reattached, so it is cancelled first.
        cancelAutoCloseTimer();
        this.callController = callController;
        // The fragment must already be attached to an activity, because mActivity is used to
        // inflate views and load animations.
        mActivity = this.callController.getActivity();
        guideEnabled = isShareGuideEnabled;

        container = callContentLayout;

        // Only the first attach after construction or release inflates and wires views; a reattach
        // after hide(true) skips this and keeps the loaded desktop.
        if (desktopLayout == null) {
            container.setVisibility(View.VISIBLE);
            desktopLayout = (ViewGroup) LayoutInflater.from(mActivity).inflate(R.layout.tangsdk_desktop_view_layout, container, true);
            // Kept GONE while the enter animation is set up, then made VISIBLE at the end of
            // attach.
            desktopLayout.setVisibility(View.GONE);

            initViews();
            initExtras();
            bindListeners();

            justCreated = true;
        }

        final Animation enter = AnimationUtils.loadAnimation(mActivity, R.anim.tangsdk_viewgroup_enter);
        desktopLayout.setAnimation(enter);

        enter.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // On the first show, the image view is handed to VoipCallController and the loader
                // spins until hideLoading or onShown. On a reshow, setTitleBarVisible(false)
                // brings the title bar back and the hide timer removes it again after 5 s.
                if (justCreated) {
                    VoipCallController.getInstance().attachDesktopView(desktopView);
                    showLoading();
                } else {
                    setTitleBarVisible(false);
                    startHideTimer();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        desktopLayout.setVisibility(View.VISIBLE);

        return desktopLayout;
    }

    /**
     * Does nothing once released, because release nulls desktopView. With immedlately true the
     * views stay loaded, and a 15-second auto-close timer starts when the exit animation ends.
     * With false they are released right away, and the later timer finds desktopLayout null and
     * does nothing. Both paths force portrait orientation.
     */
    public void hide(boolean immedlately) {
        if (desktopView != null) {
            // Stops a pending title-bar hide so it cannot post work to the layout that is being
            // hidden.
            cancelHideTimer();
            final Animation exit = AnimationUtils.loadAnimation(mActivity, R.anim.tangsdk_viewgroup_exit);
            desktopLayout.setAnimation(exit);

            exit.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    startAutoCloseTimer();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            desktopLayout.setVisibility(View.GONE);
            if (!immedlately) {
                // The layout is already GONE; release then removes every child of the container
                // and clears the references.
                release();
            }
            callController.applyOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Guarded by landscapeGuide, which initViews sets and release clears, so a second call does
     * nothing. It stops the viewer in VoipCallController, detaches listeners and nulls the view
     * references. After that, isLoaded and isVisible both return false and the next attach
     * inflates afresh.
     */
    private void release() {
        if (this.landscapeGuide != null) {
            VoipCallController.getInstance().stopDesktopViewer();
            cancelHideTimer();
            loadingView.setVisibility(View.INVISIBLE);
            loadingView.clearAnimation();
            titleBar.clearAnimation();
            // Removes the inflated views together with the loading view that initViews added in
            // code.
            container.removeAllViews();
            container.setVisibility(View.GONE);
            container = null;
            desktopLayout = null;
            backButton.setOnClickListener(null);
            backButton = null;
            desktopView.removeOnLayoutChangeListener(this);
            desktopView.setOnTouchListener(null);
            desktopView = null;
            mActivity = null;
            landscapeGuide = null;
            titleText = null;
            titleBar = null;
        }
    }

    /**
     * True from the first attach until release; hide(true) leaves it true.
     */
    public boolean isLoaded() {
        return desktopView != null;
    }

    /**
     * False after release, and also after hide, because the layout is set GONE.
     */
    public boolean isVisible() {
        return desktopLayout != null && desktopLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Ends the loading state and shows the landscape guide only if it is enabled and the layout is
     * taller than it is wide. It then starts the 5-second title-bar hide timer. Needs the views
     * loaded, since desktopLayout and loadingView are used without checks.
     */
    public void onShown() {
        hideLoading();
        if (guideEnabled && desktopLayout.getWidth() < desktopLayout.getHeight()) {
            setGuideVisible(true);
        }
        startHideTimer();
    }


    private void bindListeners() {
        backButton.setOnClickListener(this);
    }

    /**
     * Views are looked up through the activity rather than desktopLayout, so each ID must resolve
     * in the activity's view hierarchy. The loading spinner is built in code, 80 dp square, and
     * added to desktopLayout hidden.
     */
    private void initViews() {
        backButton = mActivity.findViewById(R.id.desktop_back_btn);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);

        desktopView = (ImageView) mActivity.findViewById(R.id.desktopView);
        desktopView.setVisibility(View.VISIBLE);
        desktopView.addOnLayoutChangeListener(this);
        desktopView.setOnTouchListener(touchListener);

        // A linear interpolator keeps the rotation at constant speed instead of easing in and out
        // on each turn.
        loadingAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.tangsdk_rotate_loading);
        LinearInterpolator interpolator = new LinearInterpolator();
        loadingAnimation.setInterpolator(interpolator);

        loadingView = new ImageView(mActivity);
        loadingView.setBackgroundResource(R.mipmap.tangsdk_video_loading);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                (int) DisplayUtil.dpToPx(mActivity, 80),
                (int) DisplayUtil.dpToPx(mActivity, 80));
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingView.setLayoutParams(params);
        desktopLayout.addView(loadingView);
        loadingView.setVisibility(View.GONE);

        landscapeGuide = (ViewGroup) mActivity.findViewById(R.id.desktop_landscape_screen_guide);

        titleBar = (ViewGroup) mActivity.findViewById(R.id.title_bar);
        titleText = mActivity.findViewById(R.id.title_desktop);
        // The title is set only when a sharing member exists and its mUserId is non-empty;
        // otherwise the layout's own title text stays.
        CallPeer sharePeer = VoipCallController.getInstance().getSharingMember();
        if(sharePeer != null) {
            String sharePeerName = sharePeer.getMember().mUserId;
            if (!TextUtils.isEmpty(sharePeerName)) {
                String titleName = String.format(mActivity.getString(R.string.tangsdk_desktopshare_title_format), sharePeerName);
                titleText.setText(titleName);
            }
        }
    }

    private void initExtras() {

    }

    /**
     * Showing is skipped while the guide is already visible, so repeated calls do not queue extra
     * fade-outs. Hiding stops any running animation and forces alpha to 0.
     */
    private void setGuideVisible(boolean toShow) {
        if (toShow) {
            if (landscapeGuide.getVisibility() != View.VISIBLE) {
                landscapeGuide.setVisibility(View.VISIBLE);
                landscapeGuide.setAlpha(1.0f);
                // fade the guide out again after two seconds
                landscapeGuide.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MobileDispatcher.IxnodorThreadStart();
                        // The delayed run can arrive after release has nulled mActivity; it then
                        // returns without touching any view.
                        if (mActivity == null) {
                            MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
                            return;
                        }
                        final Animation exit = AnimationUtils.loadAnimation(mActivity, R.anim.tangsdk_hide_view_gradually);
                        if (exit != null && landscapeGuide != null) {
                            landscapeGuide.setAnimation(exit);
                            landscapeGuide.setVisibility(View.GONE);
                        }
                        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
                    }
                }, 2000);
            }
        } else {
            if (landscapeGuide.getVisibility() != View.GONE)  {
                landscapeGuide.clearAnimation();
                landscapeGuide.setAlpha(0.0f);
                landscapeGuide.setVisibility(View.GONE);
            }
        }
    }

    /**
     * TimerTask runs on the Timer's background thread, so the task posts to desktopLayout to
     * change views on the UI thread. It does nothing once release has nulled desktopLayout. The
     * posted work calls setTitleBarVisible(true), which hides the bar, and then disposes of the
     * timer.
     */
    private void startHideTimer() {
        cancelHideTimer();

        hideTask = new TimerTask() {
            @Override
            public void run() {
                if (desktopLayout != null) {
                    desktopLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            MobileDispatcher.IxnodorThreadStart();
                            setTitleBarVisible(true);
                            cancelHideTimer();
                            MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
                        }
                    });
                }
            }
        };

        hideTimer = new Timer();
        // The bar disappears five seconds after the last call that restarted this timer.
        hideTimer.schedule(hideTask, 5000L);
    }

    /**
     * Cancels both the task and the Timer, which ends the Timer's thread, and nulls them so a
     * second call does nothing.
     */
    private void cancelHideTimer() {
        if (hideTask != null) {
            hideTask.cancel();
            hideTask = null;
        }
        if (hideTimer != null) {
            hideTimer.cancel();
            hideTimer = null;
        }
    }

    /**
     * Follows the same pattern as the hide timer, but after 15 s the task calls release. attach
     * cancels it, so reopening within that window reuses the loaded views.
     */
    private void startAutoCloseTimer() {
        cancelAutoCloseTimer();

        autoCloseTask = new TimerTask() {
            @Override
            public void run() {
                if (desktopLayout != null) {
                    desktopLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            MobileDispatcher.IxnodorThreadStart();
                            release();
                            cancelAutoCloseTimer();
                            MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
                        }
                    });
                }
            }
        };

        autoCloseTimer = new Timer();
        autoCloseTimer.schedule(autoCloseTask, 15000L);
    }

    private void cancelAutoCloseTimer() {
        if (autoCloseTask != null) {
            autoCloseTask.cancel();
            autoCloseTask = null;
        }
        if (autoCloseTimer != null) {
            autoCloseTimer.cancel();
            autoCloseTimer = null;
        }
    }

    // true hides the title bar (full screen), false shows it
    private void setTitleBarVisible(boolean visible) {
        if (visible) {
            if (titleBar.getVisibility() != View.GONE) {
                final Animation exit = AnimationUtils.loadAnimation(mActivity, R.anim.tangsdk_hide_view_gradually);
                titleBar.setAnimation(exit);
                titleBar.setVisibility(View.GONE);
            }
        } else {
            if (titleBar.getVisibility() != View.VISIBLE) {
                titleBar.clearAnimation();
                // clearAnimation stops a fade-out still running from an earlier hide before the
                // bar is shown at 0.9 alpha.
                titleBar.setAlpha(0.9f);
                titleBar.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Full screen means the title bar is anything other than VISIBLE.
     */
    private boolean isFullScreen() {
        return titleBar.getVisibility() != View.VISIBLE;
    }

    /**
     * Swaps the desktop image for the spinning loader; hideLoading reverses the swap.
     */
    public void showLoading() {
        desktopView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.startAnimation(loadingAnimation);
    }

    public void hideLoading() {
        desktopView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.INVISIBLE);
        loadingView.clearAnimation();
    }

    @Override
    public void onClick(View v) {
        List<Object> list = new ArrayList<>();
        list.add(v);
        MobileDispatcher.monitorListener(list, "com/selnotro/atwork/modules/voip/component/qsy/DesktopViewer",
                "onClick", "onClick(Landroid/view/View;)V");
        // The back button hides without releasing, which leaves the release to the 15-second
        // auto-close.
        if (v.getId() == R.id.desktop_back_btn) {
            hide(true);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        List<Object> list = new ArrayList<>();
        list.add(v);
        MobileDispatcher.monitorListener(list, "com/selnotro/atwork/modules/voip/component/qsy/DesktopViewer",
                "onLongClick", "onLongClick(Landroid/view/View;)Z");
        return true;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Landscape needs no rotate hint, so the guide is hidden. Every layout change, such as a
        // rotation or resize, refits the desktop to the new view size.
        if (desktopLayout.getWidth() > desktopLayout.getHeight()) {
            setGuideVisible(false);
        }

        fitToView();
    }

    /**
     * True when the desktop at its current zoom is wider or taller than the image view. Example:
     * 1920x1080 at zoom 0.8 is 1536x864, which overflows a 1080-wide view. Returns false when
     * there is no DesktopShareView.
     */
    private boolean isOverflowing() {
        DesktopShareView desktopShareView = VoipCallController.getInstance().getDesktopViewer();
        if (desktopShareView != null) {
            final long sourceWidth = desktopShareView.getShareDesktopWidth();
            final long sourceHeight = desktopShareView.getShareDesktopHeight();
            final double zoom = desktopShareView.getZoom();
            final int screenWidth = desktopView.getWidth();
            final int screenHeight = desktopView.getHeight();
            return !(sourceWidth * zoom <= screenWidth && sourceHeight * zoom <= screenHeight);
        }
        return false;
    }

    // scales the shared desktop to fit the view and centers it
    private void fitToView() {
        DesktopShareView desktopShareView = VoipCallController.getInstance().getDesktopViewer();
        if (desktopShareView != null) {
            final long sourceWidth = desktopShareView.getShareDesktopWidth();
            final long sourceHeight = desktopShareView.getShareDesktopHeight();
            final int screenWidth = desktopView.getWidth();
            final int screenHeight = desktopView.getHeight();
            double zoom;
            int dx = 0;
            int dy = 0;

            // The fit is set by the axis whose aspect is tighter. Example: a 1920x1080 desktop in
            // a 1080x1920 view has aspect 1.78, which is not less than 0.56, so zoom = 1080/1920 =
            // 0.5625. The scaled height is 607.5, giving dy = (1920 - 607.5)/2 = 656.
            if (((double) sourceWidth/sourceHeight) < ((double) screenWidth/screenHeight)) {
                zoom = ((double) screenHeight) / sourceHeight;
                dx = (int) ((screenWidth - sourceWidth * zoom)/2);
            } else {
                zoom = ((double) screenWidth) / sourceWidth;
                dy = (int) ((screenHeight - sourceHeight * zoom) / 2);
            }

            // Zoom is applied about the origin, then the scroll offset places the scaled image;
            // one of dx and dy is always 0.
            desktopShareView.zoomView(zoom, 0, 0);
            desktopShareView.scroll(dx, dy);
        }
    }

    // keeps the shared desktop inside the view bounds, centering it on axes where it is smaller
    private void clampScroll() {
        DesktopShareView desktopShareView = VoipCallController.getInstance().getDesktopViewer();
        if (desktopShareView != null) {
            final long sourceWidth = desktopShareView.getShareDesktopWidth();
            final long sourceHeight = desktopShareView.getShareDesktopHeight();
            final int screenWidth = desktopView.getWidth();
            final int screenHeight = desktopView.getHeight();
            final double zoom = desktopShareView.getZoom();

            int scrollPosX = desktopShareView.getScrollPosX();
            int scrollPosY = desktopShareView.getScrollPosY();

            // When the scaled desktop is narrower than the view, it is centred. When it is wider,
            // the offset is kept between view width minus scaled width and 0. Example: a view 1080
            // wide with a scaled width of 2000 clamps +100 to 0, and clamps -1500 to -920 because
            // -1500 + 2000 leaves a gap.
            if (sourceWidth * zoom < screenWidth) {
                scrollPosX = (int) (screenWidth - (sourceWidth * zoom)) / 2;
            } else if (scrollPosX > 0){
                scrollPosX = 0;
            } else if (scrollPosX + (sourceWidth * zoom) < screenWidth) {
                scrollPosX = (int) (screenWidth - (sourceWidth * zoom));
            }

            // The same rules apply vertically.
            if (sourceHeight * zoom < screenHeight) {
                scrollPosY = (int) (screenHeight - (sourceHeight * zoom)) / 2;
            } else if (scrollPosY > 0) {
                scrollPosY = 0;
            } else if (scrollPosY + (sourceHeight * zoom) < screenHeight) {
                scrollPosY = (int) (screenHeight - (sourceHeight * zoom));
            }

            desktopShareView.scroll(scrollPosX, scrollPosY);
        }
    }

    // one finger scrolls, two fingers zoom around their midpoint
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        // Gesture state is kept in this listener and reset on each ACTION_DOWN; initialDistance -1
        // means the pinch baseline has not been taken yet.
        double initialDistance = -1;
        float startX = 0, startY = 0;
        float startScrollX = 0, startScrollY = 0;
        int pivotX = 0, pivotY = 0;
        double startZoom = 1;
        boolean isZooming = false;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean handled = false;
            List<Object> list = new ArrayList<>();
            list.add(v);
            list.add(event);
            MobileDispatcher.monitorListener(list, "com/selnotro/atwork/modules/voip/component/qsy/DesktopViewer$6",
                    "onTouch", "onTouch(Landroid/view/View;Landroid/view/MotionEvent;)Z");

            // getAction is compared without masking, so a second finger's pointer-down and
            // pointer-up events match none of these branches, and false is returned for them.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                setGuideVisible(false);

                // A tap toggles the title bar: setTitleBarVisible(true) hides a shown bar, while
                // showing a hidden bar also restarts the 5-second hide timer.
                if (!isFullScreen()) {
                    setTitleBarVisible(true);
                } else {
                    setTitleBarVisible(false);
                    startHideTimer();
                }

                startX = event.getX();
                startY = event.getY();
                initialDistance = -1;
                startZoom = 1;
                startScrollX = 0;
                startScrollY = 0;
                isZooming = false;
                // The zoom and scroll at touch-down become the gesture's baselines; without a
                // DesktopShareView they stay at zoom 1 and scroll 0.
                DesktopShareView desktopShareView = VoipCallController.getInstance().getDesktopViewer();
                if (desktopShareView != null) {
                    startZoom = desktopShareView.getZoom();
                    startScrollX = desktopShareView.getScrollPosX();
                    startScrollY = desktopShareView.getScrollPosY();
                }
                handled = true;
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                if (event.getPointerCount() == 2) {
                    isZooming = true;
                    float distanceX = event.getX(0) - event.getX(1);
                    float distanceY = event.getY(0) - event.getY(1);
                    float currentDistance = (float) Math.sqrt(distanceX * distanceX + distanceY * distanceY);
                    DesktopShareView desktopShareView = VoipCallController.getInstance().getDesktopViewer();
                    // The first two-finger move sets the baseline distance and a fixed pivot at
                    // the fingers' midpoint. Later moves zoom to startZoom times the distance
                    // ratio. Example: fingers 200 px apart that move to 300 px apart give scale
                    // 1.5, so a start zoom of 0.5625 becomes 0.84375.
                    if (initialDistance <= 0) {
                        initialDistance = currentDistance;
                        pivotX = (int)(event.getX(0) + event.getX(1))/2;
                        pivotY = (int)(event.getY(0) + event.getY(1))/2;
                    } else {
                        double scale = currentDistance / initialDistance;
                        Log.d("DesktopViewer onTouch", "Touch zoom scale value:" + scale);
                        if (desktopShareView != null) {
                            desktopShareView.zoomView(scale * startZoom, pivotX, pivotY);
                        }
                    }
                }
                else if (!isZooming && event.getPointerCount() == 1){
                        int moveX = (int) (event.getX() - startX);
                        int moveY = (int) (event.getY() - startY);
                        Log.d("DesktopViewer onTouch", "Move startX: " + startX + " startY: " + startY + "deltaX: " + moveX + " deltaY: " + moveY);
                        DesktopShareView desktopShareView = VoipCallController.getInstance().getDesktopViewer();
                        if (desktopShareView != null) {
                            // The scroll is absolute: the start offset plus the finger's travel.
                            // Example: a start of -200 with the finger moved +50 gives -150.
                            desktopShareView.scroll(moveX + (int) startScrollX, moveY + (int) startScrollY);
                        }
                    }
                handled = true;
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                if (isZooming) {
                    if (isOverflowing()) {
                        clampScroll();
                    } else {
                        fitToView();
                    }
                } else {
                    clampScroll();
                }

                handled = true;
            }
            return handled;
        }
    };

}
