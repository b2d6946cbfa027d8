package com.selnotro.atwork.modules.chat.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * A ListView that shows every touch to a listener before handling it (the chat closes its panels
 * on a touch and loads older messages on a pull at the top).
 */
public class InterceptListView extends ListView {

    private TouchInterceptListener touchInterceptListener;

    public InterceptListView(Context context) {
        super(context);
    }

    public InterceptListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTouchInterceptListener(TouchInterceptListener listener) {
        this.touchInterceptListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (null != touchInterceptListener) {
            touchInterceptListener.onIntercept(ev);
        }
        return super.onInterceptTouchEvent(ev);
    }

    public interface TouchInterceptListener {
        void onIntercept(MotionEvent event);
    }
}
