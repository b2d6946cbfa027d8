/*
 * Floating notice view for an incoming message; the caller places it in a window and passes that
 * window's layout params through setParams, and the view moves itself with the WindowManager.
 * showMessage picks the content layout by message type and asks BingManager.bindSenderView to fill
 * the title from the sender. onTouchEvent turns a touch sequence into a drag, a tap or an upward
 * swipe. A drag moves the window and on release snaps it to the nearer side edge. A tap calls the
 * stored click listener, and an upward swipe clears the notice through BingManager.
 */
package com.selnotro.atwork.modules.bing.component;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.helper.BingManager;
import com.selnotro.atwork.manager.model.ContactRequest;
import com.selnotro.atwork.infrastructure.newmessage.post.PostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingTextMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingVoiceMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.TextChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.type.ChatType;
import com.selnotro.atwork.modules.bing.util.BingMessageUtils;

/**
 * bing通知悬浮窗
 */
public class BingNoticeFloatWindow extends FrameLayout {
    Context mContext;

    Handler mHandler;

    WindowManager mWindowManager;
    /**
     * Layout params of the window holding this view; until setParams is called, drags move
     * nothing.
     */
    private WindowManager.LayoutParams windowParams;

    /**
     * Finger position inside the view at ACTION_DOWN; it is subtracted from screen coordinates so
     * the window keeps the same offset under the finger.
     */
    private float touchStartInViewX;
    private float touchStartInViewY;

    private float rawX;
    private float rawY;

    /**
     * Screen position at ACTION_DOWN, compared on release to tell a tap or an upward swipe from a
     * drag.
     */
    private float downRawX;
    private float downRawY;

    /**
     * Set after the first tap that reaches a listener; from then on touches are consumed but
     * ignored.
     */
    private boolean clicked;

    private TextView titleText;
    private TextView contentText;
    private TextView voiceText;
    private ImageView cancelIcon;

    private OnClickListener clickListener;


    public BingNoticeFloatWindow(Context context) {
        super(context);
        this.mContext = context;
        mWindowManager = (WindowManager) getContext().getApplicationContext().getSystemService(Context
                .WINDOW_SERVICE);
        mHandler = new Handler(Looper.getMainLooper());
        initViews();
    }

    private void initViews() {
        View rootView = LayoutInflater.from(mContext).inflate(R.layout.component_new_bing_float,
                this);
        this.titleText = rootView.findViewById(R.id.tv_title_label);
        this.contentText = rootView.findViewById(R.id.tv_content);
        this.voiceText = rootView.findViewById(R.id.tv_voice);
        this.cancelIcon = rootView.findViewById(R.id.iv_cancel);

        rootView.setOnClickListener(this.clickListener);
        cancelIcon.setOnClickListener(NoticeFloatWindowClickListener.getInstance());
    }

    /**
     * 点击关闭按钮时清除通知
     */
    static void onCancelClick(View view) {
        BingManager.getInstance().clearNotice();
    }

    public void setParams(WindowManager.LayoutParams params) {
        this.windowParams = params;
    }

    /**
     * Voice messages show their duration and hide the content text. Every other type shows content
     * text, filled from the Bing text body or, for chat messages, from a preview.
     */
    public void showMessage(PostMessage message) {
        if (message instanceof BingVoiceMessage) {
            showVoiceMessage((BingVoiceMessage) message);
        } else {
            contentText.setVisibility(VISIBLE);
            voiceText.setVisibility(GONE);
            if (message instanceof BingTextMessage) {
                showBingMessage(message);
            } else {
                showChatMessage(message);
            }
        }
    }

    private void showChatMessage(PostMessage message) {
        // A mention of the current user takes over the title with the at label and highlight
        // colour, and no sender lookup is made.
        boolean isAt = message instanceof TextChatMessage && ((TextChatMessage) message)
                .isAtMe(AtworkApplication.appContext);
        String discussionTitle = null;
        if (isAt) {
            titleText.setText(R.string.at);
            titleText.setTextColor(ContextCompat.getColor(AtworkApplication.appContext, R.color
                    .common_message_num_bg));
        } else {
            // For discussion messages the message's to value is passed as the discussion id;
            // otherwise it stays null.
            if (ChatType.Discussion == message.mToType) {
                discussionTitle = message.to;
            }

            ContactRequest request = ContactRequest.newRequest().setTextView(titleText)
                    .setUserId(message.from).setDomainId(message.mFromDomain).setDiscussionId(discussionTitle).setFormat
                            (this.mContext.getString(R.string.bing_reply_receive_title));
            BingManager.getInstance().bindSenderView(request);

            titleText.setTextColor(ContextCompat.getColor(AtworkApplication.appContext, R.color.light_black));
        }

        // Types other than file, voice, image and text chat give an empty preview.
        String text = BingMessageUtils.getPreviewText(message);

        contentText.setText(text);
    }

