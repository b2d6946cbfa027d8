/*
 * Pages through images by URL. It creates one PhotoView per URL up front and reuses that view
 * whenever its page is instantiated again. instantiateItem starts loading the image into the view,
 * attaches it and returns the view itself as the page key, which is why isViewFromObject compares
 * by identity. destroyItem only detaches the view and keeps it for later.
 */
package com.selnotro.atwork.modules.dropbox.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.selnotro.atwork.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

public class PhotoPagerAdapter extends PagerAdapter {
	private Context mContext;
	private List<String> imageUrls;
	private List<PhotoView> photoViews;
	
	public PhotoPagerAdapter(Context context, List<String> list) {
		this.mContext = context;
		this.imageUrls = list;
		init();
	}
	
	/**
	 * The views are created once for the URL count at construction. The URL list must therefore
	 * not grow afterwards, because getCount reads its current size.
	 */
	private void init() {
		photoViews = new ArrayList<PhotoView>();
		for(int i = 0; i < imageUrls.size(); i++) {
			PhotoView pv = new PhotoView(mContext);
			photoViews.add(pv);
		}
	}
	
	public int getCount() {
		return imageUrls.size();
	}

	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
	
	public Object instantiateItem(ViewGroup container, int position) {
		PhotoView photoView = photoViews.get(position);
		ImageLoader.displayImage(imageUrls.get(position), photoView, ImageLoader.defaultOptions());
		
		container.addView(photoViews.get(position));
		return photoView;
	}

	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(photoViews.get(position));
	}

}
