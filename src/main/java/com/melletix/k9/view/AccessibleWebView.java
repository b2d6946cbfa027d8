/*
 * Shows HTML text as styled text in a focusable TextView and opens a separate activity with the
 * raw HTML when tapped. setText(String) stores the raw string, renders it with Html.fromHtml and
 * then tells every registered ContentListener that the content changed. The click handler passes
 * that same stored string as the "content" extra. A CWWebView is created only so that getSettings
 * has a WebSettings object to return; it is not added to the view hierarchy here.
 */
package com.melletix.k9.view;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixnodor.agent.app.mobile.delegate.CWWebView;
import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.melletix.k9.activity.AccessibleEmailContentActivity;
import com.melletix.k9.controller.ContentListener;

import java.util.ArrayList;
import java.util.Set;

public class AccessibleWebView extends TextView {
    private Context mContext;
    private WebView webView;

    public AccessibleWebView(Context context) {
        super(context);
        init(context);
    }

    public AccessibleWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        // Built once per view in init; getSettings reads from this instance.
        webView = new CWWebView(context);
        setFocusable(true);
        setFocusableInTouchMode(true);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MobileDispatcher.monitorListener(new ArrayList<Object>(){{add(view);}},
                        "com/melletix/k9/view/AccessibleWebView$1", "onClick", "onClick(Landroid/view/View;)V");
                launchContentActivity() ;
            }
        });
    }

    public WebSettings getSettings() {
        return webView.getSettings();
    }

    /**
     * This overloads rather than overrides TextView.setText, so only callers passing a String get
     * the stored copy and the listener calls.
     */
    public void setText(String text) {
        content = text;
        // fromHtml returns a Spanned, so this resolves to TextView.setText(CharSequence) rather
        // than back into this method.
        setText(Html.fromHtml(text, null, null));
        // Listeners run only after content and the displayed text are both updated; with no set
        // registered the change is silent.
        if (listeners != null) {
            for (ContentListener mContentListener : listeners) {
                mContentListener.onContentChanged();
            }
        }
    }

    private String content;

    /**
     * Stays null until setListeners is called; the set is kept by reference, not copied.
     */
    private Set<ContentListener> listeners = null;

    private void launchContentActivity() {
        Intent intent = new Intent() ;
        intent.setClass(mContext, AccessibleEmailContentActivity.class) ;
        // Carries null if setText(String) was never called before the tap.
        intent.putExtra("content", content) ;
        mContext.startActivity(intent);
    }

    public void setListeners(Set<ContentListener> contentListeners) {
        this.listeners = contentListeners;
    }
}
