/*
 * CWWebView subclass with a cover URL getter that strips double quotes and returns "" when
 * StringUtils.isNull reports the value null. mCoverUrl is static, so every instance shares it.
 */
package com.selnotro.atwork.component;

import android.content.Context;
import android.util.AttributeSet;

import com.ixnodor.agent.app.mobile.delegate.CWWebView;
import com.selnotro.atwork.infrastructure.utils.StringUtils;

public class WorkPlusWebView extends CWWebView {
	
	private static String mCoverUrl;

	public WorkPlusWebView(Context context) {
		super(context);
	}

	public WorkPlusWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mCoverUrl = "";
	}
	
	public String getCoverUrl() {
		return !StringUtils.isNull(mCoverUrl) ? mCoverUrl.replaceAll("\"", "") : "";
	}

}
