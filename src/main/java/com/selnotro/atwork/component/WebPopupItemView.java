/*
 * A LinearLayout item that inflates web_item_image_view into itself and keeps its icon and title
 * views, so one setTitleAndIcon call fills both. Both constructors inflate the layout.
 */
package com.selnotro.atwork.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;

public class WebPopupItemView extends LinearLayout {
	
	private ImageView mIconView;
	
	private TextView titleView;
	
	/**
	 * This constructor inflates the layout, so setTitleAndIcon can be used on an instance
	 * declared in a layout file.
	 */
	public WebPopupItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	public WebPopupItemView(Context context) {
		super(context);
		initView(context);
	}
	
	private void initView(Context context) {
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this as the root attaches the layout's views as children, so the lookups
		// below search this view's own subtree.
		View view = layoutInflater.inflate(R.layout.web_item_image_view, this);
		this.mIconView = (ImageView) view.findViewById(R.id.web_item_avatar);
		this.titleView = (TextView) view.findViewById(R.id.web_item_title);
	}
	
	public void setTitleAndIcon(String title, int iconResourceId) {
		// Each call replaces both the icon and the title; iconResourceId must be a drawable
		// resource id.
		this.mIconView.setImageResource(iconResourceId);
		this.titleView.setText(title);
	}

}
