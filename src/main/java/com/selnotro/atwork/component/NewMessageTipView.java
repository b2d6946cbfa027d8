/*
 * Badge view that keeps one of its three children visible at a time. Each show method sets its own
 * view VISIBLE and hides the other two, so callers can switch between dot, count and image in any
 * order.
 */
package com.selnotro.atwork.component;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.utils.ImageLoader;
import com.selnotro.atwork.utils.ImageResUtils;

/**
 * Unread badge of a session row: a red dot, a count (over 99 shows "99+") or a small image.
 */
public class NewMessageTipView extends FrameLayout {

    /**
     * Counts above this show as the cap with a plus sign, so 150 reads "99+".
     */
    private static final int MAX_SHOWN_NUMBER = 99;

    private View dotView;

    private TextView numberView;

    private ImageView imageView;

    public NewMessageTipView(Context context) {
        super(context);
        initView(context);
    }

    public NewMessageTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.component_new_message_tip, this);
        dotView = view.findViewById(R.id.new_message_tip_dot);
        numberView = (TextView) view.findViewById(R.id.new_message_tip_num);
        imageView = (ImageView) view.findViewById(R.id.new_message_tip_image);
    }

    public void showDot() {
        dotView.setVisibility(VISIBLE);
        numberView.setVisibility(GONE);
        imageView.setVisibility(GONE);
    }

    /**
     * Any number up to 99, zero and negatives included, is shown as given.
     */
    public void showNumber(int number) {
        numberView.setText(MAX_SHOWN_NUMBER < number ? MAX_SHOWN_NUMBER + "+" : String.valueOf(number));
        numberView.setVisibility(VISIBLE);
        dotView.setVisibility(GONE);
        imageView.setVisibility(GONE);
    }

    /**
     * The image is a bundled mipmap of that name, else an image URL or media id. Empty shows the
     * dot.
     */
    public void showImage(String image) {
        if (TextUtils.isEmpty(image)) {
            showDot();
            return;
        }
        imageView.setVisibility(VISIBLE);
        dotView.setVisibility(GONE);
        numberView.setVisibility(GONE);

        // Bundled resource names are tried first; -1 means there is no resource of that name.
        int resId = ImageResUtils.getResourceIdByName(image);
        if (-1 != resId) {
            imageView.setImageResource(resId);
        } else if (image.startsWith("http")) {
            ImageLoader.displayImage(image, imageView, ImageLoader.defaultOptions());
        } else {
            ImageLoader.displayFormatted(image, imageView, ImageLoader.defaultOptions());
        }
    }
}
