/*
 * Loads an app's icon into an ImageView from the media URL of the first entry in its icons list,
 * through ImageLoader with circular options; a null app or an empty icon list gets the
 * loading_icon_size placeholder at once.
 */
package com.selnotro.atwork.utils;

import android.content.Context;
import android.widget.ImageView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.upload.MediaUrlProvider;
import com.selnotro.atwork.infrastructure.model.app.App;
import com.selnotro.atwork.infrastructure.utils.CollectionUtils;

public class AppIconUtils {

    public static void loadAppIcon(Context context, App app, ImageView image, boolean setLoadingIc){
        if(null == app || CollectionUtils.isEmpty(app.icons)){
            image.setImageResource(R.mipmap.loading_icon_size);
        } else {
            // setLoadingIc only decides whether circleOptions gets R.mipmap.loading_icon_size or
            // -1 as its second argument.
            ImageLoader.displayImage(MediaUrlProvider.getInstance().getMediaUrl(context, app.icons.get(0).mediaId), image, setLoadingIc?ImageLoader.circleOptions(R.mipmap.default_app, R.mipmap.loading_icon_size): ImageLoader.circleOptions(R.mipmap.default_app, -1));
        }
    }

}
