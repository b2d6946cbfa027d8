/*
 * Maps a ShareType to a new ShareTarget bound to the given Activity, behind an eagerly created
 * singleton.
 */
package com.selnotro.atwork.manager.share;

import android.app.Activity;

import com.selnotro.atwork.infrastructure.model.share.ShareTarget;

public class ShareManager {

    private static final String TAG = ShareManager.class.getSimpleName();

    private static ShareManager instance = new ShareManager();

    public static ShareManager getInstance() {
        synchronized (TAG) {
            // instance is already set when the class loads, so this branch runs only if the field
            // becomes null.
            if (null == instance) {
                instance = new ShareManager();
            }
            return instance;
        }
    }

    public ShareTarget createTarget(Activity activity, ShareTarget.ShareType type) {
        ShareTarget target = null;
        // Every call builds a fresh target. The WeChat targets register with the SDK inside their
        // constructors, and a type without a case here returns null.
        switch (type) {
            case WXTimeLine:
                target = new WeChatTimelineShare(activity);
                break;

            case WXSession:
                target = new WeChatSessionShare(activity);
                break;

            case QQ:
                target = new QqChatShare(activity);
                break;

            case WB:
                target = new WeiboShare(activity);
                break;

            case QZONE:
                target = new QzonePostShare(activity);
                break;
        }

        return target;
    }

}
