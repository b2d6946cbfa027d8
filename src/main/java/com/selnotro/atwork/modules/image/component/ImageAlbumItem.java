/*
 * A RelativeLayout row that shows one media bucket: its name, a formatted image count and a cover
 * picture. Every constructor inflates item_image_album into this view and looks up the three child
 * views, so setImageAlbum can be called on any constructed instance. If the bucket or its image
 * list is null, setImageAlbum changes nothing. Otherwise it fills the texts and loads the cover
 * through ImageLoader.
 */
package com.selnotro.atwork.modules.image.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.file.ImageFile;
import com.selnotro.atwork.infrastructure.model.file.MediaBucket;
import com.selnotro.atwork.modules.image.preview.ImageAlbumAdapter;
import com.selnotro.atwork.utils.ImageLoader;

import java.util.List;

public class ImageAlbumItem extends RelativeLayout {
    private final static String TAG = ImageAlbumAdapter.class.getSimpleName();
    /**
     * 封面图片
     */
    private ImageView coverImage;
    /**
     * 相册名
     */
    private TextView albumName;
    /**
     * 图片总数
     */
    private TextView totalText;

    /**
     * Kept so setImageAlbum can read the count format string from resources.
     */
    private Context mContext;

    public ImageAlbumItem(Context context) {
        super(context);
        mContext = context;
        initView(context);
    }

    public ImageAlbumItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView(context);
    }

    public ImageAlbumItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initView(context);
    }

    /**
     * 绑定控件
     *
     * @param context
     */
    private void initView(Context context) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the inflated layout as children of this view, so the
        // lookups below find the row's own widgets.
        View view = layoutInflater.inflate(R.layout.item_image_album, this);
        coverImage = (ImageView) view.findViewById(R.id.album_image);
        albumName = (TextView) view.findViewById(R.id.image_album_name);
        totalText = (TextView) view.findViewById(R.id.image_total);
    }

    /**
     * When the bucket is non-null but its image list is null, the previous name, count and cover
     * stay on screen, which matters when the row is reused for another bucket.
     */
    public void setImageAlbum(MediaBucket mediaBucket) {
        if (mediaBucket != null) {
            List<ImageFile> mediaFiles = mediaBucket.images;
            if (mediaFiles != null) {
                int total = mediaFiles.size();
                // The count is turned into a string before formatting, so the placeholder in
                // total_page receives text: a bucket of 12 images inserts "12".
                String totalStr = String.format(mContext.getString(R.string.total_page), "" + total);
                totalText.setText(totalStr);
                albumName.setText(mediaBucket.name);
                // 以第一张非空图片作为封面
                for (ImageFile mediaFile : mediaFiles) {
                    if (mediaFile != null) {
                        // Only the first non-null entry is loaded; if every entry is null the
                        // cover keeps whatever it showed before.
                        ImageLoader.displayImage(mediaFile.imagePath, coverImage, ImageLoader.buildOptions(true, false, true));
                        break;
                    }
                }
            }
        }
    }

}