    private void showBingMessage(PostMessage message) {
        BingTextMessage bingTextMessage = (BingTextMessage) message;
        ContactRequest request = ContactRequest.newRequest().setTextView(this.titleText)
                .setUserId(bingTextMessage.from).setDomainId(bingTextMessage.mFromDomain)
                .setDiscussionId(bingTextMessage.getDiscussionTitle())
                .setFormat(this.mContext.getString(R.string.bing_msg_receive_title));
        BingManager.getInstance().bindSenderView(request);

        contentText.setText(bingTextMessage.mContent);
        titleText.setTextColor(ContextCompat.getColor(AtworkApplication.appContext, R.color.light_black));
    }

    private void showVoiceMessage(BingVoiceMessage message) {
        contentText.setVisibility(GONE);
        voiceText.setVisibility(VISIBLE);
        ContactRequest request = ContactRequest.newRequest().setTextView(this.titleText).setUserId
                (message.from).setDomainId(message.mFromDomain)
                .setDiscussionId(message.getDiscussionTitle()).setFormat(this.mContext.getString
                        (R.string.bing_msg_receive_title));
        BingManager.getInstance().bindSenderView(request);

        voiceText.setText(message.getDurationText());
        titleText.setTextColor(ContextCompat.getColor(AtworkApplication.appContext, R.color.light_black));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!this.clicked) {
            Rect frame = new Rect();
            getWindowVisibleDisplayFrame(frame);
            // The top of the visible frame, the status bar height, is subtracted from raw Y so
            // every Y position here is measured from below the status bar.
            int statusBarHeight = frame.top;
            Log.d("BingNoticeFloatWindow", "statusBar: " + statusBarHeight);

            int screenWidth = mWindowManager.getDefaultDisplay().getWidth();
            int screenHeight = mWindowManager.getDefaultDisplay().getHeight();


            rawX = event.getRawX();
            rawY = event.getRawY() - statusBarHeight;

            Log.i("onTouchEvent", "x: " + rawX + ", y: " + rawY);

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchStartInViewX = event.getX();
                    touchStartInViewY = event.getY();
                    downRawX = rawX;
                    downRawY = rawY;
                    Log.i("ACTION_DOWN", "mXInView: " + touchStartInViewX + ", mTouchStartY: " +
                            touchStartInViewY);
                    break;
                case MotionEvent.ACTION_MOVE:
                    rawX = event.getRawX();
                    rawY = event.getRawY() - statusBarHeight;
                    Log.i("ACTION_MOVE", "mXInScreen: " + rawX + ", mYInScreen: " + rawY + ", mXInView: " +
                            touchStartInViewX + ", mYInView: " + touchStartInViewY);
                    updateViewPosition();
                    break;
                case MotionEvent.ACTION_UP:
                    // A tap is a release within 5 px of the down point on both axes, e.g. down at
                    // (100, 200) and up at (103, 202). With no listener set a tap does nothing and
                    // clicked stays false.
                    if (Math.abs(rawX - downRawX) < 5 && Math.abs(rawY - downRawY) < 5) {
                        if (clickListener != null) {
                            clickListener.onClick(this);
                            clicked = true;
                            Log.i("BingNoticeFloatWindow", "click floating window");
                        }
                    } else {
                        // After a drag the window snaps to the nearer side edge by release point.
                        // On a 1080 px wide screen, a release at x 400 sets rawX to 0 and a
                        // release at 700 sets it to 1080, before the touch offset is subtracted.
                        if (rawX < screenWidth / 2) {
                            rawX = 0;
                        } else {
                            rawX = screenWidth;
                        }
                        updateViewPosition();
                    }

                    // Checked after both taps and drags: a release more than 10 px above the down
                    // point clears the notice, e.g. down at y 300 and up at y 285. A tap never
                    // meets this, since it moved less than 5 px.
                    if (10 < downRawY - rawY) {
                        BingManager.getInstance().clearNotice();
                    }

                    break;
                default:
                    break;
            }
        }

        return true;

    }

    /**
     * Places the window's top-left corner so the finger stays at its down offset in the view: rawX
     * 500 with a touch 40 px into the view gives x 460.
     */
    private void updateViewPosition() {
        if (windowParams == null) {
            return;
        }
        windowParams.x = (int) (rawX - touchStartInViewX);
        windowParams.y = (int) (rawY - touchStartInViewY);
        mWindowManager.updateViewLayout(this, windowParams);
    }

    /**
     * Stores the listener instead of passing it to View; onTouchEvent calls it directly when a
     * touch ends as a tap.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        this.clickListener = l;
    }
}
