/*
 * Shows a popup that lists media buckets as albums and reports which one is picked. The
 * constructor inflates the album layout, fills its list through ImageAlbumAdapter, sizes the
 * window, and registers a row click listener. A click is first reported to MobileDispatcher, then
 * handed to the callback by position, and then the popup closes itself.
 */
package com.selnotro.atwork.modules.image.component;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.PaintDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.file.MediaBucket;
import com.selnotro.atwork.infrastructure.utils.DensityUtils;
import com.selnotro.atwork.modules.image.listener.AlbumCallback;
import com.selnotro.atwork.modules.image.preview.ImageAlbumAdapter;

import java.util.ArrayList;
import java.util.List;

public class ImageAlbumPopupWindow extends PopupWindow {

    private ListView listView;
    private ImageAlbumAdapter adapter;

    public ImageAlbumPopupWindow(Activity activity, List<MediaBucket> mediaBuckets, AlbumCallback callback) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View menuView = inflater.inflate(R.layout.component_image_album, null);
        listView = (ListView) menuView.findViewById(R.id.image_album_listview);
        adapter = new ImageAlbumAdapter(activity, mediaBuckets);
        listView.setAdapter(adapter);
        // 设置宽度
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置整个布局是多高
        this.setHeight(DensityUtils.dip2px(activity, 500.0F));
        // 设置可获取焦点
        this.setFocusable(true);
        this.setContentView(menuView);
        // 设置背景
        this.setBackgroundDrawable(new PaintDrawable());
        this.setOutsideTouchable(true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adptView, View view, int position, long id) {
                List<Object> list = new ArrayList<>();
                list.add(adptView);
                list.add(view);
                list.add(Integer.valueOf(position));
                list.add(Long.valueOf(id));
                MobileDispatcher.monitorListener(list,
                        "com/selnotro/atwork/modules/image/component/ImageAlbumPopupWindow$1", "onItemClick",
                        "onItemClick(Landroid/widget/AdapterView;Landroid/view/View;IJ)V");
                // The callback gets only the row position, so it must map that number back to a
                // bucket itself.
                callback.onItemSelected(position);
                // Closes only after the callback returns, so the selection is handled while the
                // popup is still showing.
                dismiss();
            }
        });

    }


}
