package com.selnotro.atwork.modules.voip.adapter.qsy;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.selnotro.atwork.modules.voip.call.VoipCallController;
import com.selnotro.atwork.modules.voip.component.qsy.TangVideoView;

import java.util.List;

/**
 * The pages of the group video pager: one member's video each, in the order of the list it was
 * given (the call screen's list, kept in step with its page dots). A page that is made has its
 * member's video drawn into it.
 */
public class VideoPagerAdapter extends PagerAdapter {

    private final List<TangVideoView> videoViews;

    public VideoPagerAdapter(List<TangVideoView> videoViews) {
        this.videoViews = videoViews;
    }

    @Override
    public int getCount() {
        return videoViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        TangVideoView view = videoViews.get(position);
        if (null != view.getParent()) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        // the page's member is drawn into it: this user's camera preview, another's video
        VoipCallController.getInstance().switchSpeaker(view.getBindUserID());
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * The page of the view; POSITION_NONE when it is not (any more) a page.
     */
    @Override
    public int getItemPosition(Object object) {
        int index = null == object ? -1 : videoViews.indexOf(object);
        return index >= 0 ? index : POSITION_NONE;
    }

    public void addVideo(String userId, TangVideoView view) {
        removeByUserId(userId);
        videoViews.add(view);
        notifyDataSetChanged();
    }

    public void removeByUserId(String userId) {
        for (TangVideoView view : videoViews) {
            if (view.getBindUserID().equals(userId)) {
                videoViews.remove(view);
                notifyDataSetChanged();
                return;
            }
        }
    }

    public void clear() {
        videoViews.clear();
        notifyDataSetChanged();
    }
}
